/*
 * Lets the user send a feedback subject and description to the server and shows the outcome.
 * onCreate reads the stored URL, user, partner and academic-year settings, builds the slide-out
 * menu from the user's stored module list and the MODULE setting, and wires the home, menu and
 * submit controls. Submit checks both fields and the network status. SubmitFeedBack then posts the
 * values through setupTask as case 19, and onTaskComplete reads a Status string from the reply.
 * m_nResult starts at 0 and becomes 1 after a confirmed submission; it is the result returned when
 * the screen closes by Back or a dialog's OK, while the home icon returns 2.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFeedback extends Activity implements ITaskCompleteListener{

	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	List<String> m_LstUserModules;
	/**
	 * Settings read once in onCreate; SubmitFeedBack sends the user, partner and year values from
	 * here.
	 */
	String m_strAcademicYearID, m_strURL, m_strUserName, m_strPartnerID;
	EditText m_et_Desc, m_et_Subject;

	Typeface m_TypeFace;
	private DrawerGarment mDrawerGarment;
	/**
	 * Result code passed to setResult when leaving: 0 by default, 1 once the server confirms a
	 * submission.
	 */
	int m_nResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_feedback);
		
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		TextView tvTitle=(TextView)findViewById(R.id.title);
		tvTitle.setText(getString(R.string.txt_add_feedback));
		tvTitle.setTypeface(m_TypeFace);
		
		((TextView)findViewById(R.id.textView1)).setTypeface(m_TypeFace);
		((TextView)findViewById(R.id.textView2)).setTypeface(m_TypeFace);
		((TextView)findViewById(R.id.textView3)).setTypeface(m_TypeFace);
		m_alert = new AlertClass(AddFeedback.this);
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	
		mDrawerGarment = new DrawerGarment(AddFeedback.this, R.layout.menuslide);
		ListView lv = (ListView) findViewById(R.id.list1);
		// Chooses the menu set. 0 gives the user's listed modules followed by My Account and
		// Logout. 6 gives Events and Attendance, when listed, plus My Account and Logout. Any
		// other value gives Events and Fee Management, when listed, plus Logout.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> menuDesc = new ArrayList<String>();
		List<Integer> menuImages = new ArrayList<Integer>();
		
		// The list must exist before getUserModules runs, since that method adds to it without a
		// null check.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();
		if(m_LstUserModules != null){
			if(nModule == 0){
				// Each entry appears only if its exact module name is in the user's list; menuDesc
				// and menuImages are filled in step, so index i of one matches index i of the
				// other.
				if(m_LstUserModules.contains("Alerts")){
					menuDesc.add(getString(R.string.txt_dash_al));
					menuImages.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")){
					menuDesc.add(getString(R.string.txt_dash_hw));
					menuImages.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")){
					menuDesc.add(getString(R.string.txt_dash_fd));
					menuImages.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")){
					menuDesc.add(getString(R.string.txt_dash_ev));
					menuImages.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					menuDesc.add(getString(R.string.txt_dash_at));
					menuImages.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table")){
					menuDesc.add(getString(R.string.txt_dash_tt));
					menuImages.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination")){
					menuDesc.add(getString(R.string.txt_dash_ex));
					menuImages.add(R.drawable.exams_ic);
				}
				if(m_LstUserModules.contains("Feed Back")){
					menuDesc.add(getString(R.string.txt_dash_fb));
					menuImages.add(R.drawable.feedback_ic);
				}
				menuDesc.add(getString(R.string.txt_dash_ma));
				menuImages.add(R.drawable.my_account_ic);
				menuDesc.add(getString(R.string.txt_dash_lg));
				menuImages.add(R.drawable.logout_ic);
			} else if(nModule == 6){
				if(m_LstUserModules.contains("Events")){
					menuDesc.add(getString(R.string.txt_dash_ev));
					menuImages.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					// This branch labels Attendance with txt_dash_sat rather than txt_dash_at.
					menuDesc.add(getString(R.string.txt_dash_sat));
					menuImages.add(R.drawable.attendance_ic);
				}
				menuDesc.add(getString(R.string.txt_dash_ma));
				menuImages.add(R.drawable.my_account_ic);
				menuDesc.add(getString(R.string.txt_dash_lg));
				menuImages.add(R.drawable.logout_ic);
			} else{
				if(m_LstUserModules.contains("Events")){
					menuDesc.add(getString(R.string.txt_dash_ev));
					menuImages.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")){
					menuDesc.add(getString(R.string.txt_dash_fm));
					menuImages.add(R.drawable.fee_ic);
				}
				menuDesc.add(getString(R.string.txt_dash_lg));
				menuImages.add(R.drawable.logout_ic);
			}
		}
		
		// The adapter pairs each label with the image at the same index.
		ImageAndTextAdapter listAdapter = new ImageAndTextAdapter(this,R.layout.custom_listview, menuDesc,menuImages);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new ClickItemListener(AddFeedback.this, false,mDrawerGarment));
		final View view = findViewById(R.id.tabBar);
		ViewGroup vg = (ViewGroup) view;
		// The menu icon is looked up inside the header of the tab bar view.
		vg = (ViewGroup) vg.findViewById(R.id.header);
		ImageView menu = (ImageView) vg.findViewById(R.id.menu);
		
		TextView tHeader = (TextView)findViewById(R.id.options);
		tHeader.setTypeface(m_TypeFace);
	     
	    ImageView iHome = (ImageView)findViewById(R.id.home);
	    iHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Home returns result code 2 regardless of m_nResult.
				setResult(2);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	    menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDrawerGarment.openDrawer();		
			}
		});
	    
	    m_et_Subject = (EditText)findViewById(R.id.editText1);
	    m_et_Subject.setTypeface(m_TypeFace);
	    m_et_Desc = (EditText)findViewById(R.id.editText2);
	    m_et_Desc.setTypeface(m_TypeFace);
	    
	    Button btnSubmit = (Button)findViewById(R.id.button1);
	    btnSubmit.setTypeface(m_TypeFace);
	    btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String strSubject = m_et_Subject.getText().toString();
				String strDesc = m_et_Desc.getText().toString();
				// Only fully empty fields are rejected; text made only of spaces passes.
				if(strSubject.equalsIgnoreCase("") || strDesc.equalsIgnoreCase("")){
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				} else {
					// Without a network connection nothing is sent and the user only sees a toast.
					if(NetWorkStatus.getNetWorkStatus()) {
						SubmitFeedBack(strSubject, strDesc);
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * LAUNCH MENU ACTIVITY
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes an open drawer and stays on the screen; only the next Back leaves,
			// returning m_nResult.
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
				mDrawerGarment.closeDrawer();
			} else {
				setResult(m_nResult);
				finish();
	 			overridePendingTransition(R.anim.slide_in_left,
						 R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}
		}
		// Other keys, and the Back that closed the drawer, return false without reaching the
		// superclass.
		return false;
	}					
	
	/**
	 * Fills m_LstUserModules from the setting named after the user; for USERNAME "ab" it reads
	 * "ab_MODULES". A value such as "Alerts: Events " becomes ["Alerts", "Events"]. A value with
	 * no colon is added whole and untrimmed. A null or empty value leaves the list empty, so mode
	 * 0 shows only My Account and Logout.
	 */
	public void getUserModules(){
		
		if(m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		
		String strModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
		if(strModules != null && !strModules.equalsIgnoreCase("")){
			if(strModules.contains(":")){
				String[] arrModules = strModules.trim().split(":");
				if(arrModules != null && arrModules.length > 0){
					for(String data: arrModules) {
						m_LstUserModules.add(data.trim());
					}
				}
			} else {
				m_LstUserModules.add(strModules);
			}
			
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current task over across a configuration change so the next onCreate can pass
		// it to handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}
	
	public void setupTask(String[] params) {
		// Drops the previous task before starting a new one; the result arrives in onTaskComplete.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	public void SubmitFeedBack(String subject, String description) {
		
		// The map is sent as its toString text, such as {subject=..., userid=...}; HashMap gives
		// no fixed key order.
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userid", m_strUserName);
		params.put("partnerid", m_strPartnerID);
		params.put("acyrid", m_strAcademicYearID);
		params.put("subject", subject);
		params.put("Description", description);
		// Case code 19 tags this request; the URL is read again from settings here rather than
		// taken from m_strURL.
		setupTask(new String[]{"19", m_appSettings.getAppSetting("SettingURL") + "AddAppFeedBacks/" + "?", params.toString()});
	}
	
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if(task.isCancelled()){
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try{
				String strResponse = m_appSettings.convertStandardJSONString(task.get().toString());
				// An empty reply shows a Server Problem alert.
				if(strResponse.equalsIgnoreCase(null) || strResponse.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert","Server Problem");
				} else {
					if(m_appSettings.isJSONValid(strResponse)){
						JSONObject jObj = null;
						String strStatus = "";
						jObj = new JSONObject(strResponse);
						// Every top-level value must be a JSON array, or getJSONArray throws and
						// the catch below only logs it. Status comes from the first element of
						// each non-empty array, so with several keys the last one iterated that
						// has a Status wins.
						Iterator<?> keys = jObj.keys();
						while( keys.hasNext() ) {
							String key = (String)keys.next();
							JSONArray jArray = jObj.getJSONArray(key);
							if(jArray.length() > 0){
								JSONObject mystring = jArray.getJSONObject(0);
								if(mystring.has("Status")){
									strStatus = mystring.getString("Status").trim();
								}
							}
						}
						if(!strStatus.equalsIgnoreCase("")){
							// Three spellings of the success text are accepted,
							// case-insensitively; anything else shows the raw response.
							if(strStatus.equalsIgnoreCase("Feed Back Added Successfully.") || strStatus.equalsIgnoreCase("Feed Back Added Scucessfully.") || strStatus.equalsIgnoreCase("Feedback Added Scucessfully.")){
								// Success sets the result to 1 and clears both fields.
								m_nResult = 1;
								m_et_Subject.setText("");
								m_et_Desc.setText("");
								// m_alert.showAlert is AlertClass's method, not the showAlert
								// defined in this activity.
								m_alert.showAlert("Success",strStatus);
							} else {
								m_alert.showAlert("Alert",strResponse);
							}
						} else {
							m_alert.showAlert("Alert",strResponse);
						}
					} else {
						m_alert.showAlert("Alert",strResponse);
					}
				}
			}catch (Exception e) {
		            // Any failure, including a JSON or task error, is only logged and shows no
		            // alert.
		            e.printStackTrace();
		    }
		}
	}
	
	/**
	 * Builds a standard dialog whose OK closes it, sets m_nResult as the result and finishes the
	 * activity with the slide-out transition.
	 */
	public void statusAlert(String title, String message){
		Log.i("Tag","Inside edit Alert");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.LightThemeSelector);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setIcon(R.drawable.check_ok);
		alertDialogBuilder.setInverseBackgroundForced(true);
		alertDialogBuilder
				.setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						dialog.dismiss();
						setResult(m_nResult);
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				});
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}
	
	public void showAlert(String title,String message)
	{
		// The dialog cannot be cancelled by Back or by an outside touch, so OK is the only way
		// out; OK dismisses it, returns m_nResult and finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater dialog_inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View diag_layout = dialog_inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(diag_layout);
		
		Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(R.color.transparent));
        		
        TextView tv_title =(TextView) dialog.findViewById(R.id.textView3);
		tv_title.setText(title);
		tv_title.setTypeface(m_TypeFace);
		
		TextView tv_message =(TextView) dialog.findViewById(R.id.textView1);
		tv_message.setText(message);
		tv_message.setTypeface(m_TypeFace);
		
		TextView tv_Ok = (TextView)dialog.findViewById(R.id.textView2);
		// The OK label is the common_ok string in upper case.
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
				dialog.dismiss();
				setResult(m_nResult);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		dialog.show();
	}
	
}
