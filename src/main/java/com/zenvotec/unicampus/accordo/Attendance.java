/*
 * Fetches the attendance of one online class and lists each student with a present status.
 * onCreate sets up the AsyncTaskManager and gives it any task kept over a configuration change.
 * When the network is up, it starts the GetOnlineClassAttendance request for the intent's
 * "eventID". onTaskComplete turns the "Table" rows of the reply into OnlineModelClass items for an
 * AttendanceAdapter. An empty reply shows a server alert, and a reply that is not JSON is shown as
 * it is.
 */
package com.zenvotec.unicampus.accordo;

import android.app.ListActivity;
import android.os.Bundle;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The students present and absent in an online class (extra "eventID"),
 * opened from the teacher's "Take attendance" button.
 */
public class Attendance extends ListActivity implements ITaskCompleteListener {

	AlertClass m_alert;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// This passes back the task that onRetainNonConfigurationInstance returned, or null on a
		// fresh start.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		if (NetWorkStatus.getNetWorkStatus())
			GetAttendance(getIntent().getStringExtra("eventID"));
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
	}

	private void GetAttendance(String strEventID) {
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("EventID", strEventID);
		hshMap.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		hshMap.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
		// The array holds a code, the endpoint URL built on SettingURL, and the parameters as the
		// map's text in the form {key=value, ...}.
		setupTask(new String[] { "13", m_appSettings.getAppSetting("SettingURL") + "GetOnlineClassAttendance/?", hshMap.toString() });
	}

	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String params[]) {
		// The previous task is reset before the new one is set up.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> base) {
		if (base.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The body is normalised by convertStandardJSONString before the empty check and
				// the JSON check.
				String strResponse = m_appSettings.convertStandardJSONString(base.get().toString());
				if (strResponse.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(strResponse)) {
					// If a row lacks "Name" or "UserPresentStatus", getString throws. The catch
					// only prints the trace, and no list is set.
					JSONArray jsonArray = new JSONObject(strResponse).getJSONArray("Table");
					ArrayList<OnlineModelClass> lstStudents = new ArrayList<OnlineModelClass>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jb = jsonArray.getJSONObject(i);
						OnlineModelClass student = new OnlineModelClass();
						student.setName(jb.getString("Name"));
						student.setUserPresentStatus(jb.getString("UserPresentStatus"));
						lstStudents.add(student);
					}
					// The adapter is set once, after every row has been read.
					setListAdapter(new AttendanceAdapter(Attendance.this, lstStudents));
				} else
					m_alert.showAlert("Alert", strResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
