/*
 * Shows an exam timetable and marks reports for the signed-in student, all built from JSON the
 * server returns. initialize reads the user's settings, builds the side-drawer menu, sets up two
 * header tabs (schedule and marks) and a Basic/Term radio choice, then requests the exam list
 * (case 21). GetScheduleMarks turns a case number into an endpoint URL and a parameter map and
 * hands them to the AsyncTaskManager. onTaskComplete dispatches the reply on the same case number.
 * The exam reply fills the two dropdowns and then requests the terms (25). Picking an entry
 * requests a schedule (22), a basic report (23) or a term report (24). The lists, maps and
 * selected-name fields are shared state: responses write them, and the click handlers and request
 * builder read them.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener, so finished KYCTask runs come back through onTaskComplete. The
 * activity passes itself as both arguments to its AsyncTaskManager.
 */
public class CCESchedule extends Activity implements ITaskCompleteListener
{
	/**
	 * Dropdown contents. m_lstSpinnerValues feeds the schedule dropdown, m_lstMarksValues feeds
	 * the marks dropdown in Basic mode, and m_lstTermsValues feeds it in Term mode. The two exam
	 * lists are appended together in case 21, skipping names already present, so they hold the
	 * same names in the same order.
	 */
	List<String> m_lstSpinnerValues, m_lstMarksValues, m_lstTermsValues;
	
	/**
	 * Maps from displayed name to server id, because a selection only yields the text shown. In
	 * case 21 every row overwrites the exam entry, so the last id for a repeated name wins. Terms
	 * are stored only the first time a name appears, so the first id wins.
	 */
	HashMap<String, String> m_hshExamItems, m_hshTermItems;
	
	AppSettings m_appSettings;
	
	/**
	 * Rebuilt on every request from the SettingURL setting plus an endpoint, so its starting value
	 * is never sent as is.
	 */
	String m_strURL = "";
	String m_strUserName = "";
	String m_strClassId = "";
	String m_strSectionId = "";
	String m_strPartnerID = "";
	/**
	 * Written by either dropdown's item click. Case 22 sends the exam name, while case 23 sends
	 * the looked-up id.
	 */
	String m_strSelectedExam = "", m_strSelectedExamId = "";
	/**
	 * The academic year id goes with every request. The term name and id are set by the marks
	 * dropdown in Term mode, and the id is sent as termId in case 24.
	 */
	String m_strAcademicYearID = "", m_strTerm = "", m_strTermId = "";
	
	ListView m_lvSchedule;
	/**
	 * A plain LinearLayout: cases 23 and 24 inflate marks_row views and add them to it directly,
	 * with no adapter.
	 */
	LinearLayout m_lvMarks;
	
	/**
	 * The two header strips act as tabs. The selected one gets header_bg and the other gets gray.
	 */
	LinearLayout ll_SHeader, ll_MHeader;
	LinearLayout ll_Schedule, ll_Marks;
	
	AutoCompleteTextView m_autoScheduleTextview, m_autoMarksTextview;

	Typeface m_TypeFace;
	
	KYCTask m_task;
	AlertClass m_alert;
	
	TextView m_tvHMax, m_tvHAct, m_tvHGrade, m_tvHGpa, m_tvMarks;
	
	RadioGroup m_marksGroup;
	RadioButton rb1, rb2;
	
	List<String> m_LstUserModules;
	
	RelativeLayout rl_Schedule, rl_Marks;
	
	DrawerGarment mDrawerGarment;
	
	ScheduleListAdapter m_scheduleAdapter;
	
	/**
	 * Either "Basic" or "Term". It decides which list the marks dropdown shows and whether a pick
	 * sends request 23 or 24.
	 */
	String m_strReportType = "Basic";
	
	/**
	 * Attendance summary panel. It is shown when a report reply carries a Table2 key.
	 */
	LinearLayout ll_MarksAtt ;
	
	TextView m_tv_Absent, m_tv_Working, m_tv_Present;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature has to run before setContentView, which Android enforces by
		// throwing once content is set. initialize has to come after setContentView because it
		// looks up views.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cce_schedule);
		
