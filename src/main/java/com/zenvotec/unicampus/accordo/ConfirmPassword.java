/*
 * Lets the user set a new password and posts it to the server. The user id, partner id and base
 * URL come from AppSettings, and a request id comes from the launching intent. The confirm field
 * accepts focus only after the new-password field holds text, and its text watcher keeps
 * m_bIsPwdMatched and the submit button's enabled state in step. Submitting builds a KYCTask with
 * case 17 and runs it through AsyncTaskManager. onTaskComplete parses the JSON reply and, on the
 * success status, saves the password and finishes with RESULT_FIRST_USER.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmPassword  extends Activity implements ITaskCompleteListener  {

	Button m_btn_Submit ;
	EditText m_et_NewPassword,m_et_ConformPassword;
	String m_strAcademicYearID;
	Typeface m_TypeFace;
	AlertClass m_alert;
	/**
	 * Written by the confirm field's onTextChanged and read by the submit handler.
	 */
	boolean m_bIsPwdMatched = false;
	String m_strURL = "",m_strUserId = "",m_strRequestId="",m_strPartnerID;
	String m_strPassword = "";
	/**
	 * m_strNewPassword is refreshed only when the confirm field is touched, so it holds the
	 * new-password text as it was at that touch.
	 */
	String m_strNewPassword = "",m_strConfirmPassword="";
	AppSettings m_appSettings =null;
	
	AsyncTaskManager mAsyncTaskManager = null ;

	KYCTask m_task;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_password);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialize();
    }
