/*
 * Runs a sign-in screen that uses a phone number and a one-time password against a campus web
 * service, then routes the user to a dashboard, driver or messages screen. A login press saves the
 * number and starts push registration. Once storeRegistrationId has an id, the users for that
 * number are fetched and filtered by partner. Their academic year is then looked up and an OTP is
 * requested, and the button switches to validate mode. Each server call goes through setupTask,
 * and onTaskComplete dispatches the reply on its case code and starts the next call, so the
 * requests run one after another with state shared in fields and in AppSettings. An empty reply or
 * no network offers an offline login when the typed number matches the stored one.
 */
package com.zenvotec.unicampus.accordo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.transport.TransportDriver;
import com.zenvotec.unicampus.pushnotification.GcmRegistration;
import com.zenvotec.unicampus.pushnotification.WakeLocker;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.ServiceHandler;
import com.zenvotec.unicampus.shared.TaskBase;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that AsyncTaskManager hands each finished KYCTask back to
 * onTaskComplete, which moves the sign-in from one request to the next.
 */
public class SingleLogin extends Activity implements ITaskCompleteListener{

	EditText m_et_Username,m_et_Password,m_et_RequestId;
	AutoCompleteTextView m_AutoTextUserType;
	Button m_btn_Login;
	CheckBox m_chkRemember;
	/**
	 * m_bLogin becomes true whenever ProceedLogin or isAlreadyLogin has chosen a route, even when
	 * the route yields no screen to start.
	 */
	boolean m_bRemember = false,m_bLogin = false;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager=null;
	HashMap<String, String> m_hshMap;
	HashMap<String, String> hshMap;
	/**
	 * m_hshUsersList maps a user's Name to every column of that user's row. If two rows share a
	 * Name, only the later map is kept, while m_lstUsers lists the name twice.
	 */
	HashMap<String,HashMap<String, String>> m_hshUsersList,m_hshItems;
	DBHandler m_dbHandler;
	String m_strAcadamicId="";
	/**
	 * m_strJessionId holds the session id from the case 15 reply and is mixed into the password
	 * hash in LoginTask. It is reset to empty after failed logins and whenever the number field is
	 * edited.
	 */
	String m_strURL,m_strUserID="",m_strJessionId="",m_strResYes="",m_strResNo="",m_strResOk="",
			m_strResExit="",m_strImageUrl="",m_strSelectedUser="",
			m_strUserMode="", m_strGCMRegId="",m_strIsForceUpdate = "",
			m_strOTP = "",m_strRequestId = "",m_strMobileNo = "",m_strPartnerID = "",m_strPartnerName = "",
			m_strMessage = "",m_strUserType = "";
	int m_nModule = 0;
	float nAppVersion;
	boolean bClicked = true;
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	List<String> m_lstUsers, m_LstPartners;
	KYCTask m_task;
	ImageView m_iv_SchoolImg;
	ImageLoader imageLoader;
	/**
	 * Holds the summed permission check results; any non-zero value means at least one permission
	 * is denied.
	 */
	int m_permissionCount = 0;
	Dialog m_UpdateDialog;
	/**
	 * Static reference to the activity that last ran onStart, returned by instance().
	 */
	private static SingleLogin inst;
	ServiceHandler Service_Messenger;
	/**
	 * m_bOnline is false unless the stored connectmode is "online". mIsBound records a successful
	 * bindService so that doUnbindService unbinds only once.
	 */
	boolean m_bOnline = true,mIsBound;
	/**
	 * Messenger to the bound service; it is null before the connection is made and again after a
	 * disconnect.
	 */
	Messenger mService = null;
	
	/**
	 * Returns null before any onStart has run, and it still returns the last started activity
	 * after that activity finishes.
	 */
	public static SingleLogin instance() 
	{
        return inst;
    }
 
    @Override
    public void onStart()
    {
        super.onStart();
        // Set here rather than in onCreate so the reference is refreshed each time the screen
        // becomes visible again.
        inst = this;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_login);
		m_dbHandler = new DBHandler(SingleLogin.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		// checkSelfPermission returns 0 when granted and -1 when denied, so one denied permission
		// is enough to make the sum non-zero and trigger the request.
		m_permissionCount = checking_perinssions();
		if (m_permissionCount != 0) 
		{
			request_to_runtimepermissions();
		}
		// The service base URL is written on every create, replacing any stored value, and then
		// read back. Every request builds its endpoint from this setting.
		m_appSettings.setAppSetting("SettingURL", "https://mobilelive.school.example/MobileCampusService.svc/");
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		m_strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");
		m_strMobileNo = m_appSettings.getAppSetting("MOBILE_NO");
		// The stored module is the default; a non-empty MODULE extra replaces it below.
		m_nModule = m_appSettings.getModule("MODULE");
		Bundle Obj = getIntent().getExtras();
		if (Obj != null) 
		{
			m_strUserMode = Obj.getString("MODE"); 
		    hshMap = (HashMap<String, String>) this.getIntent().getSerializableExtra("LIST");
		    String strModule = Obj.getString("MODULE");
			// MESSAGE is read only when a MODULE extra is present. A non-numeric MODULE makes
			// Integer.parseInt throw NumberFormatException, which is not caught here.
			if (strModule != null && !strModule.equalsIgnoreCase("")) 
			{
				m_nModule = Integer.parseInt(strModule);
				m_strMessage = Obj.getString("MESSAGE");
			}
		}
		m_iv_SchoolImg=(ImageView)findViewById(R.id.imageView1);
		m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
		
		m_strImageUrl = m_appSettings.getAppSetting("SchoolImage");
		// The progress dialog can't be closed by back or by an outside touch; GCMPushNotifyTask
		// shows and dismisses it.
		mProgressDialog = new MyProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		// The localized labels are kept in fields so exitAlert can compare button texts with them.
		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);
		
