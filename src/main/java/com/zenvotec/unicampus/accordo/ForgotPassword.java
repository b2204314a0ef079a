/*
 * Runs a three-step password reset screen: the user id requests an OTP, the request id and OTP are
 * then checked, and finally a confirmed new password is sent to the server. Each step calls
 * ValidateUserAndOTP with a case code (20, 16 or 17) that picks the endpoint and parameters and
 * hands them to a KYCTask through AsyncTaskManager. When the task finishes, onTaskComplete reads
 * that code back from the task to decide how to read the JSON reply. The flags m_bIsUserValid and
 * m_bIsOTPValid are set by successful replies and gate the later fields through touch listeners,
 * so the steps must run in order.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPassword extends Activity implements ITaskCompleteListener {
	Typeface m_TypeFace;
	
	/**
	 * Set by server replies in onTaskComplete: m_bIsUserValid after a successful OTP generation
	 * (case 20), m_bIsOTPValid after a successful OTP validation (case 16); m_bIsPwdMatched is set
	 * by the confirm-field watcher.
	 */
	boolean m_bIsUserValid = false;
	boolean m_bIsOTPValid = false;
	boolean m_bIsPwdMatched = false;
	
	String  m_strURL="";
	/**
	 * Preloaded from the USERNAME setting, but overwritten from the user id field when Go is
	 * pressed.
	 */
	String	m_strUserId="";
	/**
	 * Copied from the request field only in the password field's touch listener, so the request id
	 * sent later is whatever the field held when the password field was last touched.
	 */
	String 	m_strRequestId="";
	String	m_strPassword="";
	String 	m_strNewPassword="";
	String 	m_strConfirmPassword="";
	String	m_strPartnerID;
	String	m_strAcademicYearID;
	
	Button	m_btn_Go;
	Button  m_btn_Submit;
	Button  m_btn_Login;
	
	AlertClass 		m_alert;
	AppSettings 	m_appSettings = null;
	KYCTask 		m_task;
	EditText 		m_et_UserId;
	EditText 		m_et_Password;
	EditText 		m_et_RequestId;
	EditText 		m_et_NewPassword;
	EditText 		m_et_ConformPassword;
	
	AsyncTaskManager mAsyncTaskManager = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initialize();
		
	}
	
	
	/** Initializing page objects */
	public void initialize()
	{
		m_TypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL	= m_appSettings.getAppSetting("SettingURL");
		m_strUserId	= m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_et_UserId = (EditText)findViewById(R.id.userid);
		m_et_UserId.setTypeface(m_TypeFace);
		m_et_RequestId = (EditText)findViewById(R.id.editrequest);
		m_et_RequestId.setTypeface(m_TypeFace);
		// Starts non-editable by touch; the listener makes it editable once the user is valid. It
		// returns false, so the same touch still reaches default handling and can focus the
		// now-focusable field.
		m_et_RequestId.setFocusableInTouchMode(false);
		m_et_RequestId.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(m_bIsUserValid)
					m_et_RequestId.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		m_et_Password = (EditText)findViewById(R.id.editpass);
		m_et_Password.setTypeface(m_TypeFace);
		m_et_Password.setFocusableInTouchMode(false);
		m_et_Password.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_strRequestId = m_et_RequestId.getText().toString();
				// Besides unlocking the field, this also enables Submit once a user id was
				// validated and a request id is present.
				if(m_bIsUserValid && !m_strRequestId.equalsIgnoreCase("")){
					m_et_Password.setFocusableInTouchMode(true);
					m_btn_Submit.setEnabled(true);
				}
				return false;
			}
		});
		
		m_et_NewPassword = (EditText)findViewById(R.id.editnewpass);
		m_et_NewPassword.setFocusableInTouchMode(false);
		m_et_NewPassword.setTypeface(m_TypeFace);
		m_et_NewPassword.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(m_bIsOTPValid)
					m_et_NewPassword.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		m_et_ConformPassword = (EditText)findViewById(R.id.editconfirmpass);
		m_et_ConformPassword.setFocusableInTouchMode(false);
		m_et_ConformPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// m_strNewPassword is captured only here, so the value sent on Login is what the
				// new-password field held when the confirm field was last touched.
				m_strNewPassword = m_et_NewPassword.getText().toString();
				if(!m_strNewPassword.equalsIgnoreCase(""))
					m_et_ConformPassword.setFocusableInTouchMode(true);
				return false;
			}
		});
		m_et_ConformPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				m_strConfirmPassword = m_et_ConformPassword.getText().toString();
				
				// The match flag uses contains, so any substring of the new password counts as
				// matched: with new password abc12, typing ab gives true with no toast, while
				// typing x shows the not-matched toast.
				if (m_strNewPassword.contains(m_strConfirmPassword)){
					m_bIsPwdMatched = true;
				}else{
					m_bIsPwdMatched = false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Login is enabled only on exact equality, separately from the flag above; with
				// abc12 and ab it stays disabled.
				if(m_strNewPassword.equals(m_strConfirmPassword))
					m_btn_Login.setEnabled(true);
				else
					m_btn_Login.setEnabled(false);
			}
		});
		
		m_btn_Go = (Button)findViewById(R.id.btn_go);
		m_btn_Go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strUserId = m_et_UserId.getText().toString();
				if(!m_strUserId.equalsIgnoreCase("")){
					// Case 20 asks the server to generate an OTP for the typed user id.
					ValidateUserAndOTP(20);
				}else{
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				}
					
			}
		});
		
		m_btn_Submit = (Button)findViewById(R.id.btn_submit);
		m_btn_Submit.setEnabled(false);
		m_btn_Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strPassword = m_et_Password.getText().toString();
				// Case 16 validates the OTP; it needs a validated user and a non-empty OTP field.
				if(m_bIsUserValid && !m_strPassword.equalsIgnoreCase(""))
					ValidateUserAndOTP(16);
				else
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
			}
		});
		
		m_btn_Login = (Button)findViewById(R.id.btn_login);
		m_btn_Login.setEnabled(false);
		m_btn_Login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Case 17 changes the password; both the watcher flag and exact equality must hold
				// at click time.
				if(m_bIsPwdMatched && m_strNewPassword.equals(m_strConfirmPassword)){
					ValidateUserAndOTP(17);
				}
				else{
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
					
			}
		});
		
		((TextView) findViewById(R.id.textView1)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView2)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textstep2)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textrequest)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView3)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textstep3)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView4)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView5)).setTypeface(m_TypeFace);
		
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
	    // Reattaches a task kept across a configuration change, as returned by
	    // onRetainNonConfigurationInstance.
	    mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}
	
	/** Overriding Back button events */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Result 0 tells the caller no password was changed; a successful change uses 1.
			setResult(0);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** Webservice call to generate OTP (20), validate OTP (16) or change the password (other) */
	public void ValidateUserAndOTP(int i)
	{
		// Without a network connection nothing is sent and only a toast appears.
		if(NetWorkStatus.getNetWorkStatus()){
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			
			parameters.put("userid", m_strUserId);
			parameters.put("PartnerId", m_strPartnerID);
			
			if(i==20){
				// For case 20 the user id is also sent as PartnerName, together with the academic
				// year.
				parameters.put("PartnerName", m_strUserId);
				parameters.put("AcYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"GenerateOTP/?";
			}
			else if(i==16){
				parameters.put("RequestId", m_strRequestId);
				parameters.put("OTPPassWord", m_strPassword);
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"ValidateOTP/?";
			}
			else{
				// Any code other than 20 or 16 lands here; Login passes 17.
				parameters.put("RequestId", m_strRequestId);
				parameters.put("newpassWord", m_strNewPassword);
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"FGTPwdChange/?";
			}
			
			// Task parameters are positional: the case code as text, the trimmed URL, and the map
			// in HashMap.toString form such as {userid=..., PartnerId=...}, whose key order is not
			// fixed.
			setupTask(new String[]{i+"",m_strURL.trim(),parameters.toString()});
		}
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task over a configuration change so initialize can pick it up again.
		return mAsyncTaskManager.retainTask();
	}
	
	public void setupTask(String[] params) {
		// Clears the manager's previous task before the new one is registered.
		mAsyncTaskManager.resetTask();
	    m_task = new KYCTask(getResources(),params);
	    mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()){
			m_alert.ShowToast(getString(R.string.task_cancelled));
	    }
	    else{
	    	try {
	    		// The raw result is normalised by AppSettings before any check; null or empty
	    		// gives a generic server alert.
	    		String strReult = m_appSettings.convertStandardJSONString(task.get().toString());
		    	if(strReult == null || strReult.equalsIgnoreCase(""))
	    		{
	    			//Show error message
	    			m_alert.showAlert(getString(R.string.txt_alert), "Server Problem");
	    		}
	    		else
	    		{
	    			// The case code stored in the task decides how the reply is read; each branch
	    			// expects the status in the first row of Table1.
	    			int nCase = ((KYCTask) task).m_nCase;
			    	// Text that is not valid JSON is shown to the user as is.
			    	if(m_appSettings.isJSONValid(strReult)){
			    		JSONObject json = new JSONObject(strReult);
	    				if(nCase==16){
				    		JSONArray jsonarray = json.getJSONArray("Table1");
				    		JSONObject jsonObject = jsonarray.getJSONObject(0);
				    		String strStatus = jsonObject.getString("status");
				    		if(strStatus!=null && !strStatus.equalsIgnoreCase("")){
				    			// Both spellings are accepted, ignoring case; any other status
				    			// text is shown as the alert message.
				    			if(strStatus.equalsIgnoreCase("Sucess") || strStatus.equalsIgnoreCase("success")){
				    				m_bIsOTPValid = true;
				    				// Login becomes clickable here, but its click still requires
				    				// matching passwords.
				    				m_btn_Login.setEnabled(true);
				    				m_alert.showAlert(getString(R.string.txt_success), getString(R.string.txt_otp_valid_msg));
				    			}
				    			else{
				    				m_alert.showAlert(getString(R.string.txt_alert), jsonObject.getString("status"));
				    			}		    		
				    		}else{
				    			//Please try later
								m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
				    		}
			    		}
			    		else if(nCase==17){
			    			JSONArray jsonarray = json.getJSONArray("Table1");
				    		JSONObject jsonObject = jsonarray.getJSONObject(0);
				    		String strStatus = jsonObject.getString("status");
				    		if(strStatus!=null && !strStatus.equalsIgnoreCase("")){
				    			// Only this exact phrase, ignoring case, counts as success; the
				    			// stored PASSWORD setting then follows the new password.
				    			if(strStatus.equalsIgnoreCase("Password changed successfully")){
				    				m_alert.ShowToast(jsonObject.getString("status"));
				    				m_appSettings.setAppSetting("PASSWORD", m_strNewPassword);
				    				setResult(1);
					    			finish();
					    			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				    			}
				    			else{
				    				m_alert.showAlert(getString(R.string.txt_alert), strStatus);
				    			}		    		
				    		}else{
				    			//Please try later
								m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
				    		}
			    		}
			    		else{
			    			// The remaining case is 20, the reply to OTP generation.
			    			JSONArray jsonarray = json.getJSONArray("Table1");
				    		JSONObject jsonObject = jsonarray.getJSONObject(0);
				    		String strStatus = jsonObject.getString("status");
				    		if(strStatus!=null && !strStatus.equalsIgnoreCase(""))
				    		{
				    			if(strStatus.equalsIgnoreCase("success")){
				    				// Marks the user valid, which lets the request and OTP fields
				    				// become editable through their touch listeners.
				    				m_bIsUserValid = true;
				    				m_btn_Submit.setEnabled(true);
				    				m_alert.showAlert(getString(R.string.txt_success), getString(R.string.txt_otp_msg));
				    			}else{
				    				m_alert.showAlert(getString(R.string.txt_alert), jsonObject.getString("status"));
				    			}		    		
				    		}else{
				    			//Please try later
								m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
				    		}
			    		}
			    	}else {
			    		//Server problem show alert
			    		m_alert.showAlert(getString(R.string.txt_alert), strReult);
	    			}
			    }
            }catch(Exception e){}
	    }
	}
}