/* Controlls Initialization and function */
	public void initialize(){
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this) ;
		m_strURL = "";
		m_strURL = m_appSettings.getAppSetting("SettingURL");		
		m_strUserId = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		// With no extras, m_strRequestId keeps its initial empty string and is posted as such.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_strRequestId	= bundle.getString("REQUEST");	
			
		}
		m_et_NewPassword =(EditText)findViewById(R.id.editnewpass);
		m_et_NewPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword =(EditText)findViewById(R.id.editconfirmpass);
		// Starts unfocusable; the touch listener below turns focus on once a new password has been
		// typed.
		m_et_ConformPassword.setFocusableInTouchMode(false);
		m_et_ConformPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_strNewPassword = m_et_NewPassword.getText().toString();
				if(!m_strNewPassword.equalsIgnoreCase("")){
					m_et_ConformPassword.setFocusableInTouchMode(true);
				}
				// Returning false lets the EditText still handle the touch itself, so it takes
				// focus once focusable.
				return false;
			}
		});
		m_et_ConformPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				m_strConfirmPassword = m_et_ConformPassword.getText().toString();					
				// contains() means a partial confirmation counts as matched: with new "abc123",
				// typing "abc" sets the flag with no toast, while "abx" clears it and shows the
				// toast.
				if(m_strNewPassword.contains(m_strConfirmPassword)){
					m_bIsPwdMatched = true;
				}else{
					m_bIsPwdMatched = false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Uses exact equality, so with new "abc123" and confirm "abc" the flag is true but
				// the button stays disabled.
				if(m_strNewPassword.equals(m_strConfirmPassword)){
					m_btn_Submit.setEnabled(true);
				}else{
					m_btn_Submit.setEnabled(false);
				}
				
			}
		});
		m_btn_Submit = (Button)findViewById(R.id.btn_submit);
		// Stays disabled until afterTextChanged sees an exact match.
		m_btn_Submit.setEnabled(false);
		m_btn_Submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission needs both the watcher's flag and an exact comparison at click time.
				if(m_bIsPwdMatched){
					if(m_strNewPassword.equals(m_strConfirmPassword)){
						ValidateUserAndOTP(17);
					}else{
						m_alert.ShowToast(getString(R.string.txt_password_notmatched));
					}
				}else{
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
			}
		});
		TextView tv=(TextView)findViewById(R.id.textstep3);
		tv.setTypeface(m_TypeFace);
		tv=(TextView)findViewById(R.id.textView4);
		tv.setTypeface(m_TypeFace);
		tv=(TextView)findViewById(R.id.textView5);
		tv.setTypeface(m_TypeFace);	
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this) ;
		m_strURL = "";
		m_strURL = m_appSettings.getAppSetting("SettingURL");		
		mAsyncTaskManager = new AsyncTaskManager(ConfirmPassword.this, this);
		// Reattaches a task kept across a configuration change by
		// onRetainNonConfigurationInstance, so its result still reaches onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back reports RESULT_CANCELED and plays the reverse slide animation; the key is then
			// still passed to the superclass.
			setResult(Activity.RESULT_CANCELED);
			finish();
			//Animation
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}	
	/* Task Manager related Methods*/
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}
	public void setupTask(String[] params) {

		// Clears any earlier task before the new one is set up.
		mAsyncTaskManager.resetTask();

		// params are ordered as case number, URL, then request body.
		m_task = new KYCTask(getResources(), params);
		
		mAsyncTaskManager.setupTask(m_task);
	}
	public void ValidateUserAndOTP(int nCase){
		if(NetWorkStatus.getNetWorkStatus()){
			Map<String, String> PostConfirmPwd = new HashMap<String,String>();
			PostConfirmPwd.put("userid",m_strUserId);
			PostConfirmPwd.put("PartnerId", m_strPartnerID);		
			PostConfirmPwd.put("RequestId",m_strRequestId);
			PostConfirmPwd.put("newpassWord", m_strNewPassword);
			m_strURL = m_appSettings.getAppSetting("SettingURL")+ "FGTPwdChange/?";
			
			// The body is the Map's toString form, "{key=value, ...}", in HashMap iteration order.
			String paramvalue =   PostConfirmPwd.toString() ;
			setupTask(new String[] { nCase + "", m_strURL.trim(), paramvalue });	
		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {

			m_alert.ShowToast(getString(R.string.task_cancelled));

		} else {
			try {
				// A null or empty normalised result is shown as a server problem.
				String result = m_appSettings.convertStandardJSONString(task.get().toString());
			 if (result == null || result.equalsIgnoreCase("")) {
					m_alert.showAlert(getString(R.string.txt_alert),"Server Problem");
					
				} else {
					
					// The case number stored on the task picks the reply handler; only 17 is
					// handled here.
					int nRequestCase = ((KYCTask) task).m_nCase;
					if (m_appSettings.isJSONValid(result)) {
						JSONObject jsonObj = new JSONObject(result);
							
							switch (nRequestCase) {
							
							case 17:
								JSONArray jsonTable=null;
								// Expects a "Table1" array whose first object carries a "status"
								// string.
								jsonTable =jsonObj.getJSONArray("Table1");
								String status="";
								JSONObject resObj=null;
		 
								resObj=jsonTable.getJSONObject(0);
								status=resObj.getString("status");
									if(status!=null && !status.equalsIgnoreCase("")){
										// Success is recognised only by this exact text, ignoring
										// case; any other non-empty status is shown to the user in
										// an alert.
										if(status.equalsIgnoreCase("Password changed successfully")){
											m_alert.ShowToast(status);
									         // Stores the new password under "PASSWORD", then
									         // RESULT_FIRST_USER tells the caller that the change
									         // succeeded.
									         m_appSettings.setAppSetting("PASSWORD", m_strNewPassword);
									         setResult(Activity.RESULT_FIRST_USER);
									         finish();
									         overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
									         
										}else{
											m_alert.showAlert(getString(R.string.txt_alert),status);
										}
										
									}else{
										m_alert.showAlert(getString(R.string.txt_alert),"Server Problem! try later.");
									}
								
								
								break;
								

							default:
								break;
							}
						
					
					
					} else {

						// A reply that is not valid JSON is shown as-is in the alert.
						m_alert.showAlert(getString(R.string.txt_alert),result);
					}
				}
			} catch (Exception e) {
				
			}

			
		}
	}
}