		m_et_Username = (EditText)findViewById(R.id.editText1);
		m_et_Username.setTypeface(m_TypeFace);
		m_et_Password = (EditText)findViewById(R.id.editText2);
		m_et_Password.setTypeface(m_TypeFace);
		m_et_RequestId = (EditText)findViewById(R.id.editText3);
		m_et_RequestId.setTypeface(m_TypeFace);
		// Prefills the number field with the number saved by an earlier login attempt.
		if (m_strMobileNo != null) 
		{
			m_et_Username.setText(m_strMobileNo);
		}
		m_chkRemember=(CheckBox)findViewById(R.id.checkBox1);
		m_chkRemember.setTypeface(m_TypeFace);
		m_chkRemember.setText(getString(R.string.txt_remember));
		// Mirrors the checkbox state into m_bRemember on every change.
		m_chkRemember.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean status) {
				if (cb.isChecked()) 
				{
					m_bRemember = true;
				}
				else
				{
					m_bRemember = false;
				}
			}
		});
		
		m_btn_Login = (Button)findViewById(R.id.button1);
		m_btn_Login.setText(getString(R.string.btn_login));
        m_btn_Login.setTypeface(m_TypeFace);
        // The tag holds the sign-in stage. "1" means the number still has to be submitted; "2",
        // set after a successful case 18 reply, means the OTP is to be validated.
        m_btn_Login.setTag("1");
        m_btn_Login.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(m_btn_Login.getTag().toString().equalsIgnoreCase("1"))
				{
					// Stage 1 needs a non-empty number; ValidateInput also copies the typed number
					// into m_strMobileNo.
					if(ValidateInput(1))
					{
						if (NetWorkStatus.getNetWorkStatus()) 
						{
							// The number is saved before registration so that later offline
							// attempts can compare the typed number with it.
							m_appSettings.setAppSetting("MOBILE_NO", m_strMobileNo);
							// Starts push registration. storeRegistrationId, when it is called
							// with an id, continues with GetUsers for this number.
							new GcmRegistration().initial(SingleLogin.this);
						}
						else
						{
							// Internet connection offline
							String strMobile = m_appSettings.getAppSetting("MOBILE_NO");
							m_strMobileNo = m_et_Username.getText().toString();
							// Offline, a number may continue only if it equals the one saved by an
							// earlier online attempt. Connectmode is then marked offline and the
							// user is asked whether to log in offline.
							if (strMobile.equalsIgnoreCase(m_strMobileNo)) 
							{
								m_appSettings.setAppSetting("connectmode", "offline");
								OfflineLoginAlert(getString(R.string.common_alert_eLogintitle),getString(R.string.alert_eLoginOfflineLogin),getString(R.string.txt_upgrade_cancel),getString(R.string.btn_login));
							}
							else
							{
								m_alert.ShowToast(getString(R.string.toast_offlineerror));
							}
						}
					}
					else
					{
						m_alert.showAlert("Alert", getString(R.string.toast_fill_fields));
					}
				}	
				else
				{
					// Stage 2 needs a non-empty OTP in the password field; ValidateUserAndOTP
					// checks the network again on its own.
					if(ValidateInput(2))
					{
						if (NetWorkStatus.getNetWorkStatus()) 
						{
							ValidateUserAndOTP();
						}
						else
						{
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}
					}
					else
					{
						m_alert.showAlert("Alert", getString(R.string.toast_fill_fields));
					}
				}
			}
		});
        TextView m_tvForgot,m_tvSignIn;
        m_tvForgot = (TextView)findViewById(R.id.textView1);
        m_tvForgot.setText(getString(R.string.txt_forgot));
        m_tvForgot.setTypeface(m_TypeFace);
        m_tvSignIn = (TextView)findViewById(R.id.textView2);
        m_tvSignIn.setText(getString(R.string.txt_sign_in));
        m_tvSignIn.setTypeface(m_TypeFace);
        
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        // Any edit of the number drops the session id and clears the password/OTP field, so values
        // obtained for the previous number are not sent with the edited one.
        m_et_Username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				m_strJessionId = "";
				m_et_Password.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        m_AutoTextUserType = (AutoCompleteTextView)findViewById(R.id.auto_cat); 
        // Stays hidden unless loadUsers shows it because several users share the number.
        m_AutoTextUserType.setVisibility(View.GONE);
        
        String strMode = m_appSettings.getAppSetting("connectmode");
		// Any connectmode other than "online", including an empty value, marks the screen as
		// offline.
		if(!strMode.equalsIgnoreCase("online"))
			m_bOnline = false;
		
		TextView tv_language;
		tv_language = (TextView)findViewById(R.id.textView3);
		tv_language.setTypeface(m_TypeFace);
		tv_language.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label's current text decides the stored language: any text other than
				// "English" stores Hindi, and "English" stores English. A fresh instance of this
				// screen is then started and this one finished.
				if(!tv_language.getText().toString().equalsIgnoreCase("English"))
				{
					m_appSettings.setAppSetting("CONFIG LANGUAGE","Hindi");
				}
				else
				{
					m_appSettings.setAppSetting("CONFIG LANGUAGE","English");
				}
				Intent intent = new Intent(getApplicationContext(), SingleLogin.class);
				startActivity(intent);
		        finish();
			}
		});
        // Only users whose Partnerid appears in this list survive the case 5 reply, so the list
        // must be filled before any reply arrives.
        m_LstPartners = new ArrayList<String>();
    	m_LstPartners.add("2173");
        // Runs last because it may start the next screen and finish this one when a login is
        // already stored.
        isAlreadyLogin();
        
	}

		public void refreshSmsInbox() {
		    Cursor smsInboxCursor = getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
		    if (smsInboxCursor != null && (smsInboxCursor.getColumnIndex("body") < 0 || !smsInboxCursor.moveToFirst()))
		    	return;
		}
    

	/**
	 * Adds up the check results for seven permissions. Example: two denied permissions give -2,
	 * and all granted give 0.
	 */
	private int checking_perinssions() {
		int permissions = 0;
		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE);

		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.INTERNET);

		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.ACCESS_NETWORK_STATE);

		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.ACCESS_FINE_LOCATION);

		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.GET_ACCOUNTS);

		permissions += ContextCompat.checkSelfPermission(getBaseContext(),
				Manifest.permission.WAKE_LOCK);
		return permissions;
	}
	
	/**
	 * Asks for all listed permissions in one system request. The list also includes
	 * READ_PHONE_STATE and ACCESS_COARSE_LOCATION, which checking_perinssions does not count.
	 */
	private void request_to_runtimepermissions() {
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS,Manifest.permission.WAKE_LOCK },
				111);
	}
    /**
     * Takes the request id and OTP out of an SMS body by fixed phrases and submits them. Example:
     * "Your Request ID is 4521 and Password is 8830.Please login" gives request id "4521", the
     * trimmed text between the phrase and the next "and", and OTP "8830", the trimmed text between
     * "Password is" and ".Please".
     */
    public void ReceiveMessage(String strMobileNo,String strMessage)
	{
    	// lastIndexOf uses the final occurrence of each phrase. "and" is searched only after the
    	// request-id phrase, but ".Please" is searched from the start of the body, so a ".Please"
    	// before "Password is" makes substring throw.
    	int nIndex = strMessage.lastIndexOf("Request ID is");
    	int nSecond = strMessage.indexOf("and", nIndex);
    	int nOtpIndex = strMessage.lastIndexOf("Password is");
    	int nOtpLastIndex = strMessage.indexOf(".Please");
    	// If any marker is missing, the fields stay untouched and nothing is shown.
    	if(nIndex != -1 && nSecond != -1 && nOtpIndex != -1 && nOtpLastIndex != -1)
    	{
    		nIndex = nIndex + "Request ID is".length();
    		m_strRequestId = strMessage.substring(nIndex, nSecond).trim();
    		nOtpIndex = nOtpIndex + "Password is".length();
    		m_strOTP = strMessage.substring(nOtpIndex, nOtpLastIndex).trim();
    		// An OTP that trims to empty shows a prompt instead of being submitted.
    		if(m_strOTP != null && !m_strOTP.equalsIgnoreCase(""))
    		{
    			m_et_Password.setText(m_strOTP);
    			m_et_RequestId.setText(m_strRequestId);
    			ValidateUserAndOTP();
    		}
    		else
    			m_alert.ShowToast(getString(R.string.toast_enter_otp));
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1, Activity.RESULT_FIRST_USER, from a screen started with
		// startActivityForResult reloads the saved USERNAME into the number field.
		if (resultCode == 1) 
		{
			m_strUserID = m_appSettings.getAppSetting("USERNAME");
			m_et_Username.setText(m_strUserID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes a fixed set of connection, user, partner, year and module settings and opens the
	 * dashboard with module 1. It contacts no server and does not finish this screen.
	 */
	public void isAlreadyLogin1()
	{
		m_appSettings.setAppSetting("SettingURL", "http://mservice.school.example/MobileCampusService.svc/");
        m_appSettings.setAppSetting("USERNAME", "demo_user01");
        m_appSettings.setAppSetting("PartnerID", "23");
        m_appSettings.setAppSetting("AcademicYearID", "77");
        m_appSettings.setAppSetting("FromDate","01 May 2016");
        m_appSettings.setAppSetting("ToDate", "11 Apr 2017");
        m_appSettings.setAppSetting("MODULE", "3");
        m_appSettings.setAppSetting("shortname", "demouser");
		Intent i = new Intent(SingleLogin.this, Dashboard.class);
		i.putExtra("MODULE", 1);
		startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void isAlreadyLogin()
	{
		// Skips the form only when IS_LOGIN equals "true" in any case; the next screen is chosen
		// with the same rules as ProceedLogin.
		String flag = m_appSettings.getAppSetting("IS_LOGIN");
		if (flag != null && !flag.equalsIgnoreCase("")) 
		{
			if (flag.equalsIgnoreCase("true")) 
			{
				Intent i = null;
				// With a pending message, only module 0 opens Messages. Any other module leaves i
				// null, so no screen starts and the form stays open.
				if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) 
				{
					if (m_nModule == 0) 
					{
						i = new Intent(SingleLogin.this,Messages.class);
						i.putExtra("MESSAGE", m_strMessage);
					}
				}
				else
				{
					if (m_nModule == 1)
					{
						// Module 1 branches on the stored user type: DRIVER opens TransportDriver,
						// and USER_ADMIN, any other value or null opens Dashboard.
						m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
						if (m_strUserType != null && m_strUserType.equalsIgnoreCase("USER_ADMIN")) 
						{
							i = new Intent(SingleLogin.this,Dashboard.class);
						}
						else if (m_strUserType != null && m_strUserType.equalsIgnoreCase("DRIVER")) 
						{
							i = new Intent(SingleLogin.this,TransportDriver.class);
						}
						else
						{
							i = new Intent(SingleLogin.this,Dashboard.class);
						}
					}
					else
					{
						String strID = m_appSettings.getAppSetting("PartnerID");
						// For the two listed partner IDs the messenger service is started and
						// bound when the network is up; the next screen is the dashboard either
						// way.
						if (strID.equalsIgnoreCase("39") || strID.equalsIgnoreCase("2191")) 
						{
							if (NetWorkStatus.getNetWorkStatus()) 
							{
								// The handler must exist before binding, because
								// onServiceConnected passes the service messenger to it.
								Service_Messenger = new ServiceHandler();
								doBindService();
							}
							i = new Intent(SingleLogin.this,Dashboard.class);
						}
						else
						{
							i = new Intent(SingleLogin.this, Dashboard.class);
						}
					}
				}
				m_bLogin = true;
				if (i != null) 
				{
					// Rewrites IS_LOGIN and passes the module on, so the next screen sees the same
					// module value.
					m_appSettings.setAppSetting("IS_LOGIN", "true");
					i.putExtra("MODULE", m_nModule);
					startActivity(i);
					this.finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}
	}
	
	
	
	/**
	 * Maps the stored language to a locale code: "Hindi" gives "hi", and any other value gives an
	 * empty code, which is the root locale.
	 */
	public void langSwitch()
	{
		String language = m_appSettings.getAppSetting("CONFIG LANGUAGE");
		String law = "";
		if(language.equalsIgnoreCase("Hindi"))
		{
			law = "hi";
		}
		
		Locale(law,language);
	}
	
	/**
	 * Sets the default Locale and updates the base context's resources. Views that are already
	 * inflated keep their current text until they are inflated again.
	 */
	public void Locale(String lang,String language)
	{
		Locale locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * LOAD AUTO COMPLETE ITEMS
	 * */
	public void loadUsers()
	{
		// Lists the user names for the choice when several users share the number.
		ArrayAdapter<String> strItems = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstUsers);
		 // The field takes no keyboard input (TYPE_NULL), so the list is opened by the touch
		 // listener rather than by typing three characters.
		 m_AutoTextUserType.setThreshold(3);
		 m_AutoTextUserType.setSingleLine();
		 m_AutoTextUserType.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		 m_AutoTextUserType.setAdapter(strItems);
		 m_AutoTextUserType.setTypeface(m_TypeFace);
		 m_AutoTextUserType.setVisibility(View.VISIBLE);
		 m_AutoTextUserType.setTextColor(ContextCompat.getColor(this, R.color.black));
		 m_AutoTextUserType.setInputType(InputType.TYPE_NULL);
		 m_AutoTextUserType.setOnTouchListener(new View.OnTouchListener() 
		 {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) 
			 {
				 m_AutoTextUserType.showDropDown();
				 // Returning false still lets the view process the touch in the usual way.
				 return false;
			 }
		 });
		 m_AutoTextUserType.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
				@Override
				public void onItemClick(AdapterView<?> av, View itemView, int position, long id) 
				{
					// Picking a name repeats the single-user branch of case 5. The chosen user's
					// ids are saved, the partner logo is requested, and the academic year lookup
					// (case 10) runs when a partner id is present.
					m_strSelectedUser = av.getItemAtPosition(position).toString();
					m_hshMap = m_hshUsersList.get(m_strSelectedUser);
					// A name without a map entry does nothing, and the chain stops until another
					// name is picked.
					if (m_hshMap != null) 
					{
						m_strUserID = m_hshMap.get("UserID");
						m_strPartnerID = m_hshMap.get("Partnerid");
						m_strPartnerName = m_hshMap.get("PartnerName");
						m_appSettings.setAppSetting("PartnerID", m_strPartnerID);
						m_appSettings.setAppSetting("USERNAME", m_strUserID);
						m_appSettings.setAppSetting("PartnerUserId", m_hshMap.get("PartnerUserId"));
						m_appSettings.setAppSetting("shortname", m_hshMap.get("shortname"));
						imageLoader = new ImageLoader(SingleLogin.this);
						imageLoader.clearCache();
						m_iv_SchoolImg.setBackgroundResource(0);
						imageLoader.DisplayImage(m_hshMap.get("WebSiteHeaderLogo"), m_iv_SchoolImg, R.drawable.app_logo);
						
						if (m_strPartnerID != null && !m_strPartnerID.equalsIgnoreCase("")) 
							GetAcadamicYearID();
					}
					
				}
			});
	}
	/**
	 * Requests a session id for the typed user, the stored partner and the stored year (case 15);
	 * the reply stores the id and calls LoginTask right away.
	 */
	private void GetJsessionID()
	{
		HashMap<String, String> hshMap = new HashMap<String, String>();
		String userid = m_et_Username.getText().toString();
		String partnerid = m_appSettings.getAppSetting("PartnerID");
		String strAcdid = m_appSettings.getAppSetting("AcademicYearID");
		hshMap.put("PartnerID",partnerid);
		hshMap.put("UserId",userid);
		hshMap.put("acdemicId",strAcdid);
		// Parameters travel as the text of HashMap.toString(), e.g. {PartnerID=12,
		// UserId=9876543210, acdemicId=7}. HashMap fixes no key order, and a value holding ", " or
		// "=" would blur the pairs.
		setupTask(new String[] {"15",m_appSettings.getAppSetting("SettingURL")+"IntiateLogin/?",hshMap.toString()});
	}
	
	/**
	 * Asks the service to send an OTP for the chosen user (case 18). The reply switches the form
	 * to validation mode.
	 */
	private void GenerateOTP()
	{
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("userid",m_strUserID);
		hshMap.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
		hshMap.put("PartnerName", m_strPartnerName);
		hshMap.put("AcYearID", m_appSettings.getAppSetting("AcademicYearID"));
		setupTask(new String[] {"18",m_appSettings.getAppSetting("SettingURL")+"GenerateOTP/?",hshMap.toString()});
	}
	
	/**
	 * Looks up every user registered to the typed number (case 5).
	 */
	private void GetUsers()
	{
		HashMap<String, String> hshMap = new HashMap<String, String>();
		String mobileno = m_et_Username.getText().toString();
		hshMap.put("MobileNo",mobileno);
		setupTask(new String[] {"5",m_appSettings.getAppSetting("SettingURL")+"GetUsersListByNo/?",hshMap.toString()});
		
	}
	
	/**
	 * Fetches the academic year of the chosen partner (case 10); its reply goes on to GenerateOTP.
	 */
	private void GetAcadamicYearID()
	{
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("PartnerID",m_strPartnerID);
		setupTask(new String[] {"10",m_appSettings.getAppSetting("SettingURL")+"GetAcyears/?",hshMap.toString()});
	}
	/**
	 * Sends a password login (case 2) without the clear password. securedpwd is the Base64 SHA-256
	 * of the password, and sessionwithsecpwd is the Base64 SHA-256 of the session id followed by
	 * that first hash.
	 */
	public void LoginTask() 
	{
		try 
		{
			HashMap<String, String> hshMap = new HashMap<String, String>();
			hshMap.put("userId", m_et_Username.getText().toString().trim());
			String acdemicid = m_appSettings.getAppSetting("AcademicYearID");
			String pass = m_et_Password.getText().toString();
			// trim() removes the newline that Base64.DEFAULT appends, so the concatenation below
			// has no line break inside it.
			String res = SHA256(pass).trim();
			// Both hashes are URL-encoded because Base64 text can contain +, / and =.
			String sec_pass = URLEncoder.encode(res, "UTF-8");
			// With an empty session id this becomes the hash of the password hash alone.
			String sessionwithsecpwd = m_strJessionId + res;
			sessionwithsecpwd = SHA256(sessionwithsecpwd).trim();
			sessionwithsecpwd = URLEncoder.encode(sessionwithsecpwd, "UTF-8");
			hshMap.put("sessionwithsecpwd", sessionwithsecpwd);
			hshMap.put("securedpwd", sec_pass);
			hshMap.put("partnerId", m_strPartnerID);
			hshMap.put("AcYearID", acdemicid);
			hshMap.put("DeviceId", m_strGCMRegId);
			setupTask(new String[] {"2",m_appSettings.getAppSetting("SettingURL")+"AppStudentLogin/?",hshMap.toString()});
		} 
		catch (Exception ex) 
		{
			// If hashing or encoding fails, only the trace is printed and no request is sent.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends the OTP check (case 20) with the user and partner ids chosen from the user list, plus
	 * the OTP and request id read from the form. The request id field may be hidden but still
	 * holds the id set by case 18.
	 */
	public void ValidateUserAndOTP() 
	{
		if (NetWorkStatus.getNetWorkStatus()) 
		{
			m_strOTP = m_et_Password.getText().toString();
			m_strRequestId = m_et_RequestId.getText().toString();
			HashMap<String, String> hshMap = new HashMap<String, String>();
			hshMap.put("userid", m_strUserID);
			hshMap.put("PartnerId", m_strPartnerID);
			hshMap.put("RequestId", m_strRequestId);
			hshMap.put("OTPPassWord", m_strOTP);
			m_strURL = m_appSettings.getAppSetting("SettingURL")+"SAdminValidateOTP/?";
			setupTask(new String[] {"20",m_strURL.trim(),hshMap.toString()});
		}
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back shows the logout confirmation instead, and returning true consumes the key so the
		// activity is not closed directly.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_alert.LogoutAlert(getString(R.string.common_alert_quit), 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Intent extras are not read again on restart, so the pending message and the module are
	 * reloaded from settings; m_appSettings is recreated if it is missing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (m_appSettings == null) 
			m_appSettings = new AppSettings(SingleLogin.this);
		m_strMessage = m_appSettings.getAppSetting("MESSAGE");
		m_nModule = m_appSettings.getModule("MODULE");
	}
	
	
	/**
	 * Only a positive label equal to the localized yes clears IS_LOGIN and closes the screen. A
	 * negative label equal to the localized no cancels the dialog; otherwise the button's default
	 * dismissal applies.
	 */
	public void exitAlert(String strMsg,final String positive,final String negative)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SingleLogin.this, R.style.LightThemeSelector));
    	builder.setMessage(strMsg);
    	builder.setCancelable(false);
    	builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	if (positive.equalsIgnoreCase(m_strResYes)) 
		    	{
		    		m_appSettings.setAppSetting("IS_LOGIN", "false");
		    		SingleLogin.this.finish();
		    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		    	}
		    }
		});
    	builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (negative.equalsIgnoreCase(m_strResNo)) 
				{
					dialog.cancel();
				}	
			}
		});
    	builder.create();
		builder.show();
	}
	
	/**
	 * Mode 1 needs a non-empty number and any other mode needs a non-empty OTP; whitespace counts
	 * as content. It also copies the number, the user-type text and the OTP into fields as a side
	 * effect.
	 */
	public boolean ValidateInput(int nMode)
	{
		m_strMobileNo = m_et_Username.getText().toString();
		m_strUserMode = m_AutoTextUserType.getText().toString();
		m_strOTP = m_et_Password.getText().toString();
		if(nMode == 1)
		{
			if (!m_strMobileNo.equalsIgnoreCase("")) 
			{
				return true;
			}
		}
		else
		{
			if(!m_strOTP.equalsIgnoreCase(""))
				return true;
		}
		return false;
	}
	
	/**
	 * Called from the layout. Request code 1 lets onActivityResult refill the number after the
	 * reset.
	 */
	public void ForgotPassword(View v)
	{
		Intent forgot = new Intent(SingleLogin.this,ForgotPass.class);
		startActivityForResult(forgot, 1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	/**
	 * Marks the app as not registered and opens Register. The stored organizations are passed only
	 * when there are some, and then this screen finishes.
	 */
	public void SignInAnotherAccount(View v)
	{
		m_hshItems = m_dbHandler.getOrganizations();
		Intent register = new Intent(SingleLogin.this,Register.class);
		m_appSettings.setAppSetting("REGISTERED", "false");
		if (m_hshItems != null && m_hshItems.size() > 0) 
		{
			register.putExtra("LIST", m_hshItems);
		}
		register.putExtra("LoginAnotherAcount", "Yes");
		startActivity(register);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	MyProgressDialog mProgressDialog;
	/**
	 * Progress dialog that shows the loading_dialog layout.
	 */
	public class MyProgressDialog extends AlertDialog 
	{
		protected MyProgressDialog(Context context) 
		{
			super(context);
		}
		@Override
		public void show() 
		{
			super.show();
			// Set after super.show() so it replaces the layout the AlertDialog installs when it is
			// first shown.
			setContentView(R.layout.loading_dialog);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the next instance across a configuration change; onCreate
		// picks it up with handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * The array is [case code, endpoint URL, parameter text]. The codes used here are 2, 5, 10,
	 * 15, 18 and 20, each with its own branch in onTaskComplete. The previous task is reset before
	 * the new one is set up.
	 */
	public void setupTask(String[] strArrParms){
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),strArrParms);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Dispatches each reply on the task's case code and usually starts the next request. The chain
	 * is users (5), academic year (10), OTP generation (18), then OTP validation (20) after the
	 * user submits; a session id (15) leads to the password login (2).
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		if (task.isCancelled()) 
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try 
			{
				int nCase = ((KYCTask) task).m_nCase;
				// The task has already finished, so get() returns at once.
				// convertStandardJSONString normalises the text before any check.
				String strResponse = task.get().toString();
				strResponse = m_appSettings.convertStandardJSONString(strResponse);
				// An empty reply is treated like no connection, and the same offline check as the
				// login click runs.
				if(strResponse == null || strResponse.equalsIgnoreCase(""))
				{
					String strMobile = m_appSettings.getAppSetting("MOBILE_NO");
					m_strMobileNo = m_et_Username.getText().toString();
					if (strMobile.equalsIgnoreCase(m_strMobileNo)) 
					{
						m_appSettings.setAppSetting("connectmode", "offline");
						OfflineLoginAlert(getString(R.string.common_alert_eLogintitle),getString(R.string.alert_eLoginOfflineLogin),getString(R.string.txt_upgrade_cancel),getString(R.string.btn_login));
					}
					else
					{
						m_alert.ShowToast(getString(R.string.toast_offlineerror));
					}
				}
				else
				{
					
					if (m_appSettings.isJSONValid(strResponse)) 
					{
						JSONObject jsonOb = new JSONObject(strResponse);
						if(nCase == 2)
						{
							// Only the first row of Table1 is read; a missing table or row throws
							// and ends in the outer catch.
							JSONArray Jarray = jsonOb.getJSONArray("Table1");
							JSONObject jb= Jarray.getJSONObject(0);
							if (jb.has("status")) 
							{
								String strstatus = jb.getString("status");
								// Order matters here. The first-login text is tested first, then
								// an exact "true", and only then any other status containing
								// "true". An exact "true" therefore opens ForgotPass instead of
								// logging in.
								if(strstatus.equalsIgnoreCase("true : This is First Login.")||strstatus.contains("true : This is First Login"))
								{
									m_strJessionId="";
									// A first login goes through OTP validation with the session
									// id cleared.
									ValidateUserAndOTP();
								}
								else if (jb.getString("status").equalsIgnoreCase("true"))
								{
									Intent forgot = new Intent(SingleLogin.this,ForgotPass.class);
									startActivityForResult(forgot, 1);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								}
								else if(strstatus.contains("true"))
								{
									m_appSettings.setAppSetting("connectmode", "online");
									if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) 
									{
										m_appSettings.setAppSetting("MESSAGE", m_strMessage);
									}
									// status format: <status>::<module>::<user type>::<app version>::<force update>[::<extra>]
									String strArr[] = strstatus.split("::");
									// Example: "true::3::STUDENT::2.1::No" gives module 3, user
									// type STUDENT, version 2.1 and force update No. With fewer
									// than five parts nothing is stored and the login does not
									// proceed.
									if (strArr != null && strArr.length >= 5) 
									{ 
										m_nModule = Integer.parseInt(strArr[1]);
										m_appSettings.setAppSetting("MODULE", ""+m_nModule);
										m_strUserType = strArr[2];
										// parseInt and parseFloat throw on non-numeric parts,
										// which ends handling in the outer catch before anything
										// later is saved.
										nAppVersion = Float.parseFloat(strArr[3]);
										m_strIsForceUpdate = strArr[4];
										m_appSettings.setAppSetting("USER_TYPE", m_strUserType);
										// A partner user always gets module 11, overriding the
										// module part, and a sixth part is stored as ismainbranch.
										if(m_strUserType.equalsIgnoreCase("USER_PARTNER"))
										{
											m_nModule = 11;
											m_appSettings.setAppSetting("MODULE", "11");
											if (strArr.length > 5)
												m_appSettings.setAppSetting("ismainbranch", strArr[5]);
										}
										m_appSettings.setAppSetting("APP_VERSION", String.valueOf(nAppVersion));
										m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);
										// With exactly six parts, the sixth is also stored under
										// the user id followed by _MODULES.
										if (strArr.length == 6) 
										{
											m_appSettings.setAppSetting(m_strUserID+"_MODULES", strArr[5]);
										}
										ProceedLogin();
									}
								}
								else 
								{
									m_strJessionId="";
									m_alert.showAlert("Failed", strstatus);
								}
							}
							else 
							{
								m_strJessionId="";
								// A row without status is reported as a wrong username or
								// password.
								m_alert.showAlert("Failed", "Oops! Please enter a valid username and password");
							}
						}
						else if(nCase == 5)
						{
							// Rebuilds the user list from Table, keeping only rows whose Partnerid
							// is listed in m_LstPartners. Every column of a kept row is copied as
							// a string.
							m_hshUsersList = new HashMap<String, HashMap<String, String>>();
							m_lstUsers = new ArrayList<String>();
							JSONArray Jarray = jsonOb.getJSONArray("Table");
							for (int i = 0; i < Jarray.length(); i++)
							{
								JSONObject jb= Jarray.getJSONObject(i);
								String ID = jb.getString("Partnerid");
								if(m_LstPartners.contains(ID))
								{
									m_hshMap = new HashMap<String, String>();
									Iterator keys = jb.keys();
									while( keys.hasNext() ){
									    String key=(String)keys.next();
								        String value = jb.getString(key);
								        m_hshMap.put(key, value);
									}
									// After the loop m_strSelectedUser names the last kept row,
									// which is the row used when exactly one user remains.
									m_strSelectedUser = jb.getString("Name");
									m_lstUsers.add(jb.getString("Name"));
									m_hshUsersList.put(jb.getString("Name"), m_hshMap);
								}
							} 
							// Several users show the picker and wait for a choice, none shows an
							// alert, and exactly one continues on its own.
							if (m_lstUsers.size() > 1) 
							{
								m_strSelectedUser = "";
								loadUsers();
							}
							else if(m_lstUsers.size() == 0)
								m_alert.showAlert("", "No Users Exist with this number");
							else if(m_lstUsers.size() == 1)
							{
								m_hshMap = m_hshUsersList.get(m_strSelectedUser);
								if (m_hshMap != null) 
								{
									m_strUserID = m_hshMap.get("UserID");
									m_strPartnerID = m_hshMap.get("Partnerid");
									m_strPartnerName = m_hshMap.get("PartnerName");
									m_appSettings.setAppSetting("PartnerID", m_strPartnerID);
									m_appSettings.setAppSetting("USERNAME", m_strUserID);
									m_appSettings.setAppSetting("PartnerUserId", m_hshMap.get("PartnerUserId"));
									m_appSettings.setAppSetting("shortname", m_hshMap.get("shortname"));
									try 
									{
										String strImgURL = m_hshMap.get("WebSiteHeaderLogo");
										
										imageLoader = new ImageLoader(SingleLogin.this);
										imageLoader.clearCache();
										m_iv_SchoolImg.setBackgroundResource(0);
										imageLoader.DisplayImage(strImgURL, m_iv_SchoolImg, R.drawable.app_logo);
									}
									catch (Exception e) {}
									
									// Offline, nothing further happens. Online with an empty
									// partner id, the network toast is shown.
									if (NetWorkStatus.getNetWorkStatus()) 
									{
										if (m_strPartnerID != null && !m_strPartnerID.equalsIgnoreCase("")) 
										{
											GetAcadamicYearID();
										}
										else
										{
											m_alert.ShowToast(getString(R.string.netwrk_alert));
										}
									}
								}
							}
						}
						else if(nCase == 10)
						{
							// Only the first academic year row is used. Its dates and REGISTERED
							// are saved before the OTP is requested.
							JSONArray Jarray = jsonOb.getJSONArray("Table");
							JSONObject jb= Jarray.getJSONObject(0);
							m_strAcadamicId = jb.getString("AcademicYearID");
							m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
							m_appSettings.setAppSetting("FromDate", jb.getString("FromDate"));
							m_appSettings.setAppSetting("ToDate", jb.getString("ToDate"));
							m_appSettings.setAppSetting("REGISTERED", "true");
							GenerateOTP();
						}
						else if(nCase == 15)
						{
							JSONArray Jarray = jsonOb.getJSONArray("Table1");
							JSONObject jb= Jarray.getJSONObject(0);
							// A missing JsessionId throws and stops the login; otherwise the id
							// goes straight into the hash in LoginTask.
							m_strJessionId = jb.getString("JsessionId");
							LoginTask();
						}
						else if(nCase ==18)
						{
							JSONArray Jarray = jsonOb.getJSONArray("Table1");
							JSONObject jb= Jarray.getJSONObject(0);
							String strstatus = jb.getString("status");
							// RequestId is read before status, so a reply without it throws here.
							m_strRequestId = jb.getString("RequestId");
							if (strstatus != null && !strstatus.equalsIgnoreCase("")) 
							{
								if (strstatus.equalsIgnoreCase("success")) 
								{
									// Switching the tag to "2" turns the next button press into
									// OTP validation.
									m_btn_Login.setTag("2");
									m_btn_Login.setText(getString(R.string.txt_validate));
									m_et_Password.setVisibility(View.VISIBLE);
									// A request id from the server hides its field; without one,
									// the user has to type it.
									if(m_strRequestId != null && !m_strRequestId.equalsIgnoreCase(""))
									{
										m_et_RequestId.setText(m_strRequestId);
										m_et_RequestId.setVisibility(View.GONE);
									}
									else
										m_et_RequestId.setVisibility(View.VISIBLE);
									m_alert.ShowToast(getString(R.string.txt_otp_msg));
								}
								else
								{
									m_alert.showAlert(getString(R.string.txt_alert), strstatus);
								}
							}
							else
							{
								m_alert.showAlert(getString(R.string.txt_alert), getString(R.string.txt_server_problem));
							}
						}
						else if(nCase == 20)
						{
							JSONArray Jarray = jsonOb.getJSONArray("Table1");
							JSONObject jb= Jarray.getJSONObject(0);
							if (jb.has("status")) 
							{
								String strstatus = jb.getString("status");
								// Success is recognised by the substring "Sucess" exactly as
								// written; any other status is shown as a failure.
								if (strstatus.contains("Sucess")) 
								{
									m_appSettings.setAppSetting("connectmode", "online");
									if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) 
									{
										m_appSettings.setAppSetting("MESSAGE", m_strMessage);
									}
									String strArr[] = strstatus.split("::");
									// Example: "Sucess::1::DRIVER" gives module 1 and user type
									// DRIVER, which ProceedLogin sends to TransportDriver. Missing
									// version and force-update parts keep their earlier values.
									if (strArr != null && strArr.length >= 3)
									{ 
										m_nModule = Integer.parseInt(strArr[1]);
										m_appSettings.setAppSetting("MODULE", ""+m_nModule);
										m_appSettings.setAppSetting("IS_LOGIN", "true");
										m_strUserType = strArr[2];
										if (strArr.length > 3)
											nAppVersion = Float.parseFloat(strArr[3]);
										if (strArr.length > 4)
											m_strIsForceUpdate = strArr[4];
										m_appSettings.setAppSetting("USER_TYPE", m_strUserType);
										if(m_strUserType.equalsIgnoreCase("USER_PARTNER"))
										{
											m_nModule = 11;
											m_appSettings.setAppSetting("MODULE", "11");
											if (strArr.length > 5)
												m_appSettings.setAppSetting("ismainbranch", strArr[5]);
										}
										m_appSettings.setAppSetting("APP_VERSION", String.valueOf(nAppVersion));
										m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);
										ProceedLogin();
									}
								}
								else 
								{
									m_strJessionId="";
									m_alert.showAlert("Failed", strstatus);
								}
							}
							else 
							{
								m_strJessionId="";
								m_alert.showAlert("Failed", getString(R.string.txt_enter_valid));
							}
						}
					}
					else
					{
						// Non-JSON replies are shown as text, except for the session-id request.
						if(nCase!=15)
							m_alert.showAlert("Alert", strResponse);
					}
				}
			} 
			catch (Exception e)
			{
				// Any JSON, parse or index error ends the handling here. Only the trace is
				// printed, and the screen stays as it was.
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * A custom dialog that can't be cancelled. The positive choice continues with the module and
	 * message already held in fields; the negative choice closes this screen.
	 */
	public void OfflineLoginAlert(String strTitle,String strMsg,String Negativebtn,String Positivebtn)
	{
		m_UpdateDialog = new Dialog(SingleLogin.this, R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptView = inflater.inflate(R.layout.update_alert, null, false);
		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(promptView);
		m_UpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
		TextView tv_title = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_title);
		tv_title.setText(strTitle);
		tv_title.setTypeface(m_TypeFace);
		TextView tv_msg = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_msg);
		tv_msg.setText(strMsg);
		tv_msg.setTypeface(m_TypeFace);
		TextView m_tv_Positive = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_yes);
		m_tv_Positive.setText(Positivebtn);
		m_tv_Positive.setTypeface(m_TypeFace);
		m_tv_Positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				ProceedLogin();
			}
		});
		TextView m_tv_Negative = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_no);
		m_tv_Negative.setText(Negativebtn);
		m_tv_Negative.setTypeface(m_TypeFace);
		m_tv_Negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				SingleLogin.this.finish();
	    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		m_UpdateDialog.show();
	}
	
	/**
	 * Chooses the next screen. A pending message opens Messages only for module 0. Module 1 opens
	 * TransportDriver for user type DRIVER and Dashboard otherwise, and every other module opens
	 * Dashboard, binding the messenger service first for the two listed partner IDs when online.
	 */
	public void ProceedLogin()
	{
		Intent i = null;
		// A message with a non-zero module leaves i null, so no screen starts and IS_LOGIN is not
		// written here.
		if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) 
		{
			if (m_nModule == 0) 
			{
				i = new Intent(SingleLogin.this,Messages.class);
				i.putExtra("MESSAGE", m_strMessage);
			}
		}
		else
		{
			if (m_nModule == 1)
			{
				m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
				if (m_strUserType != null && m_strUserType.equalsIgnoreCase("USER_ADMIN")) 
				{
					i = new Intent(SingleLogin.this,Dashboard.class);
				}
				else if (m_strUserType != null && m_strUserType.equalsIgnoreCase("DRIVER")) 
				{
					i = new Intent(SingleLogin.this,TransportDriver.class);
				}
				else
				{
					i = new Intent(SingleLogin.this,Dashboard.class);
				}
			}
			else
			{
				String strID = m_appSettings.getAppSetting("PartnerID");
				if (strID.equalsIgnoreCase("39") || strID.equalsIgnoreCase("2191")) 
				{
					if (NetWorkStatus.getNetWorkStatus()) 
					{
						// Created before doBindService because onServiceConnected hands the
						// service messenger to it.
						Service_Messenger = new ServiceHandler();
						doBindService();
					}
					i = new Intent(SingleLogin.this,Dashboard.class);
				}
				else
				{
					i = new Intent(SingleLogin.this, Dashboard.class);
				}
			}
		}
		// Set before the null check, so it also marks routes that start no screen.
		m_bLogin = true;
		if (i != null) 
		{
			m_appSettings.setAppSetting("IS_LOGIN", "true");
			i.putExtra("MODULE", m_nModule);
			startActivity(i);
			this.finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	/**
	 * The positive choice opens the store page in a new task and closes this screen. The negative
	 * choice re-reads FORCE_UPDATE and continues only when it is not "Yes"; otherwise it stays on
	 * the form with the session id cleared.
	 */
	public void UpdateAlert(String strTitle,String strMsg,String Negativebtn,String Positivebtn)
	{
		m_UpdateDialog = new Dialog(SingleLogin.this, R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptView = inflater.inflate(R.layout.update_alert, null, false);
		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(promptView);
		m_UpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
		TextView tv_title = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_title);
		tv_title.setText(strTitle);
		tv_title.setTypeface(m_TypeFace);
		TextView tv_msg = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_msg);
		tv_msg.setText(strMsg);
		tv_msg.setTypeface(m_TypeFace);
		TextView m_tv_Positive = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_yes);
		m_tv_Positive.setText(Positivebtn);
		m_tv_Positive.setTypeface(m_TypeFace);
		m_tv_Positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotec.unicampus.accordo"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		        finish();
		        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		TextView m_tv_Negative = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_no);
		m_tv_Negative.setText(Negativebtn);
		m_tv_Negative.setTypeface(m_TypeFace);
		m_tv_Negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				if (m_appSettings != null) 
				{
					m_strIsForceUpdate = m_appSettings.getAppSetting("FORCE_UPDATE");
				}
				if (!m_strIsForceUpdate.equalsIgnoreCase("Yes")) 
				{
					ProceedLogin();
				}
				else
				{
					m_strJessionId = "";
				}
			}
		});
		m_UpdateDialog.show();
	}
    
	/**
	 * Returns the Base64 text of the SHA-256 digest of the string's bytes in the platform default
	 * charset, which is UTF-8 on Android. Base64.DEFAULT ends the 44-character result with a
	 * newline, which callers trim.
	 */
	public static String SHA256(String textToHash) throws NoSuchAlgorithmException
	{
	    
	    MessageDigest digest = MessageDigest.getInstance("SHA-256");
	    digest.update(textToHash.getBytes());
	    byte[] bytes = digest.digest();
	    String base64String = Base64.encodeToString(bytes, Base64.DEFAULT);
	    return base64String;
	}
	
    AsyncTask<Void, Void, Void> mRegisterTask;

	/** GCM CODE **/
    public boolean IsRegisterGCM()
	{
		// Both GCM readers use the private RegisterGCM preferences written by storeRegistrationId;
		// the defaults are false and an empty id.
		SharedPreferences prefs = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE);
		return prefs.getBoolean("IS_REGISTER", false);
	}
	
	public String GetGCMRegisterId()
	{
		SharedPreferences prefs = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE);
		return prefs.getString("REG_ID", "");
	}
	
	public void RegisterGCM()
	{
		// Without a network only an alert is shown, and no registration is attempted.
		if (NetWorkStatus.getNetWorkStatus()) 
		{
			new GcmRegistration().initial(this);
		}
		else
		{	
			m_alert.showAlert("Alert", getString(R.string.netwrk_alert));
		}
	}
	
	//GCM Shared
	SharedPreferences gcmPrefs;
	/**
	 * commit() writes synchronously, so the id is stored before GetUsers starts the lookup.
	 * IS_REGISTER in the app settings is set to "true" whatever bFlag is.
	 */
	public void storeRegistrationId(String strRegId, boolean bFlag) 
	{
		
		gcmPrefs = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gcmPrefs.edit();
		editor.putString("REG_ID", strRegId);
		editor.putBoolean("IS_REGISTER", bFlag);
		editor.commit();
		m_appSettings.setAppSetting("IS_REGISTER", "true");
		// Offline, the chain stops here and the user has to press login again.
		if (NetWorkStatus.getNetWorkStatus()) 
		{
			GetUsers();
		}
	}
	
	/**
	 * On a push broadcast it wakes the device briefly by acquiring and then releasing the wake
	 * lock.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
	        new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            intent.getExtras().getString("message");
	            // Waking up mobile if it is sleeping
				WakeLocker.acquire(getApplicationContext());
				// Releasing wake lock
				WakeLocker.release();
	        }
	};
	
	/**
	 * Shows the progress dialog, resolves the registration id on a background thread, and then,
	 * back on the UI thread, continues with the user lookup or the offline check.
	 */
	public class GCMPushNotifyTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute() 
		{
			// The check keeps a second show() off a dialog that is already visible.
			if (!mProgressDialog.isShowing()) 
			{
				mProgressDialog.show();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			m_strGCMRegId = GetGCMRegisterId();
			m_strGCMRegId = "GCM_REGISTRATION_ID";
			if (!m_strGCMRegId.equalsIgnoreCase(""))
		    	return true;
			else
				RegisterGCM();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// Dismissed before any dialog that follows can appear over it.
			if (mProgressDialog.isShowing()) 
			{
				mProgressDialog.dismiss();
			}
			System.out.println("GCM Reg Id : " + m_strGCMRegId);
			// The boolean result is not consulted here; the network state alone decides the next
			// step.
			if (NetWorkStatus.getNetWorkStatus()) 
			{
				GetUsers();
			}
			else
			{
				String strMobile = m_appSettings.getAppSetting("MOBILE_NO");
				m_strMobileNo = m_et_Username.getText().toString();
				if (strMobile.equalsIgnoreCase(m_strMobileNo)) 
				{
					m_appSettings.setAppSetting("connectmode", "offline");
					OfflineLoginAlert(getString(R.string.common_alert_eLogintitle),getString(R.string.alert_eLoginOfflineLogin),getString(R.string.txt_upgrade_cancel),getString(R.string.btn_login));
				}
				else
				{
					m_alert.ShowToast(getString(R.string.toast_offlineerror));
				}
			}
		}
	}
	
	/**
	 * Handles messages from the messenger service on the thread that created it. What 3 carries a
	 * name shown in a toast, and other codes go to the default handler.
	 */
	class IncomingHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what == 3: the service reports an uploaded item
			if (msg.what != 3) 
			{
				super.handleMessage(msg);
			}
			else
			{
				try 
				{
					String strData = (String) msg.obj;
					// An obj that is not a String throws ClassCastException, which is caught
					// below.
					Toast.makeText(getApplicationContext(), strData + " has uploaded ", Toast.LENGTH_LONG).show();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Passed as replyTo so that the service can reach IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	private final ServiceConnection mConnection = new ServiceConnection() 
	{
		
		@Override
		public void onServiceConnected(ComponentName component, IBinder binder)
		{
			mService = new Messenger(binder);
			// Service_Messenger has to be created before binding, or this line throws.
			Service_Messenger.putHandler(mService);
			try {
				// what 1: register this client with the service
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}
	};
	
	/**
	 * Starts the service first so it keeps running after an unbind, then binds only when
	 * startService found the component. mIsBound records a successful bind.
	 */
	void doBindService()
	{
		if(StartServiceRe())
		if(bindService(new Intent(getApplicationContext(),MessengerService.class), mConnection,Context.BIND_AUTO_CREATE))
		{
			mIsBound = true;
		}
		else
		{
			return;
		}
	}
	
	/**
	 * Tells the service to drop this client (what 2) before unbinding. mIsBound turns repeated
	 * calls into no-ops.
	 */
	void doUnbindService()
	{
		if (mIsBound)
		{
			if (mService != null)
			{
				try
				{
					// what 2: unregister this client from the service
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} 
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	/**
	 * True when startService resolved the component, whether it was just created or already
	 * running.
	 */
	boolean StartServiceRe()
	{
		Intent mIntent = new Intent(this, MessengerService.class);
		return startService(mIntent) != null;
	}
	
	/**
	 * Returns true only when a running instance was stopped.
	 */
	boolean StopServiceRe()
	{
		Intent mIntent = new Intent(this, MessengerService.class);
		return stopService(mIntent);
	}
}