		initialize();
		
	}
	
	/**
	 * Order matters here. The task manager and the lists exist before the closing
	 * GetScheduleMarks(21), whose reply appends to those lists. The tab and radio listeners read
	 * m_lvSchedule, ll_MarksAtt, rb1 and others that are assigned further down, which works
	 * because the listeners run only on a later click.
	 */
	public void initialize()
	{
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(CCESchedule.this);
		
		m_TypeFace  = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes on whatever the previous instance returned from onRetainNonConfigurationInstance,
		// which is the result of retainTask(), or null on a fresh start. This lets a request that
		// was running across a configuration change be picked up again.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_hshExamItems = new HashMap<String, String>();
		
		m_hshTermItems = new HashMap<String, String>();
		
		m_lstSpinnerValues = new ArrayList<String>();
		
		m_lstMarksValues = new ArrayList<String>();
		
		m_lstTermsValues = new ArrayList<String>();
		
		// Read once. The class, section, partner and year values are sent with the requests built
		// later.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		m_strSectionId = m_appSettings.getAppSetting("SectionId");
		
		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getString(R.string.schedule_marks));
		
		ll_SHeader = (LinearLayout)findViewById(R.id.ll_sheader);
		ll_SHeader.setBackgroundResource(R.color.header_bg);
		
		ll_MHeader = (LinearLayout)findViewById(R.id.ll_mheader);
		ll_MHeader.setBackgroundResource(R.color.gray);
		
		ll_Schedule = (LinearLayout)findViewById(R.id.ll_schedule);
		ll_Schedule.setVisibility(View.VISIBLE);
		
		ll_Marks = (LinearLayout)findViewById(R.id.ll_marks);
		ll_Marks.setVisibility(View.GONE);
		
		rl_Schedule = (RelativeLayout)findViewById(R.id.rl_schedule);
		rl_Marks = (RelativeLayout)findViewById(R.id.rl_marks);
		rl_Marks.setVisibility(View.GONE);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		
		ListView lv = (ListView) findViewById(R.id.list1);
		
		// MODULE selects one of three menu layouts: 0, 6, or anything else. Each label add is
		// paired with an image add, because ImageAndTextAdapter receives the two lists side by
		// side. For example, module 0 with the modules "Alerts" and "Events" yields txt_dash_al
		// and txt_dash_ev, then txt_dash_ma and txt_dash_lg.
		int module = m_appSettings.getModule("MODULE");
		
		List<String> lstItems = new ArrayList<String>();
		
		List<Integer> lstImages = new ArrayList<Integer>();
		
		m_LstUserModules = new ArrayList<String>();
		// Fills m_LstUserModules from settings. The list was created just above, so the null check
		// that follows always passes.
		getUserModules();
		
		if(m_LstUserModules != null)
		{
			if(module == 0 )
			{
				if (m_LstUserModules.contains("Alerts")) {
					lstItems.add(getString(R.string.txt_dash_al));
					lstImages.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					lstItems.add(getString(R.string.txt_dash_hw));
					lstImages.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					lstItems.add(getString(R.string.txt_dash_fd));
					lstImages.add(R.drawable.fee_ic);
				}

				if (m_LstUserModules.contains("Events")) {
					lstItems.add(getString(R.string.txt_dash_ev));
					lstImages.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstItems.add(getString(R.string.txt_dash_at));
					lstImages.add(R.drawable.attendance_ic);
				}

				if (m_LstUserModules.contains("Time Table")) {
					lstItems.add(getString(R.string.txt_dash_tt));
					lstImages.add(R.drawable.time_table_ic);
				}

				if (m_LstUserModules.contains("Examination")) {
					lstItems.add(getString(R.string.txt_dash_ex));
					lstImages.add(R.drawable.exams_ic);
				}

				if (m_LstUserModules.contains("Feed Back")) {
					lstItems.add(getString(R.string.txt_dash_fb));
					lstImages.add(R.drawable.feedback_ic);
				}
				// Added whatever modules the user has, so module 0 always ends with these two
				// entries.
				lstItems.add(getString(R.string.txt_dash_ma));
				lstImages.add(R.drawable.my_account_ic);
				
				lstItems.add(getString(R.string.txt_dash_lg));
				lstImages.add(R.drawable.logout_ic);
				
			}
			else if(module == 6)
			{
				if (m_LstUserModules.contains("Events")) {
					lstItems.add(getString(R.string.txt_dash_ev));
					lstImages.add(R.drawable.events_ic);
				}
				
				if (m_LstUserModules.contains("Attendance")) {
					// Module 6 labels attendance with txt_dash_sat instead of txt_dash_at.
					lstItems.add(getString(R.string.txt_dash_sat));
					lstImages.add(R.drawable.attendance_ic);
				}
				
				lstItems.add(getString(R.string.txt_dash_ma));
				lstImages.add(R.drawable.my_account_ic);
				
				lstItems.add(getString(R.string.txt_dash_lg));
				lstImages.add(R.drawable.logout_ic);
			}
			else
			{
				if (m_LstUserModules.contains("Events")) {
					lstItems.add(getString(R.string.txt_dash_ev));
					lstImages.add(R.drawable.events_ic);
				}
				
				if (m_LstUserModules.contains("Fee Management")) {
					lstItems.add(getString(R.string.txt_dash_fm));
					lstImages.add(R.drawable.fee_ic);
				}
				
				// This branch has no txt_dash_ma entry, only Logout after the optional items.
				lstItems.add(getString(R.string.txt_dash_lg));
				lstImages.add(R.drawable.logout_ic);
			}
		}

		ImageAndTextAdapter adapter = new ImageAndTextAdapter(CCESchedule.this, R.layout.custom_listview, lstItems,lstImages);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ClickItemListener(CCESchedule.this, false, mDrawerGarment, 2, getString(R.string.txt_dash_ex)));
		
		View  lay = findViewById(R.id.tabBar);
		View headerView = lay.findViewById(R.id.header);
		ImageView menuimg = (ImageView) headerView.findViewById(R.id.menu);
		
		TextView tvOptions = (TextView) findViewById(R.id.options);
		TextView tvImage = (TextView) findViewById(R.id.tv_image);
		TextView tvPayment = (TextView) findViewById(R.id.tv_payment);
		TextView tvTitle1 = (TextView) findViewById(R.id.title);
		tvOptions.setTypeface(m_TypeFace);
		tvTitle1.setTypeface(m_TypeFace);
		tvImage.setTypeface(m_TypeFace);
		tvPayment.setTypeface(m_TypeFace);
		
		final ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// overridePendingTransition right after finish sets the animation used for leaving
				// this screen.
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		menuimg.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				mDrawerGarment.openDrawer();
			}
		});
		
		// Switching to the schedule tab hides the schedule list until a new exam is picked and
		// clears both dropdown texts. It also puts the marks side back into Basic mode, so the
		// next visit to the marks tab starts from the exam list.
		ll_SHeader.setOnClickListener(new View.OnClickListener() {
			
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
				ll_MarksAtt.setVisibility(View.GONE);
				
				m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
				
				// If Term was checked, this change also fires the radio listener, which rebinds
				// the marks dropdown itself before the explicit call below.
				rb1.setChecked(true);
				rb2.setChecked(false);
				
				m_strReportType = "Basic";
				// Rebinds the marks dropdown to exam names even when Basic was already checked,
				// and ProceedToMarks also hides any report rows left over.
				ProceedToMarks(m_lstMarksValues);
			}
		});
		
		// Shows the marks area and its radio group. Report rows hidden by an earlier tab switch
		// stay hidden until a new pick.
		ll_MHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				ll_SHeader.setBackgroundResource(R.color.gray);
				ll_MHeader.setBackgroundResource(R.color.header_bg);
				
				ll_Schedule.setVisibility(View.GONE);
				ll_Marks.setVisibility(View.VISIBLE);
				
				rl_Schedule.setVisibility(View.GONE);
				rl_Marks.setVisibility(View.VISIBLE);
				
				m_marksGroup.setVisibility(View.VISIBLE);
				
				m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
			}
		});
		
		TextView tvDate = (TextView) findViewById(R.id.text_date);
		tvDate.setTypeface(m_TypeFace);
		TextView tvTime = (TextView) findViewById(R.id.text_time);
		tvTime.setTypeface(m_TypeFace);
		TextView tvSubject = (TextView) findViewById(R.id.text_sub);
		tvSubject.setTypeface(m_TypeFace);
		
		TextView tvScheduleExam = (TextView) findViewById(R.id.text_sc_exm);
		tvScheduleExam.setTypeface(m_TypeFace);
		
		m_tvMarks = (TextView) findViewById(R.id.text_mar_exm);
		m_tvMarks.setTypeface(m_TypeFace);
		
		TextView tvSub = (TextView) findViewById(R.id.text_lsub);
		tvSub.setTypeface(m_TypeFace);
		m_tvHMax = (TextView) findViewById(R.id.text_lmax);
		m_tvHMax.setTypeface(m_TypeFace);
		m_tvHAct = (TextView) findViewById(R.id.text_lact);
		m_tvHAct.setTypeface(m_TypeFace);
		m_tvHGrade = (TextView) findViewById(R.id.text_lgrade);
		m_tvHGrade.setTypeface(m_TypeFace);
		m_tvHGpa = (TextView) findViewById(R.id.text_lgpa);
		m_tvHGpa.setTypeface(m_TypeFace);
		m_tvHGpa.setVisibility(View.GONE);
		
		m_lvSchedule = (ListView) findViewById(R.id.schedule_listview);
		m_lvMarks = (LinearLayout) findViewById(R.id.marks_listview);
		
		m_autoScheduleTextview = (AutoCompleteTextView) findViewById(R.id.spinner_schedule);
		m_autoScheduleTextview.setEnabled(false);
		
		m_autoMarksTextview = (AutoCompleteTextView) findViewById(R.id.spinner_marks);
		m_autoMarksTextview.setEnabled(false);
		
		m_marksGroup = (RadioGroup)findViewById(R.id.marks_group);
		m_marksGroup.setVisibility(View.GONE);
		
		rb1 = (RadioButton) findViewById(R.id.radio0);
		rb1.setTypeface(m_TypeFace);
		
		rb2 = (RadioButton) findViewById(R.id.radio1);
		rb2.setTypeface(m_TypeFace);
	
		m_marksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// radio0 restores the Basic column labels and hides the fifth column. radio1 shows
				// placeholder FA1/FA2/SA1 labels, which a term report later replaces with the
				// names found in its Total key.
				switch(checkedId)
				{
					case R.id.radio0:
						m_strReportType = "Basic";
						m_tvMarks.setText(getString(R.string.txt_exam));
						m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
						m_tvHMax.setText(getString(R.string.txt_max_marks));
						m_tvHAct.setText(getString(R.string.txt_act_marks));
						m_tvHGrade.setText(getString(R.string.txt_grade));
						m_tvHGpa.setVisibility(View.GONE);
						ll_MarksAtt.setVisibility(View.GONE);
						ProceedToMarks(m_lstMarksValues);
					break;
					
					case R.id.radio1:
						m_strReportType = "Term";
						m_tvMarks.setText(getString(R.string.txt_term));
						m_autoMarksTextview.setHint(getString(R.string.txt_select_term));
						m_tvHMax.setText("FA1");
						m_tvHAct.setText("FA2");
						m_tvHGrade.setText("SA1");
						m_tvHGpa.setText("Total (FA1+FA2+SA1)");
						m_tvHGpa.setVisibility(View.VISIBLE);
						ll_MarksAtt.setVisibility(View.GONE);
						// If the terms reply (case 25) has not arrived yet, this list is still
						// empty and the dropdown opens with no entries.
						ProceedToMarks(m_lstTermsValues);
					break;
					
					default:
					break;
				}
			}
		});
		
		ll_MarksAtt = (LinearLayout)findViewById(R.id.ll_marks_att);
		ll_MarksAtt.setVisibility(View.GONE);
		
		TextView tvMarkAtBase = (TextView) findViewById(R.id.text_mark_att_head);
		tvMarkAtBase.setTypeface(m_TypeFace);
		TextView tvMarkAtW = (TextView) findViewById(R.id.text_mark_absent);
		tvMarkAtW.setTypeface(m_TypeFace);
		TextView tvMarkAtIn = (TextView) findViewById(R.id.text_mark_working);
		tvMarkAtIn.setTypeface(m_TypeFace);
		TextView tvMarkAtProg = (TextView) findViewById(R.id.text_mark_present);
		tvMarkAtProg.setTypeface(m_TypeFace);
		
		m_tv_Absent = (TextView) findViewById(R.id.text_mark_absent_value);
		m_tv_Absent.setTypeface(m_TypeFace);
		m_tv_Working = (TextView) findViewById(R.id.text_mark_working_value);
		m_tv_Working.setTypeface(m_TypeFace);
		m_tv_Present = (TextView) findViewById(R.id.text_mark_present_value);
		m_tv_Present.setTypeface(m_TypeFace);
		
		// The first request. Its reply fills the exam dropdowns and then triggers the terms
		// request.
		GetScheduleMarks(21);
	}
	
	/**
	 * Rebinds the marks dropdown, which also clears its text, then hides report rows so a report
	 * from the other mode is not left under the new list. A null list keeps the previous adapter
	 * but still hides the rows.
	 */
	public void ProceedToMarks(List<String> list)
	{
		if(list != null)
		{
			spinnerMarksValues(list);
		}
		
		m_lvMarks.setVisibility(View.GONE);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		// Back closes an open drawer without leaving. Otherwise it finishes with the slide
		// animation. Any other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();
				return false;
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}
	
	protected void onStop()
	{
		// Closes the drawer on stop, so the screen is not left with the drawer open.
		if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
		{
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}
	
	/**
	 * Parses the "<username>_MODULES" setting as colon-separated names. For example, "Alerts:
	 * Events" trims and splits into "Alerts" and "Events", and "Alerts:" gives just "Alerts"
	 * because split drops trailing empties. A value with no colon is added whole and untrimmed. A
	 * null or empty value leaves the list empty.
	 */
	public void getUserModules()
	{
		if (m_LstUserModules != null)
		{
			m_LstUserModules.clear();
		}
		String strmodules = m_appSettings.getAppSetting(m_strUserName+ "_MODULES");
		if (strmodules != null && !strmodules.equalsIgnoreCase("")) 
		{
			if (strmodules.contains(":"))
			{
				String[] ary = strmodules.trim().split(":");

				if (ary != null && ary.length > 0)
				{
					for (String str : ary)
					{
						m_LstUserModules.add(str.trim());
					}
				}
			} 
			else 
			{
				m_LstUserModules.add(strmodules);
			}
		}
	}
	
	/**
	 * Null until initialize creates it, so onRetainNonConfigurationInstance and setupTask rely on
	 * initialize having run.
	 */
	AsyncTaskManager mAsyncTaskManager = null;

	public Object onRetainNonConfigurationInstance() 
	{
		// Android calls this on a configuration change. The returned object reaches the next
		// instance through getLastNonConfigurationInstance.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Resets the manager and then installs a new KYCTask. params holds the case number as text,
	 * the URL and the serialized map, and onTaskComplete later reads the case back from m_nCase.
	 */
	public void setupTask(String[] params) 
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	/**
	 * Uses the AutoCompleteTextView as a pick-only dropdown. It is not focusable, its threshold of
	 * 100 characters keeps typing from filtering the list, and a tap hides the keyboard and opens
	 * the full list. The adapter wraps m_lstSpinnerValues itself.
	 */
	public void spinnerScheduleValues()
	{		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSpinnerValues);
		
		m_autoScheduleTextview.setEnabled(true);
		m_autoScheduleTextview.setSingleLine();
		m_autoScheduleTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoScheduleTextview.setAdapter(adapter);
		m_autoScheduleTextview.setFocusable(false);
		m_autoScheduleTextview.setTypeface(m_TypeFace);
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m_autoScheduleTextview.setThreshold(100);
		
		m_autoScheduleTextview.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				inputManager.hideSoftInputFromWindow(m_autoScheduleTextview.getWindowToken(), 0);
				m_autoScheduleTextview.showDropDown();
			}
		});
		
		m_autoScheduleTextview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// For example, picking "Term Exam" reads its id from m_hshExamItems. It then hides
				// the old timetable and asks for the new one (case 22), which is sent by name.
				m_strSelectedExam = (String)parent.getItemAtPosition(position);
				m_strSelectedExamId = m_hshExamItems.get(m_strSelectedExam);
				
				m_lvSchedule.setVisibility(View.GONE);
				GetScheduleMarks(22);
			}
		});
	}
	
	/**
	 * Same dropdown setup as the schedule one, over whichever list the caller passes. It clears
	 * the text so a pick from the previous list is not shown.
	 */
	public void spinnerMarksValues(List<String> list)
	{	
		m_autoMarksTextview.setEnabled(true);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, list);
		
		m_autoMarksTextview.setSingleLine();
		m_autoMarksTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoMarksTextview.setAdapter(adapter);
		m_autoMarksTextview.setFocusable(false);
		m_autoMarksTextview.setTypeface(m_TypeFace);
		m_autoMarksTextview.setText("");
		
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m_autoMarksTextview.setThreshold(100);
		
		m_autoMarksTextview.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				inputManager.hideSoftInputFromWindow(m_autoMarksTextview.getWindowToken(), 0);
				m_autoMarksTextview.showDropDown();
			}
		});
		
		m_autoMarksTextview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				m_lvMarks.setVisibility(View.GONE);
				ll_MarksAtt.setVisibility(View.GONE);
				// m_strReportType is read at click time, so the mode current when the item is
				// tapped decides the request. Any value other than "Basic" is handled as a term
				// pick.
				if(m_strReportType != null && m_strReportType.equalsIgnoreCase("Basic"))
				{
					m_strSelectedExam = (String)parent.getItemAtPosition(position);
					m_strSelectedExamId = m_hshExamItems.get(m_strSelectedExam);
					
					GetScheduleMarks(23);
				}
				else
				{
					m_strTerm = (String)parent.getItemAtPosition(position);
					m_strTermId = m_hshTermItems.get(m_strTerm);
					
					GetScheduleMarks(24);
				}
			}
		});
	}

	// Request codes: 21 exams, 22 exam schedule, 23 basic report, 24 term report, 25 terms
	public void GetScheduleMarks(int nCase) 
	{
		// When offline, only a toast appears and nothing is sent. On startup this leaves both
		// dropdowns disabled.
		if (NetWorkStatus.getNetWorkStatus()) 
		{
			// Keys are sent exactly as spelled, including the mixed case between cases (ClassId,
			// classId, partnerId, PartnerID). Renaming one changes the request.
			HashMap<String, String> hshValues = new HashMap<String, String>();

			if (nCase == 21)
			{
				hshValues.put("ClassId", m_strClassId);
				hshValues.put("PartnerID", m_strPartnerID);
				hshValues.put("acdemicId", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?";
			}
			else if (nCase == 22)
			{
				hshValues.put("ClassId", m_strClassId);
				hshValues.put("Section", m_strSectionId);
				hshValues.put("PartnerID", m_strPartnerID);
				hshValues.put("SelectedExam", m_strSelectedExam);
				hshValues.put("AcademicYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "ViewCCEExamSchedule/?";
			}
			else if (nCase == 23)
			{
				hshValues.put("userID", m_strUserName);
				hshValues.put("classId", m_strClassId);
				hshValues.put("sectionId", m_strSectionId);
				hshValues.put("partnerId", m_strPartnerID);
				hshValues.put("examslist", m_strSelectedExamId); 
				hshValues.put("academicyearid", m_strAcademicYearID); 
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "BasicProgressReportData/?";
			}
			else if (nCase == 24)
			{
				hshValues.put("userID", m_strUserName);
				hshValues.put("classId", m_strClassId);
				hshValues.put("sectionId", m_strSectionId);
				hshValues.put("partnerId", m_strPartnerID);
				hshValues.put("termId", m_strTermId); 
				hshValues.put("academicyearid", m_strAcademicYearID); 
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "CCETermReport/?";
			}
			else if (nCase == 25)
			{
				hshValues.put("partnerId", m_strPartnerID);
				hshValues.put("academicyearid", m_strAcademicYearID); 
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "CCETerms/?";
			}
			// The map goes out in its HashMap toString form, such as {ClassId=3, PartnerID=5},
			// with entry order set by hashing rather than insertion. A case outside 21 to 25 still
			// sends a request, with an empty map and the previous URL.
			setupTask(new String[] { "" + nCase, m_strURL, hshValues.toString() });
		} 
		else 
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	/**
	 * The rows of the latest basic report. Row click listeners index into it by tag, so each case
	 * 23 reply replaces what earlier rows would show.
	 */
	JSONArray m_JsonArr = null;

	/**
	 * Takes the case number from the finished task and normalizes the reply with
	 * convertStandardJSONString. An empty reply shows a Server Problem alert, and non-JSON text is
	 * shown as the alert body. Valid JSON is handled by the matching case branch. Any exception,
	 * such as a missing key, is printed and ends handling at that point, leaving the views partly
	 * updated.
	 */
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
				int nPosition = ((KYCTask) task).m_nCase;

				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());

				if (strResult == null || strResult.equalsIgnoreCase("")) 
				{
					m_alert.showAlert("Alert", "Server Problem");
				}
				else if (m_appSettings.isJSONValid(strResult))
				{
					JSONObject jObj = new JSONObject(strResult);
					if(nPosition == 21)
					{
						// For example, rows with Examination "FA1" and ids 3 and 4 put "FA1" into
						// each list once, and the map ends with FA1 -> 4.
						JSONArray mJArr = jObj.getJSONArray("Table");
						if (mJArr != null && mJArr.length() > 0) 
						{
							for (int i = 0; i < mJArr.length(); i++) 
							{
								JSONObject jCObj = mJArr.getJSONObject(i);
								if (jCObj != null) 
								{
									String strTermId = jCObj.getString("CCETermID");
									
									if(strTermId != null && !strTermId.equals(""))
									{
										// A non-numeric term id aborts processing of the response
										Integer.parseInt(strTermId);
									}
									if(!m_lstSpinnerValues.contains(jCObj.getString("Examination")))
									{
										m_lstSpinnerValues.add(jCObj.getString("Examination"));
										m_lstMarksValues.add(jCObj.getString("Examination"));
									}
									m_hshExamItems.put(jCObj.getString("Examination"), jCObj.getString("ExaminationID"));
								}
							}
						}
						// With no exams, both dropdowns stay disabled from initialize.
						if(m_lstSpinnerValues.size() > 0)
						{
							spinnerMarksValues(m_lstMarksValues);
							spinnerScheduleValues();
						}
						
						// Requested after the exam reply is processed, whether or not any exams
						// came back. An exception earlier in this branch skips it.
						GetScheduleMarks(25);
					}
					else if(nPosition == 22)
					{
						JSONArray rJArr = jObj.getJSONArray("");
						
						// A new adapter is built on every schedule reply, replacing the previous
						// rows.
						m_lvSchedule.setVisibility(View.VISIBLE);
						m_scheduleAdapter = new ScheduleListAdapter(rJArr);
						m_lvSchedule.setAdapter(m_scheduleAdapter);
					}
					else if(nPosition == 23)
					{
						JSONArray rJArr = jObj.getJSONArray("Table1");
						// Stored before building rows because each row's click handler reads this
						// field.
						m_JsonArr = rJArr;
						m_lvMarks.setVisibility(View.VISIBLE);
						// Clears rows from the previous report before adding the new ones.
						m_lvMarks.removeAllViews();
						for(int i=0; i < rJArr.length(); i++)
						{
							LayoutInflater inflater = (LayoutInflater) getApplicationContext()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							
							final View mLinearView = inflater.inflate(R.layout.marks_row, null);
							
							TextView tv1 = (TextView) mLinearView.findViewById(R.id.textView1);
							TextView tv2 = (TextView) mLinearView.findViewById(R.id.textView2);
							TextView tv3 = (TextView) mLinearView.findViewById(R.id.textView3);
							TextView tv4 = (TextView) mLinearView.findViewById(R.id.textView4);
							TextView tv5 = (TextView) mLinearView.findViewById(R.id.textView5);
							
							// Odd rows get a light gray background for striping.
							if (i % 2 == 1)
							{
								tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
							}
							
							JSONObject jOBJ = rJArr.getJSONObject(i);
							
							tv1.setText(jOBJ.getString("Subject"));
							tv1.setTypeface(m_TypeFace);
							
							// "Total" holds obtained/max. For example, "45/50" puts 50 in the
							// second column and 45 in the third. A value without a slash, such as
							// "A", fills both columns. Something like "1/2/3" or an empty value
							// leaves both blank.
							String strMaxGrade = jOBJ.getString("Total");
							
							if(strMaxGrade != null && !strMaxGrade.equalsIgnoreCase(""))
							{
								if(strMaxGrade.contains("/"))
								{
									String[] ary = strMaxGrade.split("/");
									
									if(ary != null && ary.length == 2)
									{
										tv2.setText(ary[1]);
										tv3.setText(ary[0]);
									}
								}
								else
								{
									tv2.setText(strMaxGrade);
									tv3.setText(strMaxGrade);
								}
							}
							tv2.setTypeface(m_TypeFace);
							tv3.setTypeface(m_TypeFace);
							
							tv4.setText(jOBJ.getString("Grade"));
							tv4.setTypeface(m_TypeFace);

							// The fifth column is unused in Basic mode, so it is hidden.
							tv5.setText("--");
							tv5.setVisibility(View.GONE);
							tv5.setTypeface(m_TypeFace);
							
							// The tag stores the row index. The click handler parses it back to
							// fetch that row from m_JsonArr and shows every field of the row in a
							// popup.
							mLinearView.setTag(i);
							
							m_lvMarks.addView(mLinearView);
							
							mLinearView.setOnClickListener(new OnClickListener() 
							{
								
								@Override
								public void onClick(View v) 
								{
									try 
									{
										int pos = Integer.parseInt(mLinearView.getTag().toString());
										Log.d("ITEM", m_JsonArr.getJSONObject(pos).toString());
										showPopupDialog(m_JsonArr.getJSONObject(pos));
									}
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
								}
							});
						}
						
						// The panel shows whenever Table2 is present. An empty Table2 leaves the
						// previous attendance numbers in place.
						if(jObj.has("Table2"))
						{
							ll_MarksAtt.setVisibility(View.VISIBLE);
							
							JSONArray aArr = jObj.getJSONArray("Table2");
							
							if(aArr.length() > 0)
							{
								JSONObject jOBJ = aArr.getJSONObject(0);
								m_tv_Absent.setText(jOBJ.getString("AbsentDays"));
								m_tv_Working.setText(jOBJ.getString("NoOfDaysWorking"));
								m_tv_Present.setText(jOBJ.getString("NoDaysPresent"));
							}
						}
					}
					else if(nPosition == 24)
					{
						JSONArray rJArr = jObj.getJSONArray("Table1");
						
						m_lvMarks.setVisibility(View.VISIBLE);
						m_lvMarks.removeAllViews();
						
						String[] ary = null;
						String strKey = "";
						
						if(rJArr != null && rJArr.length() > 0)
						{
							JSONObject jObjOne = rJArr.getJSONObject(0);
							
							// Keeps the last key containing "Total". JSONObject key order is not
							// fixed, so when several keys match, which one wins depends on
							// iteration order.
							Iterator<String> iter = jObjOne.keys();
							
							while(iter.hasNext())
							{
								String keys = iter.next().toString().trim();
								
								if(keys.contains("Total"))
								{
									strKey = keys;
								}
							}
							
							if(strKey != null && strKey.contains("("))
							{
								// For example, "Total (FA1+FA2+SA1)" becomes "FA1+FA2+SA1" and
								// splits on the escaped plus sign into three column names used as
								// headers. A key with "(" but no ")" makes substring throw, which
								// ends handling in the outer catch.
								strKey = strKey.substring(strKey.indexOf("(") + 1, strKey.indexOf(")"));
								
								Log.d("KEY", strKey);
								
								if(strKey.contains("+"))
								{
									ary = strKey.split("\\+");
								}
								
								// Anything other than three parts leaves the header labels as they
								// were, and rows then show only the subject.
								if(ary != null && ary.length == 3)
								{
									m_tvHMax.setText(ary[0].toString().trim());
									m_tvHAct.setText(ary[1].toString().trim());
									m_tvHGrade.setText(ary[2].toString().trim());
									m_tvHGpa.setText("Total ("+strKey+")");
								}
							}
						}
						
						for(int i=0; i < rJArr.length(); i++)
						{
							LayoutInflater inflater = (LayoutInflater) getApplicationContext()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							
							View mLinearView = inflater.inflate(R.layout.marks_row, null);
							
							TextView tv1 = (TextView) mLinearView.findViewById(R.id.textView1);
							TextView tv2 = (TextView) mLinearView.findViewById(R.id.textView2);
							TextView tv3 = (TextView) mLinearView.findViewById(R.id.textView3);
							TextView tv4 = (TextView) mLinearView.findViewById(R.id.textView4);
							TextView tv5 = (TextView) mLinearView.findViewById(R.id.textView5);
							
							if (i % 2 == 1)
							{
								tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
							}
							
							JSONObject jOBJ = rJArr.getJSONObject(i);
							
							tv1.setText(jOBJ.getString("SUBJECT"));
							tv1.setTypeface(m_TypeFace);
							
							// Each row's cells are read by the three parsed names. The total is
							// read by the key rebuilt as "Total (" + inner + ")", so it matches
							// only a reply key in that exact spacing. Otherwise getString throws
							// and row building stops.
							if(ary != null && ary.length == 3)
							{
								tv2.setText(jOBJ.getString(ary[0].toString().trim()));
								tv2.setTypeface(m_TypeFace);
								
								tv3.setText(jOBJ.getString(ary[1].toString().trim()));
								tv3.setTypeface(m_TypeFace);
								
								tv4.setText(jOBJ.getString(ary[2].toString().trim()));
								tv4.setTypeface(m_TypeFace);
								
								tv5.setText(jOBJ.getString("Total ("+strKey+")"));
								tv5.setTypeface(m_TypeFace);
							}
							
							mLinearView.setTag(i);
							
							m_lvMarks.addView(mLinearView);
						}
						
						if(jObj.has("Table2"))
						{
							ll_MarksAtt.setVisibility(View.VISIBLE);
							
							JSONArray aArr = jObj.getJSONArray("Table2");
							
							if(aArr.length() > 0)
							{
								JSONObject jOBJ = aArr.getJSONObject(0);
								m_tv_Absent.setText(jOBJ.getString("AbsentDays"));
								m_tv_Working.setText(jOBJ.getString("NoOfDaysWorking"));
								m_tv_Present.setText(jOBJ.getString("NoDaysPresent"));
							}
						}
					}
					else if(nPosition == 25)
					{
						// Term names are added once, with the id of their first occurrence. The
						// list is bound to the marks dropdown only when the Term radio is chosen.
						JSONArray mJArr = jObj.getJSONArray("Table");
						if (mJArr != null && mJArr.length() > 0) 
						{
							for (int i = 0; i < mJArr.length(); i++) 
							{
								JSONObject jCObj = mJArr.getJSONObject(i);
								
								if (jCObj != null) 
								{
									if(!m_lstTermsValues.contains(jCObj.getString("TermName")))
									{
										m_lstTermsValues.add(jCObj.getString("TermName"));
										m_hshTermItems.put(jCObj.getString("TermName"), jCObj.getString("TermMasterId"));
									}
								}
							}
						}
					}
				}
				else
				{
					m_alert.showAlert("Alert", strResult);
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Adapter over subject rows with SubjectName, MaxMarks, ActualMarks, Grade and GradePoint.
	 * getView inflates a new row on every call rather than reusing convertView. A missing field
	 * leaves the rest of that row blank with no error shown.
	 */
	public class MarksListAdapter extends BaseAdapter
	{
		JSONArray jArr;
		/**
		 * Shared across rows and reassigned only for rows that carry an isabsent key.
		 */
		String strIsAbsent = "";
		
		public MarksListAdapter(JSONArray jSonArr) 
		{
			jArr = jSonArr;
		}

		@Override
		public int getCount() {
			return jArr.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View mLinearView = getLayoutInflater().inflate(R.layout.marks_row, null, true);
			
			TextView tv1 = (TextView) mLinearView.findViewById(R.id.textView1);
			TextView tv2 = (TextView) mLinearView.findViewById(R.id.textView2);
			TextView tv3 = (TextView) mLinearView.findViewById(R.id.textView3);
			TextView tv4 = (TextView) mLinearView.findViewById(R.id.textView4);
			TextView tv5 = (TextView) mLinearView.findViewById(R.id.textView5);
			
			
			try
			{
				JSONObject jOBJ = jArr.getJSONObject(position);
				// "Mathematics" in any letter case is shortened to "Maths". Other names are shown
				// unchanged.
				if(jOBJ.getString("SubjectName") != null && jOBJ.getString("SubjectName").equalsIgnoreCase("Mathematics"))
				{
					tv1.setText("Maths");
				}
				else
				{
					tv1.setText(jOBJ.getString("SubjectName"));
				}
				tv1.setTypeface(m_TypeFace);
				
				tv2.setText(jOBJ.getString("MaxMarks"));
				tv2.setTypeface(m_TypeFace);
				
				// With isabsent "True", marks above 0 are still shown, and 0 or less shows "AB".
				// Without an isabsent key, the marks cell is never set.
				if(jOBJ.has("isabsent")){
					strIsAbsent = jOBJ.getString("isabsent");
					if(strIsAbsent != null && strIsAbsent.equalsIgnoreCase("True")){
						if(jOBJ.getInt("ActualMarks") > 0)
						{
							tv3.setText(jOBJ.getString("ActualMarks"));
						}
						else
						{
							tv3.setText("AB");
						}
					}else{
						tv3.setText(jOBJ.getString("ActualMarks"));
						}
					}
				tv3.setTypeface(m_TypeFace);
				
				tv4.setText(jOBJ.getString("Grade"));
				tv4.setTypeface(m_TypeFace);
				
				tv5.setText(jOBJ.getString("GradePoint"));
				tv5.setTypeface(m_TypeFace);
			}
			catch(Exception e)
			{
				
			}
			
			return mLinearView;
		}
		
	}
	
	/**
	 * Builds the timetable rows: date, time span and subject, striped on odd positions. For
	 * example, FromTime "09:00" and ToTime "12:00" show as "09:00 to 12:00".
	 */
	public class ScheduleListAdapter extends BaseAdapter
	{
		JSONArray jArr;
		
		public ScheduleListAdapter(JSONArray jSonArr) 
		{
			jArr = jSonArr;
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
			// A fresh row is inflated per call, so striping is always recomputed for the position.
			View mLinearView = getLayoutInflater().inflate(R.layout.exam_row, null, true);
			
			TextView tv1 = (TextView) mLinearView.findViewById(R.id.textView1);
			TextView tv2 = (TextView) mLinearView.findViewById(R.id.textView2);
			TextView tv3 = (TextView) mLinearView.findViewById(R.id.textView3);
			
			if (position % 2 == 1)
			{
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			
			try
			{
				JSONObject jOBJ = jArr.getJSONObject(position);
				tv1.setText(jOBJ.getString("ExamDate"));
				tv1.setTypeface(m_TypeFace);
				
				tv2.setText(jOBJ.getString("FromTime") + " to " + jOBJ.getString("ToTime"));
				tv2.setTypeface(m_TypeFace);
				
				tv3.setText(jOBJ.getString("SubjectName"));
				tv3.setTypeface(m_TypeFace);
				
			}
			catch(Exception e)
			{
				
			}
			
			return mLinearView;
		}
		
	}
	
	/**
	 * Opens a cancelable dialog listing every key and value of one report row. Tapping lllay or
	 * outside the dialog closes it.
	 */
	public void showPopupDialog(JSONObject mObj)
	{
		final Dialog m_CaptureDialog;
		m_CaptureDialog = new Dialog(CCESchedule.this, R.style.LightThemeSelector);
		m_CaptureDialog.setCancelable(true);
		m_CaptureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cce_popup, null, false);
		
		int i = 0;
		
		m_CaptureDialog.setCanceledOnTouchOutside(true);
		m_CaptureDialog.setContentView(layout);
		m_CaptureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
		
		LinearLayout lllay = (LinearLayout)layout.findViewById(R.id.lllay);
		lllay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_CaptureDialog.dismiss();
			}
		});
		
		LinearLayout listLay = (LinearLayout)layout.findViewById(R.id.ll_list);
		
		Iterator<String> iterator = mObj.keys();
		
		while (iterator.hasNext()) 
		{
			LayoutInflater lInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View tLinearView = lInflater.inflate(R.layout.cce_popup_row, null);
			
			String value = "";
			TextView tvKey = (TextView) tLinearView.findViewById(R.id.tv_key);
			TextView tvValue = (TextView) tLinearView.findViewById(R.id.tv_value);
			
			// i is incremented before the key is read, so a row that fails to read still shifts
			// the striping of the rows after it.
			if (i % 2 == 1)
			{
				tvKey.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tvValue.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			
			i++;
			
		    try 
		    {
		    	String key = (String) iterator.next();
		    	value = mObj.getString(key);
		    	
		    	tvKey.setText(key);
		    	tvKey.setTypeface(m_TypeFace);
		    	
		    	tvValue.setText(value);
		    	tvValue.setTypeface(m_TypeFace);
		    	
		    	// A row is added only after both key and value are set. A failure skips the row
		    	// without a message.
		    	listLay.addView(tLinearView);
			}
		    catch (Exception e) {
			}
		}
		
		m_CaptureDialog.show();
	}

	/**
	 * Sets the list's height to the sum of every row's measured height plus the dividers between
	 * rows, so the list is as tall as its content. For example, three 40px rows with a 1px divider
	 * give 120 + 2 = 122. With no rows the formula gives minus the divider height, and -1 equals
	 * MATCH_PARENT.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) 
	{
		BaseAdapter listAdapter = (BaseAdapter)listView.getAdapter();
		if (listAdapter == null) 
		{
			return;
		}

		int totalHeight = 0;
		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// Passes the previous row back as convertView. The adapters here inflate a fresh view
			// regardless.
			listItem = listAdapter.getView(i, listItem, listView);
			if(i == 0)
			{
				listItem.setLayoutParams(new LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));
			}
			// An UNSPECIFIED height spec lets each row report its natural height.
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
