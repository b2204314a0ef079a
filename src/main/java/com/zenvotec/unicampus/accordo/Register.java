/*
 * Looks up the accounts of a mobile number and stores their organisations locally. The button
 * checks the field and the network. GetUsers then sends the number to GetUsersListByNo through the
 * AsyncTaskManager. onTaskComplete saves one entry per returned row with DBHandler, opens
 * LoginOtherAccount and closes this screen. onCreate gives any task kept over a configuration
 * change back to the manager.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds an organisation: the organisations of the users of a mobile number
 * (GetUsersListByNo) are saved for LoginOtherAccount to list.
 */
public class Register extends Activity implements ITaskCompleteListener {

	EditText m_et_Mobile;
	AlertClass m_alert;
	AppSettings m_appSettings;
	DBHandler m_dbHandler;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	Typeface m_TypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// One typeface is applied to both the field and the button.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_dbHandler = new DBHandler(Register.this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_et_Mobile = (EditText) findViewById(R.id.editText1);
		m_et_Mobile.setTypeface(m_TypeFace);
		Button btnRegister = (Button) findViewById(R.id.button1);
		btnRegister.setTypeface(m_TypeFace);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a field holding only spaces counts as empty.
				String strMobile = m_et_Mobile.getText().toString().trim();
				if (strMobile.equalsIgnoreCase(""))
					m_alert.showAlert("Alert", getString(R.string.toast_fill_fields));
				else if (NetWorkStatus.getNetWorkStatus())
					GetUsers(strMobile);
				else
					m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		});
	}

	private void GetUsers(String strMobile) {
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("MobileNo", strMobile);
		// The body is the map's text, {MobileNo=...}.
		setupTask(new String[] { "5", m_appSettings.getAppSetting("SettingURL") + "GetUsersListByNo/?", hshMap.toString() });
	}

	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String params[]) {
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
				// The body is normalised before the empty check and the JSON check.
				String strResponse = m_appSettings.convertStandardJSONString(base.get().toString());
				if (strResponse.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(strResponse)) {
					JSONArray jsonArray = new JSONObject(strResponse).getJSONArray("Table");
					// An empty "Table" means no user has this number. Nothing is saved and the
					// screen stays open.
					if (jsonArray.length() == 0) {
						m_alert.showAlert("", "No Users Exist with this number");
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jb = jsonArray.getJSONObject(i);
							HashMap<String, String> hshOrganisation = new HashMap<String, String>();
							// The server's keys "Partnerid" and "UserID" are stored under the
							// names PartnerID and UserId.
							hshOrganisation.put("PartnerID", jb.getString("Partnerid"));
							hshOrganisation.put("UserId", jb.getString("UserID"));
							// optString gives an empty string when the logo is missing. A missing
							// "Partnerid", "UserID" or "PartnerName" makes getString throw: the
							// rows after it are not saved, while the rows before it stay saved.
							hshOrganisation.put("WebSiteHeaderLogo", jb.optString("WebSiteHeaderLogo"));
							// Each organisation is saved under its partner name.
							m_dbHandler.saveOrganization(jb.getString("PartnerName"), hshOrganisation);
						}
						startActivity(new Intent(Register.this, LoginOtherAccount.class));
						// finish removes this screen from the back stack, so Back from
						// LoginOtherAccount does not return here.
						finish();
						// This comes right after startActivity and finish, so the slide animation
						// replaces the default transition.
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				} else
					m_alert.showAlert("Alert", strResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
