/*
 * Lets the user switch to another organisation account stored on the device. Organisation names
 * from DBHandler fill an autocomplete dropdown, and picking an entry sets strSelection. The
 * button1 click copies that organisation's PartnerID, UserId and logo into AppSettings, clears the
 * stored credentials, and requests academic years through AsyncTaskManager and KYCTask with case
 * "10". onTaskComplete saves the first academic year returned and opens SingleLogin. btn_Add opens
 * Register instead, and Back returns to SingleLogin.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginOtherAccount extends Activity implements ITaskCompleteListener {

	private String m_strPartnerID;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AlertClass m_alert;
	AppSettings m_appSettings;
	AutoCompleteTextView m_autocompletTextview;
	String m_strURL;
	String m_strAcadamicId = "";
	List<String> m_lstItems;
	/**
	 * Keyed by organisation display name. Each value holds that organisation's fields, such as
	 * PartnerID, UserId and WebSiteHeaderLogo, which GetOrganisationValues reads.
	 */
	HashMap<String, HashMap<String, String>> m_hshItems;
	HashMap<String, String> m_hshSelectedMap;
	Typeface m_TypeFace;
	DBHandler m_dbHandler;
	/**
	 * Stays empty until a dropdown entry is picked. Typing text without picking an entry leaves it
	 * unchanged, so button1 shows the selection alert.
	 */
	String strSelection = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_other_account);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_lstItems = new ArrayList<String>();
		m_dbHandler = new DBHandler(LoginOtherAccount.this);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Reattaches a task kept by onRetainNonConfigurationInstance across a configuration
        // change, so a request already in flight still reports to this instance.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_hshItems = m_dbHandler.getOrganizations();
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		// getOrganizations may return null. The list then stays empty and the dropdown offers
		// nothing.
		if (m_hshItems != null) {
			for (String strKey : m_hshItems.keySet()) {
				m_lstItems.add(strKey);
			}
		}
		// Must run after m_lstItems is filled, because the adapter is built over that list.
		spinnerValues();
		Button btnLater = (Button) findViewById(R.id.button1);
		Button btnAddAcc = (Button) findViewById(R.id.btn_Add);
		btnAddAcc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inRegister = new Intent(LoginOtherAccount.this, Register.class);
				inRegister.putExtra("LIST", m_hshItems);
				// Marks the device as not registered before handing over to Register, which
				// receives the full organisation map as LIST.
				m_appSettings.setAppSetting("REGISTERED", "false");
				inRegister.putExtra("LoginAnotherAcount", "Yes");
				startActivity(inRegister);
				finish();
			}
		});
		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two checks run in order: an entry must have been picked, then the network must
				// be up, before any settings are overwritten.
				if (!strSelection.equalsIgnoreCase("")) {
					if (NetWorkStatus.getNetWorkStatus())
						GetOrganisationValues(strSelection);
					else
						m_alert.ShowToast(getString(R.string.netwrk_alert));
				} else
					m_alert.showAlert("Alert", "Please select atleast one Organisation");
			}
		});
	}

	// Uses the current selection held in strSelection
	protected void GetOrganisationValues(String strOrganisation) {
		// Every key read below must exist in the selected map, because toString is called on each
		// value.
		m_hshSelectedMap = m_hshItems.get(strSelection);
		m_appSettings.setAppSetting("PartnerID", m_hshSelectedMap.get("PartnerID").toString());
		m_appSettings.setAppSetting("UserId", m_hshSelectedMap.get("UserId").toString());
		// Clears the saved credentials and the remember flag so the next login starts blank for
		// the newly chosen account.
		m_appSettings.setAppSetting("USERNAME", "");
		m_appSettings.setAppSetting("PASSWORD", "");
		m_appSettings.setAppSetting("REMEMBER", "false");
		m_appSettings.setAppSetting("SchoolImage", m_hshSelectedMap.get("WebSiteHeaderLogo").toString());
		if (NetWorkStatus.getNetWorkStatus())
			GetAcadamicYearID();
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
	}

	private void GetAcadamicYearID() {
		// Reads back the PartnerID just written in GetOrganisationValues, so the request targets
		// the newly chosen organisation rather than the one loaded in onCreate.
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		HashMap<String, String> reqparams = new HashMap<String, String>();
		reqparams.put("PartnerID", m_strPartnerID);
		String strURL = m_appSettings.getAppSetting("SettingURL") + "GetAcyears/?";
		// The request body is the map's toString form, for example {PartnerID=12}, passed to
		// KYCTask as the third parameter.
		String m_strRequest = reqparams.toString();
		// Case "10" comes back as m_nCase in onTaskComplete and selects the academic-year branch
		// there.
		String strCase = "10";
		String params[] = { strCase, strURL, m_strRequest };
		setupTask(params);
	}

	public void spinnerValues() {
		m_autocompletTextview = (AutoCompleteTextView) findViewById(R.id.spinner);
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstItems);
		// A threshold of 1 shows suggestions after one typed character. The click listener below
		// shows the whole list without typing.
		m_autocompletTextview.setThreshold(1);
		m_autocompletTextview.setSingleLine();
		m_autocompletTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autocompletTextview.setAdapter(adp);
		m_autocompletTextview.setTypeface(m_TypeFace);
		m_autocompletTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_autocompletTextview.showDropDown();
			}
		});
		m_autocompletTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				strSelection = (String) adapterView.getItemAtPosition(position);
			}
		});
	}

	/**
	 * Builds the same academic-year request as GetAcadamicYearID, but uses m_strPartnerID as it
	 * currently stands, without reading the setting again.
	 */
	public void LoginDetails() {
		HashMap<String, String> reqparams = new HashMap<String, String>();
		reqparams.put("PartnerID", m_strPartnerID);
		String strURL = m_appSettings.getAppSetting("SettingURL") + "GetAcyears/?";
		String m_strRequest = reqparams.toString();
		String strCase = "10";
		String params[] = { strCase, strURL, m_strRequest };
		setupTask(params);
	}

	public Object onRetainNonConfigurationInstance() {
		return (mAsyncTaskManager.retainTask());
	}

	public void setupTask(String params[]) {
		// The manager is reset before the new KYCTask is handed to it. Completion arrives in
		// onTaskComplete through the listener given in onCreate.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is intercepted. All other keys go straight to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		Intent inLogin = new Intent(LoginOtherAccount.this, SingleLogin.class);
		startActivity(inLogin);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> base) {
		if (base.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The cast expects every completed task to be a KYCTask. Its case number decides
				// how the response is handled.
				int nCase = ((KYCTask) base).m_nCase;
				String strResponseContents = base.get().toString();
				strResponseContents = m_appSettings.convertStandardJSONString(strResponseContents);
				if (strResponseContents.equalsIgnoreCase(null) || strResponseContents.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					boolean blnValid = m_appSettings.isJSONValid(strResponseContents);
					if (blnValid) {
						JSONObject jsonObj = new JSONObject(strResponseContents);
						if (nCase == 10) {
							JSONArray jsonArrylist = jsonObj.getJSONArray("Table");
							// Only the first row of Table is used. An empty array throws, the
							// catch below swallows it, and the screen stays as it is.
							JSONObject jsonObject = jsonArrylist.getJSONObject(0);
							m_strAcadamicId = jsonObject.getString("AcademicYearID");
							m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
							m_appSettings.setAppSetting("FromDate", jsonObject.getString("FromDate"));
							m_appSettings.setAppSetting("ToDate", jsonObject.getString("ToDate"));
							// The account counts as registered only once an academic year has been
							// stored. The credentials are cleared again for SingleLogin.
							m_appSettings.setAppSetting("REGISTERED", "true");
							m_appSettings.setAppSetting("USERNAME", "");
							m_appSettings.setAppSetting("PASSWORD", "");
							m_appSettings.setAppSetting("REMEMBER", "false");
							Intent inLogin = new Intent(LoginOtherAccount.this, SingleLogin.class);
							// SingleLogin receives only the selected organisation's map, not the
							// full list.
							inLogin.putExtra("LIST", m_hshSelectedMap);
							startActivity(inLogin);
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					} else
						m_alert.showAlert("Alert", strResponseContents);
				}
			} catch (Exception e) {
				// Any parse or task failure is only printed. The user sees no message.
				e.printStackTrace();
			}
		}
	}
}
