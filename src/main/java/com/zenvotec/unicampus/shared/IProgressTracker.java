package com.zenvotec.unicampus.shared;

// Follows a TaskBase: its progress texts, then its end.
public interface IProgressTracker {
	/**
	 * This gets each progress text, which all come before onComplete.
	 */
	void onProgress(String message);

	void onComplete();
}
