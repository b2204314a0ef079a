/*
 * Runs the password-change screen and its side-drawer navigation menu. Submit first checks that
 * the new and confirm fields match and that the network is up, then asks the server for a session
 * id (task case 15). onTaskComplete stores that id and calls changePassword, which sends hashes of
 * the old and new passwords, each also bound to the session id (case 18). The second reply either
 * saves the new password and closes the screen, or shows the server's message. The steps share
 * state through fields: the password strings set by listeners and the click handler, and
 * m_strJsessionId, which is set between the two requests.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends Activity implements ITaskCompleteListener
{
	AppSettings m_appSettings;
	Button m_btn_Submit;
	EditText m_et_OldPassword,m_et_NewPassword,m_et_ConfirmPassword;
	/**
	 * Set by the confirm field's text watcher while typing, then recomputed with an exact
	 * comparison when Submit is clicked.
	 */
	boolean m_bIsPwdMatched=false;	
	/**
	 * Updated from the fields at several points: on touch of the next field, on text change, and
	 * on Submit. Each handler reads whatever value was last copied in.
	 */
	String m_str_OldPassword="",m_str_NewPassword="",m_str_ConfirmPassword="";
	private DrawerGarment mDrawerGarment;
	Typeface m_TypeFace;
	List<String> m_LstUserModules;
	//AsyncTaskManager
	AsyncTaskManager mAsyncTaskManager=null;
	AlertClass m_alert;
	/**
	 * Intermediate Base64 SHA-256 values built in changePassword. m_strJsessionId comes from the
	 * case-15 reply and is hashed into both session-bound values.
	 */
	String m_strSecPwd="",m_strOldSecPwd="",m_strNewSecPwd="",m_strJsessionId="",m_strOlValSesWithSecPwd="",m_strNewValSesWithSecPwd="";
	private String m_strUserName;
	private String m_strPartnerID;
	private String m_strAcademicYearID;
	String m_strURL;
	/**
	 * The most recent request task; onTaskComplete reads its m_nCase to tell the session-id reply
	 * from the change-password reply.
	 */
	KYCTask m_task;

	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {    
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		initialize();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Stays false for every key but back, and also for back while the drawer is open, where
		// back only closes the drawer.
		boolean isKeyDownCompleted = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mDrawerGarment!=null && mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();
			}else
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				isKeyDownCompleted = super.onKeyDown(keyCode, event);
			}
		}
		return isKeyDownCompleted;
	}

	@Override
	protected void onStop()
	{
		// Closing the drawer on stop means the screen is not shown with the menu still open when
		// the user returns.
		if(mDrawerGarment!=null && mDrawerGarment.isDrawerOpened())
		{
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	public void initialize()
	{
		m_alert=new AlertClass(this);
		mAsyncTaskManager=new AsyncTaskManager(this, this);
		// Reattaches a request kept alive across a configuration change by
		// onRetainNonConfigurationInstance, so its result still reaches onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_appSettings=new AppSettings(ChangePassword.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		//get Partnerid
		m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
		//get AcadamicYearID
		m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(getString(R.string.txt_change_pass).toUpperCase());
		m_btn_Submit=(Button)findViewById(R.id.button1);
		// Stays disabled until afterTextChanged finds the confirm text equal to the new password.
		m_btn_Submit.setEnabled(false);
		m_et_OldPassword=(EditText) findViewById(R.id.et_oldpass);
		//create drawer object
		mDrawerGarment = new DrawerGarment(ChangePassword.this, R.layout.menuslide);
		
		//if rememberme is true, disable old password
		if(m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true"))
		{
			// With the remember setting on, the stored password fills the old-password field and
			// the field is locked. Submit then sends that stored value.
			m_str_OldPassword=m_appSettings.getAppSetting("PASSWORD");
			m_et_OldPassword.setText(m_str_OldPassword);
			m_et_OldPassword.setEnabled(false);
		}
		
		m_et_NewPassword=(EditText) findViewById(R.id.et_newpass);
		// The new-password field cannot take focus by touch until the old-password field is
		// non-empty. Returning false lets the touch continue to normal handling, so focus arrives
		// on the same tap once it is allowed.
		m_et_NewPassword.setFocusableInTouchMode(false);
		m_et_NewPassword.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				m_str_OldPassword=m_et_OldPassword.getText().toString();
				if (!m_str_OldPassword.equalsIgnoreCase("")) 
				{
					m_et_NewPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		
		m_et_ConfirmPassword=(EditText)findViewById(R.id.et_confirmpass);
		m_et_ConfirmPassword.setFocusableInTouchMode(false);
		
		m_et_ConfirmPassword.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				// m_str_NewPassword is copied here, when the confirm field is touched. The text
				// watcher below compares against this copy, not the live field.
				m_str_NewPassword=m_et_NewPassword.getText().toString();
				if (!m_str_NewPassword.equalsIgnoreCase("")) 
				{
					m_et_ConfirmPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		
		m_et_ConfirmPassword.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				m_str_ConfirmPassword=m_et_ConfirmPassword.getText().toString();
				// Uses contains, so a partly typed confirmation counts as matching. For example,
				// with new "abc123", typing "abc" shows no toast, while "abd" shows the mismatch
				// toast.
				if(m_str_NewPassword.contains(m_str_ConfirmPassword))
				{
					m_bIsPwdMatched=true;
				}
				else
				{	
					m_bIsPwdMatched=false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
			}	
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0)
			{
				// Enables Submit only when the full strings are equal, ignoring case. The click
				// handler then repeats the check case-sensitively.
				if(m_str_NewPassword.equalsIgnoreCase(m_str_ConfirmPassword))
				{
					m_btn_Submit.setEnabled(true);
				}
				else
				{
					m_btn_Submit.setEnabled(false);
				}
			}
		});
		
		m_btn_Submit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				m_str_OldPassword=m_et_OldPassword.getText().toString();
				m_str_NewPassword=m_et_NewPassword.getText().toString();
				// This exact, case-sensitive comparison is the final gate. If it fails, the click
				// does nothing and shows no message.
				m_bIsPwdMatched=m_str_NewPassword.equals(m_et_ConfirmPassword.getText().toString());
				if(m_bIsPwdMatched==true)
				{
					if(NetWorkStatus.getNetWorkStatus())
					{
						//get jsessionid
						GetJsessionID();
					}
					else
					{	
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}
		});
		
		ListView lst = (ListView) findViewById(R.id.list1);
		// The module value chooses which menu branch runs below; the same list of user modules is
		// filtered differently per branch.
		int P_nModule=m_appSettings.getModule("MODULE");
		List<String> listName = new ArrayList<String>();
		List<Integer> listImg = new ArrayList<Integer>();
		m_LstUserModules=new ArrayList<String>();
		//get user modules
		getUserModules();
		// count goes to ClickItemListener: 9 for module 0, 2 for the other branches and when no
		// branch runs.
		int count=9;
		if(m_LstUserModules!=null)
		{
			if(P_nModule==0)
			{
				if (m_LstUserModules.contains("Alerts")) 
				{
					listName.add(getString(R.string.txt_dash_al));
					listImg.add(R.drawable.alerts_ic);
				}

				if (m_LstUserModules.contains("Home Work")) 
				{					
					listName.add(getString(R.string.txt_dash_hw));
					listImg.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) 
				{					
					listName.add(getString(R.string.txt_dash_fd));
					listImg.add(R.drawable.fee_ic);	
				}
				if (m_LstUserModules.contains("Events")) 
				{					
					listName.add(getString(R.string.txt_dash_ev));	
					listImg.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) 
				{
					listName.add(getString(R.string.txt_dash_at));
					listImg.add(R.drawable.attendance_ic);
				}
				
				if (m_LstUserModules.contains("Time Table")) 
				{
					listName.add(getString(R.string.txt_dash_tt));
					listImg.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) 
				{
					listName.add(getString(R.string.txt_dash_ex));
					listImg.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) 
				{
					listName.add(getString(R.string.txt_dash_fb));
					listImg.add(R.drawable.feedback_ic);
				}
				// My-account and logout entries are added regardless of which user modules exist,
				// so this menu always has at least two items.
				listName.add(getString(R.string.txt_dash_ma));
				listImg.add(R.drawable.my_account_ic);
				listName.add(getString(R.string.txt_dash_lg));
				listImg.add(R.drawable.logout_ic);	
				count=9;
			}
			else
				if(P_nModule==6)
			{			
				if (m_LstUserModules.contains("Events")) 
				{					
					listName.add(getString(R.string.txt_dash_ev));
					listImg.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) 
				{					
					listName.add(getString(R.string.txt_dash_sat));
					listImg.add(R.drawable.attendance_ic);
				}
				
				listName.add(getString(R.string.txt_dash_ma));
				listImg.add(R.drawable.my_account_ic);	
				listName.add(getString(R.string.txt_dash_lg));
				listImg.add(R.drawable.logout_ic);	
				count=2;
			}
		   else
		   {
				if (m_LstUserModules.contains("Events")) 
				{					
					listName.add(getString(R.string.txt_dash_ev));
					listImg.add(R.drawable.events_ic);
				}
				
				if (m_LstUserModules.contains("Fee Management"))
				{					
					listName.add(getString(R.string.txt_dash_fm));
					listImg.add(R.drawable.fee_ic);	
				}
				// This last branch adds no my-account entry, so logout may be the only item.
				listName.add(getString(R.string.txt_dash_lg));
				listImg.add(R.drawable.logout_ic);	
				count=2;
		     }
		}

		// The adapter pairs listName and listImg by index, so every name must be added together
		// with its icon, in the same order.
		ImageAndTextAdapter adapter = new ImageAndTextAdapter(ChangePassword.this, R.layout.custom_listview, listName, listImg);
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(new ClickItemListener(ChangePassword.this, false, mDrawerGarment,count,"Change Password"));
		
		ViewGroup v = (ViewGroup)findViewById(R.id.tabBar);
		ViewGroup newView = (ViewGroup)v.findViewById(R.id.header);
		ImageView menu=(ImageView) newView.findViewById(R.id.menu);
		TextView options=(TextView)findViewById(R.id.options);
		
		// One font asset is loaded once and applied to the title, the options label and the tab
		// text.
		m_TypeFace=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		options.setTypeface(m_TypeFace);
		title.setTypeface(m_TypeFace);
		TextView m_txt_tab=(TextView)findViewById(R.id.textView1);
		m_txt_tab.setTypeface(m_TypeFace);
		ImageView man_home=(ImageView)findViewById(R.id.home);
		
		//Back button action
		man_home.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		
		menu.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				mDrawerGarment.openDrawer();
			}
		});
	}
	
	/**
	 * finding the user modules
	 * */
	public void getUserModules()
	
	{
		// Clearing first lets repeated calls rebuild the list instead of appending duplicates.
		if(m_LstUserModules!=null)
		{
			m_LstUserModules.clear();
		}
		// The modules are stored per user under the user name plus "_MODULES".
		String P_strUserModules=m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(P_strUserModules!=null && !P_strUserModules.equalsIgnoreCase(""))
		{
			if(P_strUserModules.contains(":"))
			{
				// Splits a colon-separated list and trims each name. For example, "Alerts: Events"
				// gives ["Alerts", "Events"]. A value without a colon is added as one untrimmed
				// entry.
				String[] strUserModules=P_strUserModules.trim().split(":");
				if(strUserModules!=null && strUserModules.length>0)
				{
					for(int index=0;index< strUserModules.length;index++)
					{
						m_LstUserModules.add(strUserModules[index].trim());
					}
				}
			}
			else
			{
				m_LstUserModules.add(P_strUserModules);
			}
		}
	}
	
	@Override 
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the running task to the framework across a configuration change; initialize picks
		// it up again.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] data)
	{
		// The previous task is reset before the new one is set up. data holds the case code, the
		// URL and the post body, in that order.
		mAsyncTaskManager.resetTask();
		m_task=new KYCTask(getResources(),data);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	
	private void GetJsessionID()
	{
		Map<String, String> hmData = new HashMap<String, String>();
		hmData.put("PartnerID", m_strPartnerID);
		hmData.put("UserId", m_strUserName);
		hmData.put("acdemicId", m_strAcademicYearID);
		
		String P_strJsessionID = m_appSettings.getAppSetting("SettingURL") + "IntiateLogin/?";
		// The body is the map's toString form, {key=value, ...}. A HashMap gives no fixed key
		// order.
		String P_strPostData = hmData.toString();
		
		// Case 15 marks this as the session-id request in onTaskComplete.
		setupTask(new String[]{"15", P_strJsessionID,P_strPostData});
	}

	
	/** For changing password  */
	
	public void changePassword()
	{
		try
		{	
			// Each hash is Base64 of SHA-256 and is trimmed. For example, with old hash O and
			// session id J, the session-bound value is SHA256(J + O), then URL-encoded, because
			// Base64 can contain '+', '/' and '='.
			m_strOldSecPwd=SHA256(m_str_OldPassword).trim();
			m_strNewSecPwd=SHA256(m_str_NewPassword).trim();
			m_strOlValSesWithSecPwd=SHA256(m_strJsessionId+m_strOldSecPwd).trim();
			m_strOlValSesWithSecPwd=URLEncoder.encode(m_strOlValSesWithSecPwd,"UTF-8").trim();
			m_strNewValSesWithSecPwd=SHA256(m_strJsessionId+m_strNewSecPwd).trim();
			m_strNewValSesWithSecPwd=URLEncoder.encode(m_strNewValSesWithSecPwd,"UTF-8").trim();
			Map<String, String> hmData = new HashMap<String, String>();
			
			hmData.put("userId", m_strUserName);
			hmData.put("ovalsessionwithsecpwd", m_strOlValSesWithSecPwd);
			hmData.put("ovalsecuredpwd", URLEncoder.encode(m_strOldSecPwd,"UTF-8").trim());
			hmData.put("nvalsecuredpwd", URLEncoder.encode(m_strNewSecPwd,"UTF-8").trim());
			hmData.put("nvalsessionwithsecpwd", m_strNewValSesWithSecPwd);
			hmData.put("partnerId", m_strPartnerID);
			hmData.put("AcYearID", m_strAcademicYearID);
			
			String P_strChangePassword = m_appSettings.getAppSetting("SettingURL") + "ChangeLogin/?";
			String P_strPostData = hmData.toString();
			// Case 18 routes the reply to the status handling in onTaskComplete.
			setupTask(new String[]{"18", P_strChangePassword,P_strPostData});
			
		}
		catch(Exception e)
		{
			// If hashing or encoding fails, no request is sent and the user sees no message.
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> currentTask)
	 { 
		if (currentTask.isCancelled()) 
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} 
		else 
		{
			try
			{
				// The task's result is normalized by AppSettings before any checks. An empty
				// result shows the server-problem alert.
				String P_strResult = m_appSettings.convertStandardJSONString(currentTask.get().toString());
				if(P_strResult.equalsIgnoreCase(null) || P_strResult.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert", "Server Problem");
				}
				else
				{	
					// Set when the task was created from data[0], so 15 and 18 match the codes
					// passed to setupTask.
					int P_nCase = ((KYCTask) currentTask).m_nCase;
					boolean P_result=m_appSettings.isJSONValid(P_strResult);
					if (P_result)					
				{
						JSONObject P_jObject = new JSONObject(P_strResult);
						 if(P_nCase == 15)
						{
							// Expects the first row of array Table1 to carry JsessionId. A missing
							// key throws, and the outer catch only prints the trace.
							JSONArray P_jsessionIdArry = P_jObject.getJSONArray("Table1");
							JSONObject P_jsobject = P_jsessionIdArry.getJSONObject(0);
							m_strJsessionId = P_jsobject.getString("JsessionId");
							if(NetWorkStatus.getNetWorkStatus())
							{	
								// Network status is checked again, because time has passed since
								// the first check on Submit.
								changePassword();	
							}
							else
							{	
								m_alert.ShowToast(getString(R.string.netwrk_alert));
							}
						}
						 else 
							 if(P_nCase == 18)
							 {
								// The new and confirm fields are cleared whatever the status is.
								// The old-password field keeps its text.
								m_et_NewPassword.setText("");
								m_et_ConfirmPassword.setText("");
								JSONArray P_jPwdStatusArr=P_jObject.getJSONArray("Table1");
								JSONObject P_jObj=P_jPwdStatusArr.getJSONObject(0);
								if(P_jObj.has("status"))
								{
									String P_strPwdStatus=P_jObj.getString("status");
									if(P_strPwdStatus!=null && !P_strPwdStatus.equalsIgnoreCase(""))
									{
										// Success is recognized only by this exact status text,
										// ignoring case. Any other non-empty status is shown in an
										// alert and the screen stays open.
										if(P_strPwdStatus.equalsIgnoreCase("Password changed successfully"))
										{
											// Saved under PASSWORD, the key initialize reads to
											// prefill the locked old-password field.
											m_appSettings.setAppSetting("PASSWORD", m_str_NewPassword);
											m_alert.ShowToast(P_strPwdStatus);
											finish();
											overridePendingTransition(R.anim.slide_in_left,
													R.anim.slide_out_right);
										}
										else
										{
											m_alert.showAlert("Alert", P_strPwdStatus);	
										}
									}
									else
									{
										m_alert.showAlert("Alert", P_strPwdStatus);
									}
								}
								else
								{
									// Without a status key, the whole result string is shown.
									m_alert.showAlert("Alert", P_strResult);
								}
							 }
					}
					else
					{
						m_alert.showAlert("Alert", P_strResult);
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

	}
	
	
	
	/**
	 * SHA-256 hash of the text, Base64 encoded
	 */
	
	public static String SHA256(String text) throws NoSuchAlgorithmException
	{
		// Hashes the bytes of text in the platform default charset. The Base64 flag 0 is DEFAULT,
		// which ends the output with a line break; this is why callers trim the result.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(text.getBytes());
		return Base64.encodeToString(md.digest(), 0);
	}
}
