/*
 * An Android screen with two tabs: an exam schedule and exam marks, for the class and section
 * stored in the app settings. On start it requests the list of exams (case 21). The exam list
 * fills two drop-downs, and the marks drop-down has its own split by term. Picking an exam in the
 * schedule drop-down sends case 22, and picking one in the marks drop-down sends case 23. Each
 * request runs as a KYCTask through AsyncTaskManager, and onTaskComplete sends the reply to the
 * view code for that case number. The exam lists, the name-to-id map and the selected exam id are
 * fields shared between the request builder, the reply handler and the drop-down listeners.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives every finished network task through onTaskComplete. The header click listeners and the
 * radio-group listener use views that are assigned later in initialize, so those views must be
 * looked up before any click can arrive.
 */
public class Schedule extends Activity implements ITaskCompleteListener{
	/**
	 * Settings values read once in initialize, plus the exam the user last picked.
	 * m_strSelectedExamId is the value sent as "SelectedExam" in cases 22 and 23. m_strURL is
	 * rebuilt on every request.
	 */
	String m_strURL = "",m_strUserName = "",m_strClassId = "",m_strSectionId = "",m_strPartnerID = "",
	m_strSelectedExam = "", m_strSelectedExamId = "",m_strAcademicYearID = "";
	Typeface m_TypeFace;
	AlertClass m_alert;
	/**
	 * m_lstSpinnerValues holds every exam name from the case 21 reply, with no duplicates. The two
	 * skill lists split those names by the sign of TermId. m_LstUserModules holds the module names
	 * that decide which drawer menu entries are shown.
	 */
	List<String> m_lstSpinnerValues,m_lstWithSkillValues,m_lstWithoutSkillValues,m_LstUserModules;
	/**
	 * Maps an exam name to its ExaminationID. Duplicate names keep the id of the last row read,
	 * because put overwrites.
	 */
	HashMap<String, String> m_hshExamItems;
	
	RadioButton rb1,rb2;
	RadioGroup m_marksGroup;
	LinearLayout ll_Att,ll_Schedule,ll_Marks,ll_SHeader,ll_MHeader;
	RelativeLayout rl_Schedule,rl_Marks;
	ListView m_lvSchedule;
	LinearLayout m_lvMarks;
	AutoCompleteTextView m_autoScheduleTextview,m_autoMarksTextview;
	TextView m_tv_Percentage,m_tv_Result,m_tv_Rank,m_tv_Grade,m_tv_GPA,m_tv_Working,m_tv_Present;
    /**
     * The most recent request task. setupTask replaces it, and onTaskComplete reads its case
     * number back from m_nCase.
     */
    KYCTask m_task;
    /**
     * Rebuilt for each case 22 reply and bound to m_lvSchedule.
     */
    ScheduleListAdapter m_scheduleAdapter;
    /**
     * Runs the request task and keeps it across configuration changes. The retained object from
     * onRetainNonConfigurationInstance is handed back to it in initialize.
     */
    AsyncTaskManager mAsyncTaskManager = null;
	DrawerGarment mDrawerGarment;
    AppSettings m_appSettings;


