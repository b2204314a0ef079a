package com.zenvotec.unicampus.shared;

// Told by AsyncTaskManager when a task has finished (or was cancelled).
public interface ITaskCompleteListener {
	/**
	 * The task itself is passed, so one listener can tell several tasks apart.
	 */
	void onTaskComplete(TaskBase<?, ?> task);
}
