package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvotec.unicampus.accordo.R;

/**
 * Sits between a running task and its progress dialog. The dialog cannot be closed by back or by
 * an outside touch.
 */
public final class AsyncTaskManager implements IProgressTracker,
		DialogInterface.OnCancelListener {
	private final ITaskCompleteListener mTaskCompleteListener;
	private TaskBase<?, ?> mAsyncTask;
	MyProgressDialog mProgressDialog;

	public AsyncTaskManager(Context context, ITaskCompleteListener tcl) {
		mTaskCompleteListener = tcl;
		// create a progress dialog
		mProgressDialog = new MyProgressDialog((Activity) context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

	}

	// Set up the task.
	public void setupTask(TaskBase<?, ?> task) {
		mAsyncTask = task;
		// The tracker is attached before execution so the earliest progress reaches this manager.
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.executeNonGenericWay();
	}

	public void resetTask() {
		mAsyncTask = null;

	}

	// Called when the task reports progress; shows the progress dialog
	// if needed and updates its message.
	public void onProgress(String progress) {
		// The dialog appears only on the first progress report; a silent task never shows it.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(progress);
	}

	// Cancels the task and notifies the listener through the
	// ITaskCompleteListener's onTaskComplete method.
	public void onCancel(DialogInterface dialog) {
		mAsyncTask.cancel(true);
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	// If the task continues to completion (ie. does NOT get cancelled),
	// it calls this method, to do a final dismiss of the dialog, and
	// notify the listener of task completion, through the
	// ITaskCompleteListener's onTaskComplete method.
	public void onComplete() {
		// mAsyncTask is not cleared here, so isWorking stays true until resetTask is called.
		mProgressDialog.dismiss();
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
	}

	// Detaches the task from this manager and returns it, so it can be
	// retained while the owner is recreated.
	public Object retainTask() {
		if (mAsyncTask != null) {
			// Detached so the task stops reporting into a manager whose dialog belongs to the old
			// activity.
			mAsyncTask.setProgressTracker(null);
		}
		return mAsyncTask;
	}

	// Re-attaches a previously retained task to this manager.
	public void handleRetainedTask(Object task) 
	{
		// Null or any non-TaskBase object is ignored.
		if(task instanceof TaskBase) 
		{
			mAsyncTask = (TaskBase<?, ?>)task;
			mAsyncTask.setProgressTracker(this);
		}
	}

	public boolean isWorking() {
		return mAsyncTask != null;
	}

	public class MyProgressDialog extends AlertDialog {
		protected MyProgressDialog(Context context) {
			super(context);

		}

		@Override
		public void show() {
			super.show();
			// AlertDialog builds its own content on first show, so the layout must be set after
			// super.show() or it would be replaced.
			setContentView(R.layout.loading_dialog);
		}

	}
}