    /**
     * The title bar must be removed before setContentView. initialize then depends on the inflated
     * layout for every findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.examinations);
        initialize();

    }

    /**
	 * Initialize the variable, objects.
	 */
	public void initialize(){
        // Builds the helpers, reads the settings, sets up the tabs and the drawer, wires the
        // listeners and finally sends the exam-list request. The marks tab views start hidden, so
        // the schedule tab is the one shown first.
        m_alert = new AlertClass(Schedule.this);
        m_appSettings = new AppSettings(Schedule.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Reattaches a task that was running before a configuration change, so its reply can still
        // reach onTaskComplete on this new instance.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_hshExamItems= new HashMap<String, String>();
		m_lstSpinnerValues = new ArrayList<String>();
		m_lstWithSkillValues = new ArrayList<String>();
		m_lstWithoutSkillValues = new ArrayList<String>();
		
		/*Get Resource*/
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		// All of these values are read once here. If a setting changes later, the change only
		// takes effect after the screen is created again.
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID =  m_appSettings.getAppSetting("PartnerID");
		m_strUserName =  m_appSettings.getAppSetting("USERNAME");
		m_strClassId =  m_appSettings.getAppSetting("ClassId");
		m_strSectionId =  m_appSettings.getAppSetting("SectionId");
		TextView tv_Header = (TextView)findViewById(R.id.title);
		tv_Header.setText(getString(R.string.schedule_marks));
		
		/*Headers Schedule*/
		ll_SHeader = (LinearLayout)findViewById(R.id.ll_sheader);
		// The schedule header gets the header background and the marks header gets gray. The
		// header click listeners swap these two colors to show which tab is active.
		ll_SHeader.setBackgroundResource(R.color.header_bg);
		
		/* Header Marks*/
		ll_MHeader = (LinearLayout)findViewById(R.id.ll_mheader);
		ll_MHeader.setBackgroundResource(R.color.gray);
		
		ll_Schedule = (LinearLayout)findViewById(R.id.ll_schedule);
		ll_Marks = (LinearLayout)findViewById(R.id.ll_marks);
		ll_Marks.setVisibility(View.GONE);
		
		/*Schedule Page*/
		rl_Schedule = (RelativeLayout)findViewById(R.id.rl_schedule);
		rl_Marks = (RelativeLayout)findViewById(R.id.rl_marks);
		rl_Marks.setVisibility(View.GONE);
		ll_Att = (LinearLayout)findViewById(R.id.ll_att);
		ll_Att.setVisibility(View.GONE);
		
		m_tv_Percentage = (TextView)findViewById(R.id.tv_percentage);
		m_tv_Percentage.setTypeface(m_TypeFace);
		
		m_tv_Result = (TextView)findViewById(R.id.tv_result);
		m_tv_Result.setTypeface(m_TypeFace);
		
		m_tv_Rank = (TextView)findViewById(R.id.tv_rank);
		m_tv_Rank.setTypeface(m_TypeFace);
		
		m_tv_Grade = (TextView)findViewById(R.id.tv_grade);
		m_tv_Grade.setTypeface(m_TypeFace);
		
		m_tv_GPA = (TextView)findViewById(R.id.tv_gpa);
		m_tv_GPA.setTypeface(m_TypeFace);
		
		m_tv_Working = (TextView)findViewById(R.id.tv_working);
		m_tv_Working.setTypeface(m_TypeFace);
		
		m_tv_Present = (TextView)findViewById(R.id.tv_present);
		m_tv_Present.setTypeface(m_TypeFace);
		
		// Keeps the soft keyboard from showing on entry. The drop-downs are not focusable and only
		// open through a click.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		final ListView lv = (ListView)findViewById(R.id.list1);
		// The stored module value picks one of three drawer menus. Value 0 gives the widest set,
		// value 6 gives a short set, and any other value gives the third set.
		int m_nModule = m_appSettings.getModule("MODULE");
		List<String> m_lstmenuItems = new ArrayList<String>();
		List<Integer> m_lstmenuImageIds = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Fills m_LstUserModules before the menu is built, because each optional entry is added
		// only when its module name appears in that list.
		getUserModules();
		if (m_LstUserModules != null)
		{
			if (m_nModule == 0)
			{
				if (m_LstUserModules.contains("Alerts"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_al));
					m_lstmenuImageIds.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_hw));
					m_lstmenuImageIds.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_fd));
					m_lstmenuImageIds.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_ev));
					m_lstmenuImageIds.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_at));
					m_lstmenuImageIds.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_tt));
					m_lstmenuImageIds.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_ex));
					m_lstmenuImageIds.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_fb));
					m_lstmenuImageIds.add(R.drawable.feedback_ic);
				}
				// These entries are added whatever modules the user has. For value 0, three
				// entries always follow the optional ones.
				m_lstmenuItems.add(getString(R.string.txt_dash_ma));
				m_lstmenuImageIds.add(R.drawable.my_account_ic);
				m_lstmenuItems.add(getString(R.string.txt_dash_ol));
				m_lstmenuImageIds.add(R.drawable.online_class_ic);
				m_lstmenuItems.add(getString(R.string.txt_dash_lg));
				m_lstmenuImageIds.add(R.drawable.logout_ic);
			}
			else if (m_nModule == 6)
			{
				if (m_LstUserModules.contains("Events"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_ev));
					m_lstmenuImageIds.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_sat));
					m_lstmenuImageIds.add(R.drawable.attendance_ic);
				}
				m_lstmenuItems.add(getString(R.string.txt_dash_ma));
				m_lstmenuImageIds.add(R.drawable.my_account_ic);
				m_lstmenuItems.add(getString(R.string.txt_dash_lg));
				m_lstmenuImageIds.add(R.drawable.logout_ic);
			}
			else
			{
				if (m_LstUserModules.contains("Events"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_ev));
					m_lstmenuImageIds.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management"))
				{
					m_lstmenuItems.add(getString(R.string.txt_dash_fm));
					m_lstmenuImageIds.add(R.drawable.fee_ic);
				}
				m_lstmenuItems.add(getString(R.string.txt_dash_lg));
				m_lstmenuImageIds.add(R.drawable.logout_ic);
			}
		}
		// Menu labels and icon ids are added in pairs, so both lists keep the same order and
		// length for the adapter.
		lv.setAdapter(new ImageAndTextAdapter(Schedule.this,R.layout.custom_listview,m_lstmenuItems,m_lstmenuImageIds));
		// Clicks on drawer rows are handled by ClickItemListener. The label for this screen is
		// passed with the other arguments.
		lv.setOnItemClickListener(new ClickItemListener(Schedule.this,false,mDrawerGarment,2,getString(R.string.txt_dash_ex)));
		final ViewGroup actionBar = (ViewGroup) findViewById(R.id.tabBar);
	    ViewGroup tabBar = (ViewGroup)actionBar.findViewById(R.id.header);
	    ImageView imgViewMenu = (ImageView)tabBar.findViewById(R.id.menu);
		TextView tv_Options = (TextView)findViewById(R.id.options);
		tv_Options.setTypeface(m_TypeFace);
		tv_Header.setTypeface(m_TypeFace);
		TextView tv_Image = (TextView)findViewById(R.id.tv_image);
		tv_Image.setTypeface(m_TypeFace);
		TextView tv_Payment = (TextView)findViewById(R.id.tv_payment);
		tv_Payment.setTypeface(m_TypeFace);
		ImageView imgViewHome = (ImageView)findViewById(R.id.home);
		// The home icon closes this screen with the same slide animation as the back key.
		imgViewHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 finish();
				 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		imgViewMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		// Switches back to the schedule tab. Both drop-downs are cleared, any loaded schedule is
		// hidden, and the radio selection is reset to the first button.
		ll_SHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_SHeader.setBackgroundResource(R.color.header_bg);
				ll_MHeader.setBackgroundResource(R.color.gray);
				ll_Schedule.setVisibility(View.VISIBLE);
				ll_Marks.setVisibility(View.GONE);
				rl_Schedule.setVisibility(View.VISIBLE);
				rl_Marks.setVisibility(View.GONE);
				m_lvSchedule.setVisibility(View.GONE);
				m_marksGroup.setVisibility(View.GONE);
				ll_Att.setVisibility(View.GONE);
				m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
				rb1.setChecked(true);
        		rb2.setChecked(false);
        		// Runs after the radio reset, so the marks drop-down is bound to the exams with
        		// negative TermId again. If the second button was checked before, checking the
        		// first also fires the group listener, which runs the same call.
        		ProceedToMarks(m_lstWithoutSkillValues);
			}
		});
		// Shows the marks tab and its radio group. Already loaded marks rows are not hidden here;
		// only the selection text is reset.
		ll_MHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_SHeader.setBackgroundResource(R.color.gray);
				ll_MHeader.setBackgroundResource(R.color.header_bg);
				ll_Schedule.setVisibility(View.GONE);
				ll_Marks.setVisibility(View.VISIBLE);
				rl_Schedule.setVisibility(View.GONE);
				rl_Marks.setVisibility(View.VISIBLE);
				m_lvSchedule.setVisibility(View.GONE);
				m_marksGroup.setVisibility(View.VISIBLE);
				ll_Att.setVisibility(View.GONE);
				m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
			}
		});
		/*Header*/
		TextView tv_Date = (TextView)findViewById(R.id.text_date);
		tv_Date.setTypeface(m_TypeFace);
		TextView tv_Time = (TextView)findViewById(R.id.text_time);
		tv_Time.setTypeface(m_TypeFace);
		TextView tv_Subject = (TextView)findViewById(R.id.text_sub);
		tv_Subject.setTypeface(m_TypeFace);
		
		/*Schedule*/
		TextView tv_SchduleExm = (TextView)findViewById(R.id.text_sc_exm);
		tv_SchduleExm.setTypeface(m_TypeFace);
		TextView tv_MarksExm = (TextView)findViewById(R.id.text_mar_exm);
		tv_MarksExm.setTypeface(m_TypeFace);
		TextView tv_LSubject = (TextView)findViewById(R.id.text_lsub);
		tv_LSubject.setTypeface(m_TypeFace);
		TextView tv_LMax = (TextView)findViewById(R.id.text_lmax);
		tv_LMax.setTypeface(m_TypeFace);
		TextView tv_LAct = (TextView)findViewById(R.id.text_lact);
		tv_LAct.setTypeface(m_TypeFace);
		TextView tv_LGrade = (TextView)findViewById(R.id.text_lgrade);
		tv_LGrade.setTypeface(m_TypeFace);
		TextView tv_LGpa = (TextView)findViewById(R.id.text_lgpa);
		tv_LGpa.setTypeface(m_TypeFace);
		
		/*Footer*/
		TextView tv_Per = (TextView)findViewById(R.id.textView1);
		tv_Per.setTypeface(m_TypeFace);
		TextView tv_Result = (TextView)findViewById(R.id.textView2);
		tv_Result.setTypeface(m_TypeFace);
		TextView tv_rank = (TextView)findViewById(R.id.textView3);
		tv_rank.setTypeface(m_TypeFace);
		TextView tv_grade = (TextView)findViewById(R.id.textView4);
		tv_grade.setTypeface(m_TypeFace);
		TextView tv_gpa = (TextView)findViewById(R.id.textView5);
		tv_gpa.setTypeface(m_TypeFace);
		TextView tv_woDays = (TextView)findViewById(R.id.textView6);
		tv_woDays.setTypeface(m_TypeFace);
		TextView tv_paDays = (TextView)findViewById(R.id.textView7);
		tv_paDays.setTypeface(m_TypeFace);
		TextView tv_res = (TextView)findViewById(R.id.textView8);
		tv_res.setTypeface(m_TypeFace);
		TextView tv_wk = (TextView)findViewById(R.id.textView9);
		tv_wk.setTypeface(m_TypeFace);
        
        	// These views are assigned only here, after the header listeners that use them have
        	// been created. A header click before this point would see null fields.
        	m_lvSchedule = (ListView)findViewById(R.id.schedule_listview);
        	m_lvMarks = (LinearLayout)findViewById(R.id.marks_listview);
        	m_autoScheduleTextview = (AutoCompleteTextView)findViewById(R.id.spinner_schedule);
        	// Both drop-downs stay disabled until the case 21 reply has filled their adapters.
        	m_autoScheduleTextview.setEnabled(false);
        	m_autoMarksTextview = (AutoCompleteTextView)findViewById(R.id.spinner_marks);
        	m_autoMarksTextview.setEnabled(false);
        	m_marksGroup = (RadioGroup)findViewById(R.id.marks_group);
        	m_marksGroup.setVisibility(View.GONE);
        	rb1 = (RadioButton)findViewById(R.id.radio0);
        	rb1.setTypeface(m_TypeFace);
        	rb2 = (RadioButton)findViewById(R.id.radio1);
        	rb2.setTypeface(m_TypeFace);
        	// The first radio button binds the marks drop-down to exams with negative TermId. The
        	// second binds it to exams with positive TermId. Either choice also clears the shown
        	// marks.
        	m_marksGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int id) {
					switch(id) 
					{
					      case R.id.radio0 :
					    	  ProceedToMarks(m_lstWithoutSkillValues);
					          break;

					      case R.id.radio1 : 
					    	  ProceedToMarks(m_lstWithSkillValues);
					          break; 	
					}
				}
			});
        	// Starts the first request. Its reply fills both exam drop-downs.
        	GetScheduleMarks(21);
    }

    /**
     * Rebuilds m_LstUserModules from the setting stored under the user name plus "_MODULES". For
     * example, "Events : Attendance" becomes ["Events", "Attendance"] after trimming. A value with
     * no colon is added as one entry without trimming. A null or empty value leaves the list
     * empty, so only the fixed menu entries appear.
     */
    public void getUserModules()
    {
    	if (m_LstUserModules != null)
    		m_LstUserModules.clear();
    	String strModules = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
    	if(strModules != null && !strModules.equalsIgnoreCase(""))
    	{
    		if (strModules.contains(":"))
    		{
	    		String[] aModulesList = strModules.trim().split(":");
	    		if(aModulesList != null && aModulesList.length > 0)
	    		{
	    			for (String strModule : aModulesList) {
	    				m_LstUserModules.add(strModule.trim());
					}
	    		}
    		}
    		else
    			m_LstUserModules.add(strModules);
    	}
    }
	/**
	 * Rebinds the marks drop-down to the given exam list, then hides the marks rows and the
	 * attendance block and blanks every summary value. Old results therefore never stay on screen
	 * under a different exam list.
	 */
	public void ProceedToMarks(List<String> list){
		m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
		if(list !=null){
			spinnerMarksValues(list);
		}
		m_lvMarks.setVisibility(View.GONE);
		ll_Att.setVisibility(View.GONE);
		m_tv_Percentage.setText("");
		m_tv_Result.setText("");
		m_tv_Rank.setText("");
		m_tv_Grade.setText("");
		m_tv_GPA.setText("");
		m_tv_Working.setText("");
		m_tv_Present.setText("");
	}


    /**
     * Back first closes an open drawer and returns false. Otherwise it finishes the screen with
     * the slide animation and returns the superclass result. Any other key also returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bFlag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null)
            {
                if (mDrawerGarment.isDrawerOpened())
                    mDrawerGarment.closeDrawer();
                else
                {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    bFlag = super.onKeyDown(keyCode, event);
                }
            }
            else
            {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                bFlag = super.onKeyDown(keyCode, event);
            }
        }
        return bFlag;
    }
    /**
     * Closes the drawer before the screen stops, so it is not left open when the user returns.
     */
    @Override
    protected void onStop() {
        if (mDrawerGarment != null)
            if(mDrawerGarment.isDrawerOpened())
                mDrawerGarment.closeDrawer();
        super.onStop();
    }

    /**
     * Hands the running task to the framework across a configuration change. initialize receives
     * it back through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    /**
     * Creates and assigns a new task with the given parameters.
     *
     */
    public void setupTask(String strParams[]) {
        // Resets the previous task before the new one is set up, so each request replaces the one
        // before it.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(),strParams);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Binds the schedule drop-down to all exam names. Because the view is not focusable and the
     * threshold is 100 characters, suggestions never open from typing. Each click hides the
     * keyboard and opens the full list through showDropDown.
     */
    public void spinnerScheduleValues(){
    	//Fill the Spinner values in List
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSpinnerValues); 
		m_autoScheduleTextview.setEnabled(true);
		m_autoScheduleTextview.setSingleLine();
		m_autoScheduleTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoScheduleTextview.setAdapter(spinnerArrayAdapter);
		m_autoScheduleTextview.setFocusable(false);
		m_autoScheduleTextview.setTypeface(m_TypeFace);
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m_autoScheduleTextview.setThreshold(100);
		m_autoScheduleTextview.setOnClickListener(new OnClickListener() {
			          @Override
			          public void onClick(View v) {
			                  inputManager.hideSoftInputFromWindow(m_autoScheduleTextview.getWindowToken(), 0);
							  m_autoScheduleTextview.showDropDown();
			          }
		});
		m_autoScheduleTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The id is looked up by the visible name. Two exams with the same name therefore
				// both send the id stored last for that name.
				m_strSelectedExam = (String)parent.getItemAtPosition(pos);
				m_strSelectedExamId = m_hshExamItems.get(m_strSelectedExam);
				m_lvSchedule.setVisibility(View.GONE);
				// Hides the old schedule before the new request, so no stale rows show while case
				// 22 is running.
				GetScheduleMarks(22);
			}
		});
    }
    /**
     * Rebinds the marks drop-down to one of the term lists and clears the current text. A pick
     * made in the other list must be made again.
     */
    public void spinnerMarksValues(List<String> list){
    	//Fill the Spinner values in List
    	m_autoMarksTextview.setEnabled(true);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, list); 	
		m_autoMarksTextview.setSingleLine();
		m_autoMarksTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoMarksTextview.setAdapter(spinnerArrayAdapter);
		m_autoMarksTextview.setFocusable(false);
		m_autoMarksTextview.setTypeface(m_TypeFace);
		m_autoMarksTextview.setText("");
		m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m_autoMarksTextview.setThreshold(100);
		m_autoMarksTextview.setOnClickListener(new OnClickListener() {
						  @Override
						  public void onClick(View v) {
								  inputManager.hideSoftInputFromWindow(m_autoMarksTextview.getWindowToken(), 0);
								  m_autoMarksTextview.showDropDown();
						  }
		});
		m_autoMarksTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Picking an exam clears every previous marks value before case 23 is sent. A
				// failed request then leaves the area empty and does not show a different exam's
				// marks.
				m_strSelectedExam = (String)parent.getItemAtPosition(pos);
				m_strSelectedExamId = m_hshExamItems.get(m_strSelectedExam);
				m_lvMarks.setVisibility(View.GONE);
				ll_Att.setVisibility(View.GONE);
				m_tv_Percentage.setText("");
				m_tv_Result.setText("");
				m_tv_Rank.setText("");
				m_tv_Grade.setText("");
				m_tv_GPA.setText("");
				m_tv_Working.setText("");
				m_tv_Present.setText("");
				GetScheduleMarks(23);
			}
		});
    }
    /**
     * Builds the request for one case. Case 21 asks for the exam list, case 22 for the schedule of
     * the selected exam, and any other value for that exam's marks. The case number is sent as
     * text so the reply can be matched to it.
     */
    public void GetScheduleMarks(int nCase)
    {
    	// When the device is offline, only a toast is shown and no task is created, so the views
    	// keep their current state.
    	if(NetWorkStatus.getNetWorkStatus())
		{
            Map<String, String> nameValuePairs = new HashMap<String, String>();
            if (nCase == 21)
    		{
    			nameValuePairs.put("ClassId", m_strClassId);
    			nameValuePairs.put("PartnerID", m_strPartnerID);
                nameValuePairs.put("acdemicId", m_strAcademicYearID);
                // The URL is rebuilt from the base setting on each call. Without that, the
                // endpoint name would be appended again on every request.
                m_strURL = m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?";
    		}
            else if (nCase == 22)
    		{
    			nameValuePairs.put("ClassId", m_strClassId);
    			nameValuePairs.put("Section", m_strSectionId);
    			nameValuePairs.put("PartnerID", m_strPartnerID);
    			nameValuePairs.put("SelectedExam", m_strSelectedExamId);
    			nameValuePairs.put("AcademicYearID", m_strAcademicYearID);
                m_strURL = m_appSettings.getAppSetting("SettingURL") + "ViewScheduleExams/?";
    		}
    		else
    		{
    			nameValuePairs.put("UserId", m_strUserName);
    			nameValuePairs.put("ClassId", m_strClassId);
    			nameValuePairs.put("SectionId", m_strSectionId);
    			nameValuePairs.put("PartnerID", m_strPartnerID);
    			nameValuePairs.put("SelectedExam", m_strSelectedExamId);
    			nameValuePairs.put("AcademicYearID", m_strAcademicYearID);
                m_strURL = m_appSettings.getAppSetting("SettingURL") + "ViewExamMarks/?";
    		}
            // The parameters are sent as the map's toString form, for example "{ClassId=5,
            // PartnerID=2}". HashMap does not fix the order of the pairs.
            String[] strAsynParams = {nCase +"",m_strURL,nameValuePairs.toString()};
            setupTask(strAsynParams);
		}
		else
		{
            m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
    }

    /**
     * Runs when a task ends. A cancelled task only shows a toast. Otherwise the reply is
     * normalized and checked as JSON, and the case number picks how it is shown. Any exception
     * here, from JSON parsing or from a number conversion, is printed and ends handling for that
     * reply.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            try {
                int nCse = ((KYCTask) task).m_nCase;
                String responseCode = task.get().toString();
                // The reply is normalized before the empty and JSON checks. An empty result shows
                // a "Server Problem" alert.
                responseCode = m_appSettings.convertStandardJSONString(responseCode);
                if( responseCode == null || responseCode.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");

                }else if (m_appSettings.isJSONValid(responseCode)) {
                    JSONObject json = null;
                    json = new JSONObject(responseCode);
                    // Reads the "Table" array of exams. Each name is added once to the full list
                    // and mapped to its ExaminationID. A positive TermId also puts the name in the
                    // with-skill list, a negative one in the without-skill list, and 0 puts it in
                    // neither. For example, TermId "2" goes to the with-skill list and "-1" goes
                    // to the without-skill list.
                    if(nCse == 21){
                        JSONArray arr = json.getJSONArray("Table");
                        if(arr !=null && arr.length() > 0){
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jsonObj = arr.getJSONObject(i);
                                if(jsonObj !=null){
                                    if(!m_lstSpinnerValues.contains(jsonObj.getString("Examination")))
                                        m_lstSpinnerValues.add(jsonObj.getString("Examination"));
                                    m_hshExamItems.put(jsonObj.getString("Examination"), jsonObj.getString("ExaminationID"));
                                    if(jsonObj.has("TermId")){
                                        String strTermId = jsonObj.getString("TermId");
                                        if(strTermId !=null && !strTermId.equals("")){
                                            // A TermId that is not a number throws here. The catch
                                            // then ends the loop, and the drop-downs below are not
                                            // filled.
                                            int nTermId = Integer.parseInt(strTermId);
                                            if(nTermId > 0){
                                                if(!m_lstWithSkillValues.contains(jsonObj.getString("Examination")))
                                                    m_lstWithSkillValues.add(jsonObj.getString("Examination"));
                                            }else if(nTermId < 0){
                                                if(!m_lstWithoutSkillValues.contains(jsonObj.getString("Examination")))
                                                    m_lstWithoutSkillValues.add(jsonObj.getString("Examination"));
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // The drop-downs are enabled only if at least one exam arrived. The marks
                        // drop-down starts on the without-skill list, which matches the first
                        // radio button being the default.
                        if(m_lstSpinnerValues.size() > 0 ){
                            spinnerMarksValues(m_lstWithoutSkillValues);
                            spinnerScheduleValues();
                        }

                    }
                    else if(nCse == 22){
                        // Shows the schedule rows from "Table1" through a new adapter. Each row
                        // holds a date, a "FromTime to ToTime" range and a subject.
                        JSONArray arr = json.getJSONArray("Table1");
                        m_lvSchedule.setVisibility(View.VISIBLE);
                        m_scheduleAdapter = new ScheduleListAdapter(arr);
                        m_lvSchedule.setAdapter(m_scheduleAdapter);
                    }
                    else{
                        // Builds one inflated marks_row per "Table1" entry, added in order to the
                        // marks container. The container is emptied first, so a repeated request
                        // does not add rows after the old ones.
                        JSONArray arr = json.getJSONArray("Table1");
                        m_lvMarks.setVisibility(View.VISIBLE);
                        ll_Att.setVisibility(View.VISIBLE);
                        m_lvMarks.removeAllViews();

                        for (int i = 0; i < arr.length(); i++) {
	 
                            View viewS = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.marks_row, null);
                            TextView tv_Subject = (TextView)viewS.findViewById(R.id.textView1);
                            TextView tv_MaxMarks = (TextView)viewS.findViewById(R.id.textView2);
                            TextView tv_ActMarks = (TextView)viewS.findViewById(R.id.textView3);
                            TextView tv_Grade = (TextView)viewS.findViewById(R.id.textView4);
                            TextView tv_GPA = (TextView)viewS.findViewById(R.id.textView5);
                            // Odd-indexed rows get the fixed background color so that rows
                            // alternate. Row 0 keeps the layout default and row 1 is colored.
                            if((i % 2) == 1){
                                tv_Subject.setBackgroundColor(Color.parseColor("#EAEAEA"));
                                tv_MaxMarks.setBackgroundColor(Color.parseColor("#EAEAEA"));
                                tv_ActMarks.setBackgroundColor(Color.parseColor("#EAEAEA"));
                                tv_Grade.setBackgroundColor(Color.parseColor("#EAEAEA"));
                                tv_GPA.setBackgroundColor(Color.parseColor("#EAEAEA"));
                            }
                            JSONObject jsonObj = arr.getJSONObject(i);
                            tv_Subject.setText(jsonObj.getString("SubjectName"));
                            tv_Subject.setTypeface(m_TypeFace);
                            tv_MaxMarks.setText(jsonObj.getString("MaxMarks"));
                            tv_MaxMarks.setTypeface(m_TypeFace);
                            // When "isabsent" is "True", the marks are still shown if ActualMarks
                            // is above 0; otherwise the cell reads "AB". With any other value the
                            // marks are shown as sent. With no "isabsent" key, the cell keeps its
                            // layout text.
                            if(jsonObj.has("isabsent")){
                                String strIsAbsent = jsonObj.getString("isabsent");
                                if(strIsAbsent != null && strIsAbsent.equalsIgnoreCase("True")){
                                    if (jsonObj.getInt("ActualMarks") > 0)
                                        tv_ActMarks.setText(jsonObj.getString("ActualMarks"));
                                    else
                                        tv_ActMarks.setText("AB");
                                }else{
                                    tv_ActMarks.setText(jsonObj.getString("ActualMarks"));
                                }
                            }
                            tv_ActMarks.setTypeface(m_TypeFace);
                            tv_Grade.setText(jsonObj.getString("Grade"));
                            tv_Grade.setTypeface(m_TypeFace);
                            tv_GPA.setText(jsonObj.getString("GradePoint"));
                            tv_GPA.setTypeface(m_TypeFace);
                            m_lvMarks.addView(viewS);
                        }
                        // "Table2" is optional. Only its first row fills the summary. A Rank of
                        // "-1" is shown as "NA", and any other value is shown as is.
                        if(json.has("Table2")){
                            JSONArray arrTab2 = json.getJSONArray("Table2");
                            if(arrTab2.length() > 0){
                                JSONObject jsonObjTab2 = arrTab2.getJSONObject(0);
                                m_tv_Percentage.setText(jsonObjTab2.getString("Percentage"));
                                m_tv_Result.setText(jsonObjTab2.getString("Result"));
                                String strRank = jsonObjTab2.getString("Rank");
                                if(strRank != null && !strRank.equalsIgnoreCase("-1"))
                                    m_tv_Rank.setText(strRank);
                                else
                                    m_tv_Rank.setText("NA");
                                m_tv_Grade.setText(jsonObjTab2.getString("Grade"));
                                m_tv_GPA.setText(jsonObjTab2.getString("GPA"));
                                m_tv_Working.setText(jsonObjTab2.getString("NoOfDaysWorking"));
                                m_tv_Present.setText(jsonObjTab2.getString("NoDaysPresent"));
                            }
                        }
                    }

                } else {
                    // A reply that is not empty but is not valid JSON is shown to the user as an
                    // alert message.
                    m_alert.showAlert("Alert", responseCode);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }

        }

    }

	/**
	 * Sets the list height to the sum of its rows' measured heights plus the dividers between
	 * them, so the list can show every row without scrolling. For example, three rows of 40 pixels
	 * with 1-pixel dividers give 40 × 3 + 1 × 2 = 122. The adapter must be a BaseAdapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
	 
		// Each row is measured with the list's current width and no height limit, so the list must
		// already have been laid out for the width to be meaningful.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			// The first row gets layout params with the measure width and wrap-content height. The
			// same view is passed back to getView as the convert view for the later rows.
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(
						desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
        ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
		listView.requestLayout();
	}

	 /**
	  * Shows one schedule row per entry of the JSON array. getItem and getItemId both return the
	  * position, not the JSON object.
	  */
	 public class ScheduleListAdapter extends BaseAdapter {
		 /* initialize all required variables */
		 JSONArray jArr;
		 
		 public ScheduleListAdapter(JSONArray jArr) {
			 this.jArr = jArr;
		        }
			@Override
			public int getCount() {
				return jArr.length();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated on every call and convertView is not reused.
                LayoutInflater inflater = getLayoutInflater();
                View rowView = inflater.inflate(R.layout.exam_row, null,true);
                TextView tv_Date = (TextView)rowView.findViewById(R.id.textView1);
				TextView tv_Time = (TextView)rowView.findViewById(R.id.textView2);
				TextView tv_Subject = (TextView)rowView.findViewById(R.id.textView3);
				if((position % 2) == 1){
					tv_Date.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv_Time.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv_Subject.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}
				
				// If an entry is missing a field, the exception is swallowed. The row then keeps
				// whatever text was set before the failure, or the layout defaults.
				try{
					JSONObject json = jArr.getJSONObject(position);
					tv_Date.setText(json.getString("ExamDate"));
					tv_Date.setTypeface(m_TypeFace);
					tv_Time.setText(json.getString("FromTime")+" to "+json.getString("ToTime"));
					tv_Time.setTypeface(m_TypeFace);
					tv_Subject.setText(json.getString("SubjectName"));
					tv_Subject.setTypeface(m_TypeFace);
				}catch (Exception e) {
				}
				return rowView;
			}

	 }
	 
	 
	 /**
	  * Shows one marks row per JSON entry, using the same absent rule as the inline marks rows.
	  * Subject names equal to "Mathematics" in any case are shown as "Maths". strIsAbsent is a
	  * field, so its value carries over from the last row that had the key.
	  */
	 public class MarksListAdapter extends BaseAdapter {
		 /* initialize all required variables */
		 JSONArray jArr;
		 String strIsAbsent = "";
		 public MarksListAdapter(JSONArray jArr) {
			 this.jArr = jArr;
		        }
			@Override
			public int getCount() {
				return jArr.length();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = getLayoutInflater();
                View rowView = inflater.inflate(R.layout.marks_row, null,true);
                TextView tv_Subject = (TextView)rowView.findViewById(R.id.textView1);
                TextView tv_MaxMarks = (TextView)rowView.findViewById(R.id.textView2);
                TextView tv_ActMarks = (TextView)rowView.findViewById(R.id.textView3);
                TextView tv_Grade = (TextView)rowView.findViewById(R.id.textView4);
                TextView tv_GPA = (TextView)rowView.findViewById(R.id.textView5);
				
				try{
					JSONObject json = jArr.getJSONObject(position);
					if(json.getString("SubjectName") !=null && json.getString("SubjectName").equalsIgnoreCase("Mathematics"))
						tv_Subject.setText("Maths");
					else
						tv_Subject.setText(json.getString("SubjectName"));
					tv_Subject.setTypeface(m_TypeFace);
					tv_MaxMarks.setText(json.getString("MaxMarks"));
					tv_MaxMarks.setTypeface(m_TypeFace);
					// Without an "isabsent" key the marks cell keeps its layout text. When the
					// value is "True", ActualMarks must parse as an int, or the catch leaves the
					// rest of the row unset.
					if(json.has("isabsent")){
						strIsAbsent = json.getString("isabsent");
						if(strIsAbsent != null && strIsAbsent.equalsIgnoreCase("True")){
							if (json.getInt("ActualMarks") > 0)
								tv_ActMarks.setText(json.getString("ActualMarks"));
							else
								tv_ActMarks.setText("AB");
						}else{
							tv_ActMarks.setText(json.getString("ActualMarks"));
						}
					}
					tv_ActMarks.setTypeface(m_TypeFace);
					tv_Grade.setText(json.getString("Grade"));
					tv_Grade.setTypeface(m_TypeFace);
					tv_GPA.setText(json.getString("GradePoint"));
					tv_GPA.setTypeface(m_TypeFace);
				}catch (Exception e) {
				}
				return rowView;
			}

	 }

}
