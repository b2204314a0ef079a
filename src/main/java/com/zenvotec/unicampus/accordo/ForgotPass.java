/*
 * Finds the account whose password is to be reset, from a typed user id or a mobile number, and
 * asks the server to send it an OTP. When no user id is typed, the Go button picks case 24, a user
 * lookup by mobile number; otherwise it picks case 20, GenerateOTP. Both requests go out through
 * ValidateUser and setupTask and come back to onTaskComplete. A lookup with one match requests the
 * OTP at once, several matches fill a dropdown whose selection does the same, and a successful OTP
 * request opens FirsttimePassword. That screen's result code is passed on to this screen's caller,
 * and this screen then closes.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPass extends Activity implements ITaskCompleteListener {

	// * Text view related other variable declarations start here

	EditText m_et_Mobile, m_et_UserId;
	// declare auto complete listener values list and map
	AutoCompleteTextView m_autocompletTextview;
	/**
	 * Display names in reply order, duplicates kept; the dropdown adapter shows this list.
	 */
	List<String> m_lstUserIds;
	HashMap<String, String> m_hshMap;
	/**
	 * Maps each display name to its row's Name, UserId and Mobile; when a name repeats, only the
	 * last row is kept.
	 */
	HashMap<String, HashMap<String, String>> m_hshAllItems;
	Button m_btn_Go;
	Typeface m_TypeFace;
	// KYC related other variable declarations start here
	String m_strURL = "";
	String m_strUserId = "";
	String m_strRequestId = "";
	String m_strMobileNumber = "";
	String m_strPartnerID;
	String m_strAcademicYearID;
	AlertClass m_alert = null;
	AppSettings m_appSettings = null;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_pass);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialize();
	}

	// initializing everything in this method...
	public void initialize() {
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				(String) "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserId = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_et_UserId = (EditText) findViewById(R.id.userid);
		m_et_UserId.setTypeface(m_TypeFace);
		m_et_Mobile = (EditText) findViewById(R.id.mobile);
		m_et_Mobile.setTypeface(m_TypeFace);
		m_autocompletTextview = (AutoCompleteTextView) findViewById(R.id.spinner);
		// Stays hidden until a lookup returns more than one distinct name.
		m_autocompletTextview.setVisibility(View.GONE);
		m_lstUserIds = new ArrayList<String>();
		m_hshAllItems = new HashMap<String, HashMap<String, String>>();

		m_btn_Go = (Button) findViewById(R.id.btn_go);
		m_btn_Go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_strUserId = m_et_UserId.getText().toString().trim();
				m_strMobileNumber = m_et_Mobile.getText().toString().trim();
				// A user id takes priority: when both fields are filled, only the user id is used
				// and the mobile number is ignored.
				if (m_strUserId.equalsIgnoreCase("")
						&& m_strMobileNumber.equalsIgnoreCase("")) {
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				} else {
					if (m_strUserId.equalsIgnoreCase("")) {
						ValidateUser(24);
					} else {
						ValidateUser(20);
					}
				}
			}
		});

		TextView m_tv_Title = (TextView) findViewById(R.id.textView1);
		m_tv_Title.setTypeface(m_TypeFace);
		TextView m_tv_label1 = (TextView) findViewById(R.id.textView2);
		m_tv_label1.setTypeface(m_TypeFace);
		TextView m_tv_label2 = (TextView) findViewById(R.id.textView3);
		m_tv_label2.setTypeface(m_TypeFace);
		TextView m_tv_label3 = (TextView) findViewById(R.id.textView4);
		m_tv_label3.setTypeface(m_TypeFace);
		// KYC related variables initialising here
		m_alert = new AlertClass(ForgotPass.this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Pairs with onRetainNonConfigurationInstance, so a task from before a configuration
		// change is handed back to the manager.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports 0 to the caller before closing.
			setResult(0);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FirsttimePassword passes on 1 when ConfirmPassword succeeds; any other code becomes 0,
		// and this screen finishes in both cases.
		if (resultCode == 1) {
			setResult(1);
		} else {
			setResult(0);
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Uname&PassWord related method start here
	public void ValidateUser(int nCase) {
		if (NetWorkStatus.getNetWorkStatus()) {

			HashMap<String, String> m_hmp = new HashMap<String, String>();
			// Case 20 identifies the user by id, sent again as PartnerName, and calls GenerateOTP;
			// any other case sends "NA" as the user id along with the mobile number to list the
			// matching users.
			if (nCase == 20) {
				m_hmp.put("userid", m_strUserId);
				m_hmp.put("PartnerId", m_strPartnerID);
				m_hmp.put("PartnerName", m_strUserId);
				m_hmp.put("AcYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "GenerateOTP/?";
			} else {
				m_hmp.put("userid", "NA");
				m_hmp.put("PartnerId", m_strPartnerID);
				m_hmp.put("mobilenumber", m_strMobileNumber);
				m_hmp.put("AcademicYaerId", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "GetUserslistByUIdOrMNum/?";
			}
			// The task gets the case as a string, the trimmed URL and the map's toString() text;
			// onTaskComplete reads the case back from the task.
			setupTask(new String[] { "" + nCase, m_strURL.trim(),
					m_hmp.toString() });
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	// KYC related methods declared here
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {

			try {
				String strJson = m_appSettings
						.convertStandardJSONString(task.get().toString());

				if (strJson == null
						|| strJson.equalsIgnoreCase("")) {
					m_alert.showAlert(getString(R.string.txt_alert),
							"Server Problem");

				} else {
					int nResultCase = ((KYCTask) task).m_nCase;
					if (m_appSettings.isJSONValid(strJson)) {
						JSONObject jsonrootobject = new JSONObject(strJson);
						// Both collections are emptied for every valid reply, including an OTP
						// reply, so a later lookup never shows stale names.
						if (m_hshAllItems != null) {
							m_hshAllItems.clear();
						}
						if (m_lstUserIds != null) {
							m_lstUserIds.clear();
						}
						if (nResultCase == 24) {
							// Each row of Table needs Name, UserId and Mobile; a missing key
							// throws, and the catch drops the whole reply.
							JSONArray jBadgeArray1 = jsonrootobject
									.getJSONArray("Table");
							String strName = "";
							for (int i = 0; i < jBadgeArray1.length(); i++) {
								JSONObject jsonchildnode = jBadgeArray1
										.getJSONObject(i);
								strName = jsonchildnode.getString("Name");
								m_lstUserIds.add(strName);

								m_hshMap = new HashMap<String, String>();
								m_hshMap.put("Name",
										jsonchildnode.getString("Name"));
								m_hshMap.put("UserId",
										jsonchildnode.getString("UserId"));
								m_hshMap.put("Mobile",
										jsonchildnode.getString("Mobile"));
								m_hshAllItems.put(
										jsonchildnode.getString("Name"),
										m_hshMap);
							}
							if (m_hshAllItems != null) {
								// The choice counts distinct names. With rows named A, B and A,
								// the size is 2 and the dropdown appears. With two rows both named
								// A, the size is 1 and the last A's user id is used directly. With
								// no rows, nothing happens.
								int nSize = m_hshAllItems.size();
								if (nSize > 1) {
									spinnerValues();
								} else if (nSize == 1) {
									m_hshMap = m_hshAllItems.get(m_lstUserIds
											.get(0));
									if (m_hshMap != null) {
										m_strUserId = m_hshMap.get("UserId");
										if (!m_strUserId
												.equalsIgnoreCase("")) {
											// Calling ValidateUser from inside the callback starts
											// the OTP request for the single match; an empty
											// UserId stops here.
											ValidateUser(20);
										}
									}
								}
							}
						} else {
							// Any case other than 24 is treated as the GenerateOTP reply.
							JSONArray jsonArrayData = jsonrootobject
									.getJSONArray("Table1");
							JSONObject jsonchildnode = jsonArrayData
									.getJSONObject(0);
							String strMsg = jsonchildnode.getString("status");
							if (strMsg != null && !strMsg.equalsIgnoreCase("")) {

								if (strMsg.equalsIgnoreCase("success")) {
									Intent m_AboutIntent = new Intent(
											ForgotPass.this,FirsttimePassword.class);

									// The MOBILE and REQUEST extras are added only when the row
									// contains those keys.
									if (jsonchildnode.has("Mobile")) {
										m_AboutIntent.putExtra("MOBILE",
												jsonchildnode
														.getString("Mobile"));
									}
									if (jsonchildnode.has("RequestId")) {
										m_AboutIntent.putExtra("REQUEST",
												jsonchildnode
														.getString("RequestId"));
									}
									// Saved so that FirsttimePassword, which reads USERNAME from
									// settings in onCreate, sends the same user id.
									m_appSettings.setAppSetting("USERNAME",
											m_strUserId);
									startActivityForResult(m_AboutIntent, 1);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);

								} else {
									m_alert.showAlert(
											getString(R.string.txt_alert),
											strMsg);
								}
							} else {
								m_alert.showAlert(getString(R.string.txt_alert),
										"Server Problem! try later.");
							}
						}
					} else {
						m_alert.showAlert(getString(R.string.txt_alert),
								strJson);
					}
				}
			} catch (Exception e) {
			}

		}

	}

	public void spinnerValues() {
		// The adapter wraps m_lstUserIds itself, so it shows the names collected by the last
		// lookup.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ForgotPass.this, R.layout.spinner_row, R.id.textView1,
				m_lstUserIds);
		m_autocompletTextview.setVisibility(View.VISIBLE);
		// A threshold of 1 filters suggestions from the first typed character.
		m_autocompletTextview.setThreshold(1);
		m_autocompletTextview.setSingleLine();
		m_autocompletTextview
				.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autocompletTextview.setAdapter(adapter);
		m_autocompletTextview.setTypeface(m_TypeFace);
		final InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m_autocompletTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the field hides the keyboard and opens the full list instead of waiting
				// for typing.
				inputManager.hideSoftInputFromWindow(
						m_autocompletTextview.getWindowToken(), 0);

				m_autocompletTextview.showDropDown();
			}
		});
		m_autocompletTextview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String strName = (String) parent
								.getItemAtPosition(position);
						// The selection is mapped back through its name. If the name is not found,
						// m_strUserId keeps its earlier value, and the OTP request is made only
						// when that value is not empty.
						m_hshMap = m_hshAllItems.get(strName);
						if (m_hshMap != null && m_hshMap.containsKey("UserId")) {
							m_strUserId = m_hshMap.get("UserId");
						}
						if (!m_strUserId.equalsIgnoreCase("")) {
							ValidateUser(20);
						}
					}
				});

	}

}
