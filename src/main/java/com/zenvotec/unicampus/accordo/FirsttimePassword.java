/*
 * Lets a user enter a one-time password (OTP), or have one filled in from an incoming SMS, and
 * check it with the server, with a button that asks for a fresh OTP. Both buttons go through
 * ValidateUserAndOTP, which builds a parameter map and hands a KYCTask to the AsyncTaskManager.
 * onTaskComplete then branches on the task's case number: 16 for validation and 20 for
 * regeneration. The request id, OTP and user id are fields shared by the SMS parser, the request
 * builder and the result handler. A successful validation opens ConfirmPassword for a result, and
 * onActivityResult passes that result code on and closes this screen.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.IncomingSms;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirsttimePassword extends Activity implements ITaskCompleteListener {

	EditText m_et_OTP;
	/**
	 * Set from the input box on submit or from a parsed SMS; only the validation request (case 16)
	 * sends it.
	 */
	String m_strOTP = "";
	TextView m_tv_Msg;
	String m_strURL = "";
	String m_strMobile = "";
	String m_strUserId = "";
	/**
	 * Starts from the REQUEST extra and can be replaced by the SMS parser or by a successful
	 * resend; every validation request sends it.
	 */
	String m_strRequestId = "";
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert = null;
	IncomingSms m_smsReceiver;
	AsyncTaskManager mAsyncTaskManager = null;
	Typeface m_TypeFace;
	Button m_but_Submit, m_but_Resend;
	/**
	 * Reset to zero when a resend succeeds.
	 */
	int m_nTimeCounter = 0;
	int m_nTime = 180;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firsttime_password);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				(String) "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		// The user id, partner id and academic year come from stored settings, not from the
		// intent; ForgotPass saves USERNAME before it opens this screen.
		m_strUserId = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		// Without extras, the mobile number and request id stay empty strings, so the message
		// shows no number and validation sends an empty RequestId.
		Bundle bnd = getIntent().getExtras();
		if (bnd != null) {
			m_strMobile = bnd.getString("MOBILE");
			m_strRequestId = bnd.getString("REQUEST");
		}
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Receives whatever onRetainNonConfigurationInstance returned before a configuration
		// change, pairing with that method below.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_et_OTP = (EditText) findViewById(R.id.editText1);
		m_et_OTP.setTypeface(m_TypeFace);
		m_tv_Msg = (TextView) findViewById(R.id.textView2);
		m_tv_Msg.setTypeface(m_TypeFace);
		// message shows the mobile number the OTP was sent to
		m_tv_Msg.setText(String.format(getString(R.string.txt_otp_login), ""
				+ m_strMobile));
		TextView m_tv_Txt1 = (TextView) findViewById(R.id.textView1);
		m_tv_Txt1.setTypeface(m_TypeFace);
		TextView m_tv_Txt2 = (TextView) findViewById(R.id.textView3);
		m_tv_Txt2.setTypeface(m_TypeFace);
		m_but_Submit = (Button) findViewById(R.id.btn_submit);
		m_but_Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Input that is only whitespace counts as empty and is not sent.
				m_strOTP = m_et_OTP.getText().toString().trim();
				if (m_strOTP == null || m_strOTP.equalsIgnoreCase("")) {
					m_alert.ShowToast("Please Enter OTP");
				} else {
					// 16 selects the ValidateOTP endpoint and the status check for case 16 in
					// onTaskComplete.
					ValidateUserAndOTP(16);
				}
			}
		});
		m_but_Resend = (Button) findViewById(R.id.btn_resend);
		m_but_Resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resend needs no input: case 20 calls GenerateOTP with the stored ids.
				ValidateUserAndOTP(20);
			}
		});

		// Registered here and unregistered in onDestroy, so the SMS listener lasts as long as this
		// activity instance.
		m_smsReceiver = new IncomingSms();
		m_smsReceiver.setMainActivityHandler(FirsttimePassword.this);
		IntentFilter mIntentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(m_smsReceiver, mIntentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (m_smsReceiver != null)
			unregisterReceiver(m_smsReceiver);
		super.onDestroy();
	}

	// Extracts the request id and OTP from the received SMS text
	public void ReceiveMessage(String addr, String fnlmsg) {
		// The offsets 13 and 11 are the lengths of the markers "Request ID is" and "Password is",
		// so each substring starts just after its marker. For example, "Your Request ID is 512 and
		// Password is 7734.Please login" yields request id "512" and OTP "7734". The request id
		// ends at the first "and" after its marker, and the OTP ends at the first ".Please"
		// anywhere in the text.
		int nRequestStartIndex = fnlmsg.lastIndexOf("Request ID is");
		int nRequestEndIndex = fnlmsg.indexOf("and", nRequestStartIndex + 13);
		int nPWDStartIndex = fnlmsg.lastIndexOf("Password is");
		int nPWDEndIndex = fnlmsg.indexOf(".Please");
		// If any marker is missing, the message is ignored and both fields keep their values.
		if (nRequestStartIndex != -1 && nRequestEndIndex != -1
				&& nPWDStartIndex != -1 && nPWDEndIndex != -1) {
			m_strRequestId = fnlmsg
					.substring(nRequestStartIndex + 13, nRequestEndIndex)
					.trim();
			m_strOTP = fnlmsg.substring(nPWDStartIndex + 11, nPWDEndIndex)
					.trim();
			System.out.println(m_strRequestId + " " + m_strOTP);

			if (m_strOTP == null || m_strOTP.equalsIgnoreCase("")) {
				m_alert.ShowToast(getString(R.string.toast_enter_otp));
			} else {
				// The parsed OTP is only placed in the box; the user still presses Submit, which
				// reads the box back into m_strOTP.
				m_et_OTP.setText(m_strOTP);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from ConfirmPassword is passed on as success; any other code,
		// including a cancel, becomes 0, and this screen closes either way so its caller sees the
		// outcome.
		if (resultCode == 1) {
			setResult(1);
		} else {
			setResult(0);
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current task to the next instance after a configuration change; onCreate gives
		// it back through handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	// Request OTP and Validate OTP
	public void ValidateUserAndOTP(int nCase) {
		if (NetWorkStatus.getNetWorkStatus()) {

			HashMap<String, String> m_hmp = new HashMap<String, String>();
			m_hmp.put("userid", m_strUserId);
			m_hmp.put("PartnerId", m_strPartnerID);
			// Case 20 asks GenerateOTP for a new password and sends the user id again as
			// PartnerName; any other case validates the OTP against the current request id.
			if (nCase == 20) {
				m_hmp.put("PartnerName", m_strUserId);
				m_hmp.put("AcYearID", m_strAcademicYearID);
				// The base URL is read again each time, so the endpoint suffix is never appended
				// to a URL that already carries one.
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "GenerateOTP/?";
			} else {
				m_hmp.put("RequestId", m_strRequestId);
				m_hmp.put("OTPPassWord", m_strOTP);
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "ValidateOTP/?";
			}
			// The task gets the case as a string, the trimmed URL and the map's toString() text,
			// in that order.
			setupTask(new String[] { "" + nCase, m_strURL.trim(),
					m_hmp.toString() });
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {

			try {
				// Both requests share this callback, so the case stored on the task decides how
				// the reply is read.
				int nResultCase = ((KYCTask) task).m_nCase;
				String strJson = m_appSettings
						.convertStandardJSONString(task.get().toString());
				// An empty converted reply is reported as a server problem, and a reply that is
				// not valid JSON is shown to the user as raw text.
				if (strJson == null
						|| strJson.equalsIgnoreCase("")) {
					m_alert.showAlert(getString(R.string.txt_alert),
							"Server Problem");

				} else {
					if (m_appSettings.isJSONValid(strJson)) {
						JSONObject jsonrootobject = new JSONObject(strJson);
						if (nResultCase == 16) {
							// Both cases read the status of the first row of Table1; a missing
							// table or an empty array throws, and the catch below shows nothing.
							JSONArray jsonArrayData = jsonrootobject
									.getJSONArray("Table1");
							JSONObject jsonchildnode = jsonArrayData
									.getJSONObject(0);
							String strMsg = jsonchildnode.getString("status");
							if (strMsg != null && !strMsg.equalsIgnoreCase("")) {

								// Validation success is judged by a substring match on the
								// lowercased status, while the resend branch below needs an exact,
								// case-insensitive "success".
								if (strMsg.toLowerCase().contains("sucess")) {

									Intent intent = new Intent(
											FirsttimePassword.this,
											ConfirmPassword.class);
									// Only the request id is forwarded; ConfirmPassword's result
									// comes back through onActivityResult.
									intent.putExtra("REQUEST", m_strRequestId);
									startActivityForResult(intent, 1);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);

									m_alert.ShowToast(getString(R.string.txt_otp_valid_msg));
								} else {
									m_alert.showAlert(
											getString(R.string.txt_alert),
											strMsg);
								}
							} else {
								m_alert.showAlert(getString(R.string.txt_alert),
										"Server Problem! try later.");
							}
						} else if (nResultCase == 20) {
							JSONArray jsonArrayData = jsonrootobject
									.getJSONArray("Table1");
							JSONObject jsonchildnode = jsonArrayData
									.getJSONObject(0);
							String strMsg = jsonchildnode.getString("status");
							if (strMsg != null && !strMsg.equalsIgnoreCase("")) {

								if (strMsg.equalsIgnoreCase("success")) {
									// A fresh OTP starts the counter over, and the reply's
									// RequestId replaces the stored one when present, so the next
									// validation refers to the new request.
									m_nTimeCounter = 0;
									m_strRequestId = jsonchildnode.optString("RequestId", m_strRequestId);

									m_alert.ShowToast(getString(R.string.txt_otp_msg));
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
}
