package com.zenvotec.unicampus.shared;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.zenvotec.unicampus.accordo.R;

// A server call run in the background (see KYCTask). It reports its progress
// texts and its end to an IProgressTracker (AsyncTaskManager), which then hands
// the finished task to the screen's ITaskCompleteListener.
public abstract class TaskBase<Params, Result> extends AsyncTask<Params, String, Result> {
	protected final Resources mResources;
	private final Params[] m_Params;
	private String m_strProgressMessage;
	private IProgressTracker m_ProgressTracker;
	/**
	 * Set in onPostExecute, so a tracker attached after the end still hears onComplete.
	 */
	private boolean m_bDone = false;

	public TaskBase(Resources resources) {
		this(resources, null);
	}

	public TaskBase(Resources resources, Params[] params) {
		mResources = resources;
		m_Params = params;
		// The text a tracker attached before the first onProgressUpdate is shown.
		m_strProgressMessage = resources.getString(R.string.task_starting);
	}

	// Attaches (or, with null, detaches) the tracker; a new tracker is told
	// the current progress at once, and the end if the task already finished.
	public void setProgressTracker(IProgressTracker progressTracker) {
		m_ProgressTracker = progressTracker;
		if (m_ProgressTracker != null) {
			m_ProgressTracker.onProgress(m_strProgressMessage);
			if (m_bDone)
				m_ProgressTracker.onComplete();
		}
	}

	// Starts the task with the parameters given to the constructor.
	public void executeNonGenericWay() {
		// With the one-argument constructor m_Params is null, and execute passes that null array
		// on as the parameters.
		execute(m_Params);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Only the first string of each publishProgress call is kept.
		m_strProgressMessage = values[0];
		if (m_ProgressTracker != null)
			m_ProgressTracker.onProgress(m_strProgressMessage);
	}

	// Runs after doInBackground has returned, so the listener's get() answers at once.
	@Override
	protected void onPostExecute(Result result) {
		m_bDone = true;
		if (m_ProgressTracker != null)
			m_ProgressTracker.onComplete();
		// Dropped once told, so the finished task holds no reference to the tracker; onCancelled
		// drops it the same way.
		m_ProgressTracker = null;
	}

	@Override
	protected void onCancelled() {
		m_ProgressTracker = null;
	}
}
