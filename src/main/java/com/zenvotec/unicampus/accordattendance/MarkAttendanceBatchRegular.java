/*
 * Runs one attendance period as an Android screen: it loads a roster from the server, lets the
 * teacher tap students to mark them absent, saves or resets the period, and offers a second tab
 * that builds an absence report through chained dropdowns. Every request is a key/value map sent
 * through setupTask with a numeric case code, and onTaskComplete branches on that code to parse
 * the reply, fill the shared lists and often start the next request. bDept, taken from the
 * launching intent, chooses between the batch endpoints and the college class/year/subject
 * endpoints for loading, absentees, saving and resetting. On the mark tab the roster request (29
 * or 43) leads to the absentee request (31), which builds MultiListAdapter over m_lstMultiStudent;
 * saving (32) and resetting (39) then update that same list and adapter.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentObject;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so the AsyncTaskManager created in onCreate reports every
 * finished request to onTaskComplete on this activity.
 */
public class MarkAttendanceBatchRegular extends Activity implements
		ITaskCompleteListener, OnItemClickListener {
	/** Variable Declaration **/
	ListView lv_AbscentList;
	/**
	 * Set to true once the report tab is opened; pickerListener then stops requesting the
	 * all-classes summary (case 30) when the mark date changes.
	 */
	boolean isViewClicked = false;
	/**
	 * Roster rows for the mark tab. ViewStudentList passes this same list object to
	 * MultiListAdapter as mainDataList, so the adapter's filter clears and refills it, and click
	 * positions index it directly.
	 */
	List<StudentObject> m_lstMultiStudent;
	/**
	 * Holds the one student waiting for a reset confirmation; the row clear button clears it and
	 * adds one entry, and a successful case 39 reply unflags that entry and empties it.
	 */
	List<StudentObject> m_lstRevertStudent;
	ArrayList<BookMark> m_lstStudItems;
	/**
	 * Scratch map reused for each parsed JSON row, so after any parse it holds the last row;
	 * ViewAttendanceList opens the details screen only while it is non-null and non-empty.
	 */
	HashMap<String, String> m_hshMap = null;
	
	/**
	 * Index of the last tapped roster row, recorded by the list click handler.
	 */
	int selected_item_position = -1;
	
	/**
	 * Switched to 2 when the report tab is opened.
	 */
	protected int nLayoutId = 1;
	List<String> m_lstSectionNames, m_lstClassNames, m_lstDeptSubject;
	/**
	 * Report rows as colon-joined strings: m_lstAttendance holds every row from a reply,
	 * m_lstSearchAttendance the subset that ViewAttendanceList draws.
	 */
	List<String> m_lstAttendance, m_lstSearchAttendance;
	List<String> m_lstDepartment;
	/**
	 * User IDs tapped as absent since the last save; the save button joins them with '~' and a
	 * successful save empties the list.
	 */
	List<String >m_lstSelectedStudents;
	private Typeface m_TypeFace;
	EditText m_et_Search;

	// Edit Text Declaration For DatePicking
	EditText m_et_date;
	/**
	 * Date field of the report tab, driven by the nV* fields and DATE_PICKER_ID_VIEW.
	 */
	EditText m_et_date_view;

	// Button type variables
	Button m_btnSave;
	private LinearLayout ll_class_attendance;
	private View ll_mark,ll_view;
	Context ctx;
	private RelativeLayout ll_main_layout; 
	/**
	 * m_strViewDate is sent as Date, AttDate or StartDt by the report and summary requests;
	 * m_strTodayDate is built once in onCreate and compared against picked dates to choose the
	 * "Today ( ... )" label.
	 */
	String m_strViewDate = "",m_strDisplayDate="", m_strTodayDate = "";

	// Date variables declaration
	private int nYear, nMonth, nDay, nVYear, nVMonth, nVDay;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog to choose which listener and
	 * date the picker gets.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID_VIEW = 2222;
	Drawable drawable;
	Drawable myDrawable1;
	Drawable myDrawable2;
	Drawable[] drawables;
	/**
	 * Indexed by the zero-based month, so month index 2 gives "Mar" in the displayed date text.
	 */
	String[] months = {"Jan","Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov","Dec"};
    String strSectionName = "",strClassname = "";
    String strSelectedIds = "";
     
    
    TableRow m_classRow,m_sectionRow,m_periodRow;
	private AsyncTaskManager mAsyncTaskManager;
	private AppSettings m_appSettings;
	StudentListdapter m_stAdapter;
	String strItem;


	private AlertClass m_alert;
	private KYCTask m_task;
	private AutoCompleteTextView m_autoClass, m_autoSection;
	private ArrayList<String> m_lstSectionItems;
	List<String> m_lstClassItems;
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	HashMap<String, HashMap<String, String>> m_lstStudAllItems,m_lstClassAllItems;
	private ListView lv_attendance;
	/**
	 * Stays null until ViewStudentList runs, which is why the search watcher checks it before
	 * filtering.
	 */
	MultiListAdapter m_MultiAdapter;
	private TextView tv_selectStudents;
	/**
	 * Raised by the search field's touch handler just before it clears the text, so the next
	 * onTextChanged toggles the icon instead of forcing the close icon.
	 */
	boolean clearFlag = false;
	/**
	 * Indices into the array returned by getCompoundDrawables (left, top, right, bottom); the
	 * search code uses the literal 2 for the right icon.
	 */
	final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;
    /**
     * Bounds for both date pickers, parsed in onCreate from the FromDate and ToDate settings with
     * the "dd MMM yyyy" formatter.
     */
    Date m_FromDate,m_ToDate;
    boolean searchFlag = false;
    /**
     * Set from bookmark add/delete replies (cases 28 and 40) and read by GoBack to choose
     * RESULT_OK or RESULT_CANCELED.
     */
    boolean bookmarkFlag = false;
    /**
     * Set by save replies (case 32) and read by StudentListdapter to decide which of its two row
     * layouts to show.
     */
    boolean attendanceTaken = false;
    String m_strToDate = "",m_strFromDate = "";
	int nModule = 0;
	SimpleDateFormat formatter = null;
	/**
	 * Identifiers for the period being marked, filled from intent extras in onCreate and reused by
	 * the load, absentee, save and reset requests.
	 */
	String m_strAction = "",m_strLoginUserId = "",m_strPartnerUserId = "",m_strPeriodsID = "",m_strAttDate = "",m_strYearID = "",m_strSubjectID = "";
	String m_strClassID;
	/**
	 * m_strAcademicYearId (lower-case d) comes from the intent extra, while m_strAcademicYearID
	 * declared below comes from app settings; different requests read different ones.
	 */
	String m_strAcademicYearId = "",m_strSemesterID = "",m_strBatchID = "";
	/**
	 * True when the intent asks for college-class mode; false selects the batch endpoints
	 * everywhere the two modes differ.
	 */
	boolean bDept = false;
	AutoCompleteTextView m_autoDept;
    AutoCompleteTextView m_autoSemister;
    AutoCompleteTextView m_autoPeriod;
    AutoCompleteTextView m_autoSubject;
    AutoCompleteTextView m_autoBatch;
    /**
     * m_strUserID is the USERNAME setting and is sent as LoginUserId by the batch requests;
     * m_strRevertUserId holds the user picked from a StudentListdapter row.
     */
    String m_strAcademicYearID,m_strUserID,m_strRevertUser,m_strRevertUserId;
    private String m_strPartnerID;
    String m_strDepartmentID = "";
    String strBookmarkValues = "",m_strUserName = "";
    private String m_strIsBookmark;
    String m_strDeptID = "",m_strPeriodID = "",m_strSubjectId = "",m_strBatchId = "";
    protected String m_strEtDate = "";
    List<String> m_lstDeptSection;
    List<String> m_lstDeptPeriods,m_lstSemester;
    List<String> m_lstBatchPeriods,m_lstBatch;
    HashMap<String, HashMap<String, String>> m_lstBatchPeriodsItems,m_lstSemesterItems;
    HashMap<String, HashMap<String, String>> m_lstBatchItems,m_lstDepartmentItems,m_lstDeptSectionItems,m_lstDeptClassesItems;
    HashMap<String, HashMap<String, String>> m_lstDeptPeriodsItems;
    HashMap<String, HashMap<String, String>> m_lstDeptSubjectItems;
    String m_strSectionID = "",ClassName;
    List<String> m_lstStudents,m_lstSearchStudents,m_lstDeptAttendance,m_lstDeptClasses;
	/**
	 * Declared and created in onCreate but not filled by any reply branch below.
	 */
	HashMap<String, HashMap<String, String>> m_lstDeptAttendanceItems;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView; the platform throws if content
		// has already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark_batch_regular);

		// The font is loaded before initialize() because that method applies m_TypeFace to every
		// label it finds.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
				
		ctx = this;
		// Needs the layout from setContentView, since it looks up views by id and styles them.
		initialize();
		
		// Must exist before convertStringToDate is called below; with a null formatter the parse
		// would throw, the catch would swallow it and both range dates would be null.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		// initialize objects
		m_appSettings = new AppSettings(this);
		m_alert = new  AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes the object retained by a previous instance of this activity, if any, so the
		// manager can pick up a task that was running across a configuration change.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		// All lists and maps are created before any request is sent, because the reply branches in
		// onTaskComplete clear and fill them without creating them.
		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String,String>>();		
		m_lstSectionItems = new ArrayList<String>();		
		m_lstSectionAllItems = new HashMap<String, HashMap<String,String>>();		
		m_lstStudItems = new ArrayList<BookMark>();		
		m_lstStudAllItems = new HashMap<String, HashMap<String,String>>();		
		m_lstDeptAttendanceItems = new HashMap<String, HashMap<String,String>>();		

		
		m_lstStudents = new ArrayList<String>();
		m_lstSearchStudents = new ArrayList<String>();
		m_lstSelectedStudents = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstMultiStudent = new ArrayList<StudentObject>();
		m_lstRevertStudent = new ArrayList<StudentObject>();
		m_lstDeptAttendance = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstClassNames = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstDepartment = new ArrayList<String>();
		m_lstDeptClasses = new ArrayList<String>();
		m_lstSemester = new ArrayList<String>();
		m_lstDeptSection = new ArrayList<String>();
		m_lstDeptPeriods = new ArrayList<String>();
		m_lstDeptSubject = new ArrayList<String>();

		
		m_lstBatch = new ArrayList<String>();
		m_lstBatchPeriods = new ArrayList<String>();
		m_lstBatchPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstBatchItems = new HashMap<String, HashMap<String, String>>();
		m_lstDepartmentItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptClassesItems = new HashMap<String, HashMap<String, String>>();
		m_lstSemesterItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSubjectItems = new HashMap<String, HashMap<String, String>>();
		
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		
		// A setting that is missing or not in "dd MMM yyyy" form yields a null date here.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		
        TextView title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
        tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
        TextView tv_date = (TextView) findViewById(R.id.text_date);
        tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
        TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
        tv_ClassName.setTypeface(m_TypeFace);
        TextView tv_dept = (TextView) findViewById(R.id.tv_dept);
        tv_dept.setTypeface(m_TypeFace);
        TextView tv_semister = (TextView) findViewById(R.id.tv_semister);
        tv_semister.setTypeface(m_TypeFace);
        TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_subject.setTypeface(m_TypeFace);
       
        m_autoDept  = (AutoCompleteTextView) findViewById(R.id.auto_dept);
		// TYPE_NULL keeps the soft keyboard away, so each of these fields acts as a pick-only
		// dropdown opened by the touch listeners set when its adapter is attached.
		m_autoDept.setInputType(android.text.InputType.TYPE_NULL);
		m_autoDept.setTypeface(m_TypeFace);
		m_autoClass  = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(android.text.InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(android.text.InputType.TYPE_NULL);

		m_autoSection.setTypeface(m_TypeFace);
		m_autoPeriod = (AutoCompleteTextView) findViewById(R.id.auto_period);
		m_autoPeriod.setTypeface(m_TypeFace);
		m_autoPeriod.setInputType(android.text.InputType.TYPE_NULL);

		
		m_autoBatch = (AutoCompleteTextView) findViewById(R.id.auto_batch);
		m_autoBatch.setTypeface(m_TypeFace);
		m_autoBatch.setInputType(android.text.InputType.TYPE_NULL);

		m_autoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
		m_autoSubject.setTypeface(m_TypeFace);
		m_autoSubject.setInputType(android.text.InputType.TYPE_NULL);

		m_autoPeriod.setInputType(android.text.InputType.TYPE_NULL);

		m_autoPeriod.setTypeface(m_TypeFace);
		
		m_autoSemister = (AutoCompleteTextView) findViewById(R.id.auto_semister);
		m_autoSemister.setInputType(android.text.InputType.TYPE_NULL);

		m_autoSemister.setTypeface(m_TypeFace);
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// The two branches read different extra keys ("PatnerUserId" here, "PartnerUserID"
        	// below), so the launching screen must use the matching spelling for each mode.
        	bDept = extras.getBoolean("Department", false);
        	if(bDept)
        	{
        		m_strLoginUserId = extras.getString("LoginUserId");
            	m_strPartnerUserId = extras.getString("PatnerUserId");
            	m_strPeriodsID = extras.getString("PeriodsID");
            	m_strClassID = extras.getString("ClassID");
            	m_strAttDate = extras.getString("AttDate");
            	m_strYearID = extras.getString("YearID");
            	m_strSubjectID = extras.getString("SubjectID");
            	m_strPartnerID = extras.getString("PartnerID");
            	m_strAcademicYearId = extras.getString("AcademicYearId");
            	m_strSemesterID = extras.getString("SemesterID");
            	m_strDepartmentID = extras.getString("DepartmentID");
            	
            	System.out.println("Attendence data   " + m_strLoginUserId + "   " + m_strPartnerUserId + "   " + m_strPeriodsID + "   " + m_strClassID + "   " + m_strAttDate+ "   " + m_strYearID+ "   " + m_strSubjectID+ "   " + m_strPartnerID+ "   " + m_strAcademicYearID+ "   " + m_strSemesterID);
            	        		
            	// Sends case 43; its reply builds the roster, sorts it and chains to the college
            	// absentee request (case 31), whose reply finally shows the list.
            	GetClgStudentsData(m_strLoginUserId,m_strPartnerUserId,m_strPeriodsID,m_strClassID,m_strAttDate,m_strYearID,m_strSubjectID,m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
        	}
        	else
        	{
        		 m_strLoginUserId = extras.getString("LoginUserId");
                 m_strPartnerUserId = extras.getString("PartnerUserID");
                 
                 m_strBatchID = extras.getString("BatchID");
                 m_strPeriodsID = extras.getString("PeriodsID");
                 m_strAttDate = extras.getString("AttDate");
                 m_strPartnerID = extras.getString("PartnerID");
                 m_strAcademicYearId = extras.getString("AcademicYearId");
                 m_strSemesterID = extras.getString("SemesterID");
                 m_strSubjectID = extras.getString("SubjectID");

		     	// Sends case 29; its reply builds the roster and chains to the batch absentee
		     	// request (case 31).
		     	GetBatchStudentsData();
		     	if(ClassName != null)
		        	tv_ClassName.setText(ClassName);
		        else
		        	tv_ClassName.setText("");
         
        	}
        }
        // Both pickers start at the device's current date.
        Calendar c = Calendar.getInstance();
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);
		nVYear = c.get(Calendar.YEAR);
		nVMonth = c.get(Calendar.MONTH);
		nVDay = c.get(Calendar.DAY_OF_MONTH);
        ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);
		
		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);

		// The mark tab is the screen already shown, so tapping it leaves through GoBack.
		ll_mark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoBack();
			}
		});
		// Opening the report tab hides the mark layout, resets the report date to today and starts
		// the dropdown chain: departments (44), semesters (47), teaching classes from settings,
		// sections (48), subjects (50), periods (49), then the report (51).
		ll_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nLayoutId = 2;

				tv_selectStudents.setVisibility(View.GONE);
				
				
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				ll_class_attendance.setVisibility(View.VISIBLE);
				
				TextView tv_section = (TextView) findViewById(R.id.tv_section);
				isViewClicked = true;
				
				Calendar c = Calendar.getInstance();
				nVYear = c.get(Calendar.YEAR);
				nVMonth = c.get(Calendar.MONTH);
				nVDay = c.get(Calendar.DAY_OF_MONTH);

		    	// Builds month/day/year, e.g. month index 2 and day 5 give "3/5/" followed by the
		    	// year.
		    	m_strViewDate = (nVMonth + 1) +"/"+ nVDay + "/"+  nVYear;
		    	if(m_strViewDate.equalsIgnoreCase(m_strTodayDate))
				{
					String selectDate = nVDay + "-"+ (months[nVMonth]) + "-" + (nVYear) ;
					m_et_date_view.setText("Today"+" ( "+selectDate +" )");
				}
				else
				{
					m_et_date_view.setText(nVDay + "-"+ (months[nVMonth]) + "-" + (nVYear));
				}				
				
		    	// m_strEtDate is the report range end, sent as EndDt by
		    	// GetSubjectWiseAbsenteesforReport and passed to the details screen.
		    	m_strEtDate = (nVMonth + 1) +"/"+ nVDay + "/"+  nVYear;
		    	
		    	if(m_strEtDate.equalsIgnoreCase(m_strTodayDate))
				{
					String selectDate = nVDay + "-" + (months[nVMonth]) + "-"+( nVYear);
					m_et_date.setText("Today"+" ( "+selectDate +" )");
				}
				else
				{
					String selectDate = nDay + "-" + (months[nMonth]) + "-"+( nYear);
					m_et_date.setText("Today"+" ( "+selectDate +" )");
				}
				
				// Without a connection only a toast is shown and no dropdown is filled.
				if(NetWorkStatus.getNetWorkStatus())
				{
					GetDeptarmentList(m_strPartnerID,m_strAcademicYearID);
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}

			}
		});
		
		// Getting the reference for the EditText 'Search
		m_et_Search = (EditText) findViewById(R.id.et_search);
		m_et_Search.setTypeface(m_TypeFace);
		//TextWatcher to get the letters which is entered for search
		
		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);

		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(), myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(), myDrawable2.getIntrinsicHeight());

		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);

				
		// Filters the roster as the user types and swaps the right-hand icon between search and
		// close.
		m_et_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
				

				// Reads the field itself rather than cs, trimmed and lower-cased so the match
				// against StudentObject's lower-case name ignores case and surrounding spaces.
				String str = m_et_Search.getText().toString().trim().toLowerCase(Locale.getDefault());
				drawables = m_et_Search.getCompoundDrawables();
				drawable = drawables[2];
				// After a tap on the close icon the icon is toggled once and the flag reset; any
				// ordinary edit shows the close icon.
				if (clearFlag) {
					clearFlag = false;
					if (drawable == myDrawable1)
						m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
					else
						m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
				} else 
				{
					m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
				}
				// Before the roster arrives there is no adapter, so typing only changes the icon.
				if (m_MultiAdapter != null)
					m_MultiAdapter.filter(str);

			}

			@Override
			public void afterTextChanged(Editable et) {
				String s = et.toString();
				// Emptying the field, by typing or by the close icon, brings back the search icon.
				if (s.length() == 0)
					m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		});
		
			// Treats a finger lifted within the right icon's width from the field's right edge as
			// an icon tap; only the close icon clears the text, but any such tap is consumed by
			// returning true.
			m_et_Search.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= (m_et_Search.getRight() - m_et_Search.getCompoundDrawables()[2].getBounds().width())) {
							drawables = m_et_Search.getCompoundDrawables();
							drawable = drawables[2];
							if (drawable == myDrawable2)
							{
								clearFlag = true;
								m_et_Search.setText("");

							}
							return true;
						}
					}
					return false;
				}
			});

		// m_strTodayDate is day/month/year, e.g. day 5 and month index 2 give "5/3/" followed by
		// the year.
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);
		m_strTodayDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
		m_strViewDate = m_strTodayDate;
		
	/** Accessing the EditText by the id from Layout **/
	m_et_date = (EditText) findViewById(R.id.et_date);
	String selectDate = nDay + "-" + (months[nMonth]) + "-"+( nYear);
	m_et_date.setText("Today"+" ( "+selectDate +" )");
    m_et_date.setTypeface(m_TypeFace);
	m_et_date.clearFocus();
	/** Listeners for calling the dialog by a single touch on EditText **/
	m_et_date.setOnTouchListener(new OnTouchListener() {			
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showDialog(DATE_PICKER_ID);
			return false;
		}
	});
	
	m_et_date_view = (EditText) findViewById(R.id.et_date_view);
	String selectViewDate = nDay + "-" + (months[nMonth]) + "-"+( nYear);
	m_et_date_view.setText("Today"+" ( "+selectViewDate +" )");
    m_et_date_view.setTypeface(m_TypeFace);
	m_et_date_view.clearFocus();
	/** Listeners for calling the dialog by a single touch on EditText **/
	m_et_date_view.setOnTouchListener(new OnTouchListener() {			
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showDialog(DATE_PICKER_ID_VIEW);
			return false;
		}
	});

	m_btnSave = (Button) findViewById(R.id.tv_save);
	
	// Collects the pending absentee IDs and either saves them directly or, with none pending, asks
	// before saving the whole period.
	m_btnSave.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			strSelectedIds = "";
			// Joins IDs with '~' and drops the trailing one, e.g. IDs 12 and 15 give "12~15~" and
			// then "12~15".
			for(String studId : m_lstSelectedStudents)
			{
				strSelectedIds = strSelectedIds + studId + "~";
			}
			if (strSelectedIds.endsWith("~")) {
				strSelectedIds = strSelectedIds.substring(0, strSelectedIds.length() - 1);
			}
			System.out.println("SELECTED : " + strSelectedIds );

			// With nothing tapped, the confirmation in RevertAlert with action 0 leads to a save
			// with an empty selectedUserIDs value.
			if(strSelectedIds.length() == 0)
			{
				if(NetWorkStatus.getNetWorkStatus())
				{
					RevertAlert("Do you want to save all students attendance data",0);
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
				
			}
			else
			{
				// A non-empty selection is saved without a confirmation or a network check.
				if(!bDept)
					SaveMarkedAttendance();
				else
					SaveRegularMarkedAttendance();

			}

		}
	});
	
	}

	protected void GetClgStudentsData(String strLoginUserId,
			String strPatnerUserId, String strPeriodsID, String strClassID,
			String strAttDate, String strYearID, String strSubjectID,
			String strPartnerID, String strAcademicYearId, String strSemesterID) {
        // A missing or empty partner user id is replaced with the literal "test" before sending.
        String PartnerUserId = strPatnerUserId;
        if (PartnerUserId == null || PartnerUserId.equals(""))
        	PartnerUserId = "test";

		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("LoginUserId", strLoginUserId);
		mapValues.put("PatnerUserId", PartnerUserId);
		mapValues.put("PeriodsID", strPeriodsID);
		// ClassID is read from the field, which onCreate set from the same extra passed here, so
		// the strClassID parameter is not used.
		mapValues.put("ClassID", m_strClassID);
		mapValues.put("AttDate", strAttDate);
		mapValues.put("YearID", strYearID);
		mapValues.put("SubjectID", strSubjectID);
		mapValues.put("PartnerID", strPartnerID);
		mapValues.put("AcademicYearId", strAcademicYearId);
		mapValues.put("SemesterID", strSemesterID);
		
		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetClgStudentsData/?";
		// The payload is HashMap's toString text, of the form {Key=value, ...}, with key order
		// left to the hash map.
		String jsonReqString = mapValues.toString();
		// The first element is the case code that onTaskComplete matches in its m_nCase branches;
		// the second is the endpoint URL built from the SettingURL setting.
		String strArray[] = { "43", reqString, jsonReqString };

		setupTask(strArray);
 
		
	}
	protected void GetBatchStudentsData() {
        // Batch mode takes the partner user id from app settings, not from the intent extra stored
        // in m_strPartnerUserId.
        String PartnerUserId = m_appSettings.getAppSetting("PartnerUserId");
        if (PartnerUserId == null || PartnerUserId.equals(""))
        	PartnerUserId = "test";

		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("LoginUserId", m_strUserID);
		mapValues.put("PartnerUserID", PartnerUserId);
		mapValues.put("BatchID", m_strBatchID);
		mapValues.put("PeriodsID", m_strPeriodsID);
		mapValues.put("AttDate", m_strAttDate);
		mapValues.put("PartnerID", m_strPartnerID);
		
		mapValues.put("SemesterID", m_strSemesterID);
		// Uses the settings-based academic year and LoginUserId, unlike the college request, which
		// uses the intent values.
		mapValues.put("AcademicYearId", m_strAcademicYearID);
		mapValues.put("SubjectID", m_strSubjectID);
		
		
		
		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetBatchStudentsData/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "29", reqString, jsonReqString };

		setupTask(strArray);
 
		
	}

	
	
	/**
	 * Builds the class dropdown from two comma-separated settings, pairing ids and names by
	 * position, e.g. "3,7," and "A,B," map A to ClassId 3 and B to ClassId 7.
	 */
	public void LoadTeachingClasses()
	{
		String strTeachingClassIds = m_appSettings
				.getAppSetting("TeachingClassIds");
		String strTeachingClasses = m_appSettings
				.getAppSetting("TeachingClassNames");
		
		// A trailing comma is cut so split does not see an empty last entry.
		if (strTeachingClassIds != null
				&& !strTeachingClassIds.equalsIgnoreCase("")
				&& strTeachingClassIds.endsWith(",")) {
			strTeachingClassIds = strTeachingClassIds.substring(0,
					strTeachingClassIds.length() - 1);
			
		}
		if (strTeachingClasses != null
				&& !strTeachingClasses.equalsIgnoreCase("")
				&& strTeachingClasses.endsWith(",")) {
			strTeachingClasses = strTeachingClasses.substring(0,
					strTeachingClasses.length() - 1);
		}

		if (strTeachingClassIds != null
				&& !strTeachingClassIds.equalsIgnoreCase("")
				&& strTeachingClasses != null
				&& !strTeachingClasses.equalsIgnoreCase("")) {
			
			String[] strClassIds = strTeachingClassIds.split(",");
			String[] strClasses = strTeachingClasses.split(",");
			if (strClassIds != null && strClassIds.length > 0
					&& strClasses != null && strClasses.length > 0) {
				// The loop runs over the id list and indexes the names at the same position, so
				// the names setting must have at least as many entries as the ids.
				for (int nLoop = 0; nLoop < strClassIds.length; nLoop++) {

					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", strClassIds[nLoop].trim());
					m_hshMap.put("ClassName", strClasses[nLoop].trim());
					// A repeated class name keeps its first id and is listed once.
					if (!m_lstClassItems.contains(strClasses[nLoop].trim())) {
						m_lstClassItems.add(strClasses[nLoop].trim());
						m_lstClassAllItems.put(strClasses[nLoop].trim(),m_hshMap);
					}

				}
			}
			// Attaches the list to the class field, whose item click then requests sections.
			spinnerValues();
		}
		else
		{
			// Shown when either setting is missing or empty; the class dropdown is left as it was.
			m_alert.ShowToast("No Teaching Classes for this Staff");
		}

	}
	
	/**
	 * Styles the fixed labels with m_TypeFace and wires the menu icon to GoBack; it depends on
	 * setContentView and the font having been set first.
	 */
	public void initialize() {
		
        TextView tv_classname = (TextView) findViewById(R.id.tv_ClassName);
        tv_classname.setTypeface(m_TypeFace);
        TextView tv_rollNo = (TextView) findViewById(R.id.tv_rollNo);
        tv_rollNo.setTypeface(m_TypeFace);
        TextView tv_studentname = (TextView) findViewById(R.id.tv_studentName);
        tv_studentname.setTypeface(m_TypeFace);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setTypeface(m_TypeFace);
        TextView tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
        tv_selectStudents.setTypeface(m_TypeFace);
        TextView tv_image = (TextView) findViewById(R.id.tv_image);
        tv_image.setTypeface(m_TypeFace);
        TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
        tv_payment.setTypeface(m_TypeFace);
        TextView tv_guardian = (TextView) findViewById(R.id.textView1);
        tv_guardian.setTypeface(m_TypeFace);
        
        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setTypeface(m_TypeFace);
        TextView tv_selectedview_date = (TextView) findViewById(R.id.tv_view_date);
        tv_selectedview_date.setTypeface(m_TypeFace);

        TextView tv_class = (TextView) findViewById(R.id.tv_class);
        tv_class.setTypeface(m_TypeFace);
        TextView tv_section = (TextView) findViewById(R.id.tv_section);
        tv_section.setTypeface(m_TypeFace);
        
        TextView tv_period = (TextView) findViewById(R.id.tv_period);
        tv_period.setTypeface(m_TypeFace);
        
        TextView tv_getclass = (TextView) findViewById(R.id.tv_getclass);
        tv_getclass.setTypeface(m_TypeFace);
        
        TextView tv_getsection = (TextView) findViewById(R.id.tv_getsection);
        tv_getsection.setText("Section");
        tv_getsection.setTypeface(m_TypeFace);
        
        TextView tv_getTotal = (TextView) findViewById(R.id.tv_getTotal);
        tv_getTotal.setTypeface(m_TypeFace);
      
        
        m_autoClass  = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(android.text.InputType.TYPE_NULL);

        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(android.text.InputType.TYPE_NULL);

		ImageView iv_menu = (ImageView) findViewById(R.id.menu);
		iv_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoBack();
			}
		});

	}
	
	public void ShowToast(String strError)
	{
		Toast.makeText(this,strError,Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean bResult = false;
		// Back goes through GoBack before the superclass handles the key; any other key returns
		// false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			bResult = super.onKeyDown(keyCode, msg);
		}
		return bResult;
	}

	/**
	 * Returns to the attendance module screen; FLAG_ACTIVITY_CLEAR_TOP finishes the activities
	 * above it in the task, including this one, if that screen is already there.
	 */
	public void GoBack() {
		Intent goBack = new Intent(getBaseContext(),AttendanceModulebatchregular.class);
		goBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A successful bookmark add or delete earlier in this screen makes the result RESULT_OK.
		if(bookmarkFlag)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		startActivity(goBack);
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
}
	/**
	 * Parses "dd MMM yyyy" with English month names; a parse failure or null input is printed and
	 * yields null.
	 */
	public Date convertStringToDate(String string)
	{
		Date date = null;
		try {
			// parse from string to Date
			 date = formatter.parse(string);
			} catch (Exception e){
			System.out.println(e);
		}
		return date;
		
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// A request-code 1 success from a child screen is passed straight back to this screen's
	// caller, and this screen closes.
	if (resultCode == RESULT_OK) {
		if (requestCode == 1)
		{
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
	
	} else if (resultCode == RESULT_CANCELED) {
		Log.d("RESULT", "CANCELLED");
	}
}

/**
 * Creates the picker for the requested id, starting at its stored date and clamped to the
 * FromDate..ToDate range from settings.
 */
@Override
protected Dialog onCreateDialog(int id) {
    DatePickerDialog dialog = null;

    switch (id) {
        case DATE_PICKER_ID:
        	// open datepicker dialog. 
         	// set date picker for current date 
         	// add pickerListener listner to date picker 
        	dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
            break;
            
        case DATE_PICKER_ID_VIEW:
        	// open datepicker dialog. 
         	// set date picker for current date 
         	// add pickerViewListener listner to date picker 
        	dialog = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth, nVDay);
            break;

        default:
            break;
    }
    
    // Both range dates come from convertStringToDate in onCreate and are read here on every dialog
    // creation.
    long start = m_FromDate.getTime();
	long end = m_ToDate.getTime();
    
	dialog.getDatePicker().setMinDate(start);
	dialog.getDatePicker().setMaxDate(end);

    return dialog;
}
	
	/**
	 * Stores the report-tab date, rebuilds m_strEtDate from it and relabels the report date field.
	 */
	private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {
	 
	        // when dialog box is closed, below method will be called.
	        @Override
	        public void onDateSet(DatePicker view, int selectedYear,
	        		int selectedMonth, int selectedDay) {
	            nVYear = selectedYear;
	            nVMonth = selectedMonth;
	            nVDay = selectedDay;
		    	
		    	m_strEtDate = (nVMonth + 1) +"/"+ nVDay + "/"+  nVYear;
		    	
		    	if(m_strEtDate.equalsIgnoreCase(m_strTodayDate))
				{
					String selectDate = nVDay + "-" + (months[nVMonth]) + "-"+( nVYear);
					m_et_date_view.setText("Today"+" ( "+selectDate +" )");
				}
				else
				{
					m_et_date_view.setText(nVDay + "-"+ (months[nVMonth]) + "-" + (nVYear));
				}

	        }
	    };
	    
	/**
	 * Stores the mark-tab date, rebuilds m_strViewDate, relabels both date fields and, while the
	 * report tab has not been opened, refreshes the all-classes summary.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
	 
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;
	
	    	m_strViewDate = (nMonth + 1) +"/"+ nDay + "/"+  nYear;
	    	if(m_strViewDate.equalsIgnoreCase(m_strTodayDate))
			{
				String selectViewDate = nDay + "-" + (months[nMonth]) + "-"+( nYear);
				m_et_date.setText("Today"+" ( "+selectViewDate +" )");
			}
			else
			{
				m_et_date.setText(nDay + "-"+ (months[nMonth]) + "-" + (nYear));
			}				
			
	    	m_strEtDate = (nVMonth + 1) +"/"+ nVDay + "/"+  nVYear;
	    	
	    	if(m_strEtDate.equalsIgnoreCase(m_strTodayDate))
			{
				String selectDate = nVDay + "-" + (months[nVMonth]) + "-"+( nVYear);
				m_et_date_view.setText("Today"+" ( "+selectDate +" )");
			}
			else
			{
				m_et_date_view.setText(nVDay + "-"+ (months[nVMonth]) + "-" + (nVYear));
			}

			// The summary (case 30) only lists classes already in m_lstClassItems, so it shows
			// rows only after the class list has been loaded.
			if(!isViewClicked)
			{
		    	if(NetWorkStatus.getNetWorkStatus())
		    	{
		  			GetAllClassesAttendance();
		    	}
		    	else
		    	{
		    		ShowToast(getString(R.string.netwrk_alert));
		    	}
			}
		}
	};
     
    
  /**
   * Saves the batch period with strSelectedIds as built by the save button, as case 32; an empty
   * ID string is sent as is.
   */
  public void SaveMarkedAttendance()
  {
	  HashMap<String,String> mapValues = new HashMap<String,String>();
		mapValues.put("BatchID", m_strBatchID);
		mapValues.put("selectedUserIDs", strSelectedIds);
		mapValues.put("LoginUserId", m_strUserID);
		mapValues.put("PeriodsID", m_strPeriodsID);
		mapValues.put("AttDate", m_strAttDate);
		mapValues.put("AcademicYearId", m_strAcademicYearId);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("SemesterID", m_strSemesterID);
		String reqString = m_appSettings.getAppSetting("SettingURL") + "MarkBatchAttendance/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "32", reqString, jsonReqString };

		setupTask(strArray);
		
  }

  /**
   * College-mode save, also case 32, so both saves share one reply branch; it adds ClassID, YearID
   * and SubjectID and omits BatchID.
   */
  public void SaveRegularMarkedAttendance()
  {
	  HashMap<String,String> mapValues = new HashMap<String,String>();
		mapValues.put("selectedUserIDs", strSelectedIds);
		mapValues.put("LoginUserId", m_strUserID);
		mapValues.put("PeriodsID", m_strPeriodsID);
		mapValues.put("AttDate", m_strAttDate);
		mapValues.put("AcademicYearId", m_strAcademicYearId);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("SemesterID", m_strSemesterID);
		mapValues.put("ClassID", m_strClassID);
		mapValues.put("YearID", m_strYearID);
		mapValues.put("SubjectID", m_strSubjectID);

		String reqString = m_appSettings.getAppSetting("SettingURL") + "MarkClgAttendance/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "32", reqString, jsonReqString };

		setupTask(strArray);
		
  }


  /**
   * Requests the attendance summary for m_strViewDate across classes as case 30.
   */
  protected void GetAllClassesAttendance() {

		HashMap<String,String> mapValues = new HashMap<String,String>();

		
		mapValues.put("Date", m_strViewDate);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("AcademicYearID", m_strAcademicYearID);
		
		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "30", reqString, jsonReqString };

		setupTask(strArray);
	}
     
  
  /**
   * Requests a class/section roster as case 14; its reply follows the same path as case 29.
   */
  private void GetStudentsData() {

		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("ClassId", m_strClassID);
		mapValues.put("SectionId", m_strSectionID);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("AcademicYearID", m_strAcademicYearID);
		
		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "14", reqString, jsonReqString };

		setupTask(strArray);
	}
  
	/**
	 * Resets the manager before giving it a new KYCTask, so the chained requests started from
	 * onTaskComplete run one after another.
	 */
	public void setupTask(String[] strArray) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArray);
		mAsyncTaskManager.setupTask(m_task);
	}
	/**
	 * Requests the period's saved absentees for batch mode as case 31; the reply flags matching
	 * roster entries.
	 */
	private void GetBatchAbsentStudList()
	{
		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("AttDate",m_strAttDate);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("AcademicYearID", m_strAcademicYearID);
		mapValues.put("PeriodsID", m_strPeriodsID);
		mapValues.put("SemesterID", m_strSemesterID);

		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetBatchAbsentees/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "31", reqString, jsonReqString };

		setupTask(strArray);

	}

	/**
	 * College-mode absentee request, sharing case 31 and its reply branch; it sends the
	 * intent-based academic year.
	 */
	private void GetRegularAbsentStudList()
	{
		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("AttDate", m_strAttDate);
		mapValues.put("PeriodsID", m_strPeriodsID);
		mapValues.put("ClassID", m_strClassID);
		mapValues.put("YearID", m_strYearID);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("AcademicYearId", m_strAcademicYearId);
		mapValues.put("SemesterID", m_strSemesterID);
		
		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetCollegeAbsentees/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "31", reqString, jsonReqString };

		setupTask(strArray);

	}
	/**
	 * Dispatches every finished request by its case code: JSON replies go to the parsing branches,
	 * other non-empty text to the plain-text branch, and empty text to a "Server Problem" alert.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> TaskRef) {
		try {

			if (TaskRef.isCancelled()) {
				ShowToast(getString(R.string.task_cancelled));
			} else {

				int m_nCase = ((KYCTask) TaskRef).m_nCase;
				Object obj = TaskRef.get();
				String strresp = obj.toString();
				// The raw result is normalised by AppSettings before the empty and JSON checks.
				strresp = m_appSettings.convertStandardJSONString(strresp);
				if(!strresp.equalsIgnoreCase(null) && !strresp.equalsIgnoreCase("") )
				{
					if (m_appSettings.isJSONValid(strresp)){
						JSONObject reader = new JSONObject(strresp);
						JSONArray jsonChildNode;
						// Case 14: roster rows from Table1, each turned into a StudentObject and a
						// "RollNo:Name:UserID" string, e.g. "12:Name:77".
						if(m_nCase == 14) {
							if(m_lstStudents != null)
								m_lstStudents.clear();
							if(m_lstStudAllItems != null)
								m_lstStudAllItems.clear();


							jsonChildNode = reader.getJSONArray("Table1");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								// Every key of the row is copied as a string, so later code can
								// look up any server column by name.
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstStudAllItems.containsKey(jsonObject.getString("UserID")))
								{
									m_lstStudAllItems.put(jsonObject.getString("StudentName"), m_hshMap);
									
									StudentObject studObj = new StudentObject();
									// The lower-case name is what MultiListAdapter.filter matches
									// search text against.
									studObj.setLowerName(jsonObject.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));

									studObj.setName(jsonObject.getString("StudentName").toString().trim());
									studObj.setNumber(jsonObject.getString("RollNo").toString().trim());
									studObj.setId(jsonObject.getString("UserID").toString().trim());
									m_lstMultiStudent.add(studObj);
								}
								if(m_lstStudents != null)
							    	m_lstStudents.add(jsonObject.getString("RollNo").trim() + ":"+jsonObject.getString("StudentName").trim() +":"+jsonObject.getString("UserID").trim());
							}
							// A non-empty roster is sorted by numeric roll number and then the
							// absentee request for the current mode is sent.
							if(m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
							{
								m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
								if(!bDept)
									GetBatchAbsentStudList();
								else
									GetRegularAbsentStudList();

							}
						}									
						else if(m_nCase == 25) {
							if(m_lstClassItems != null)
								m_lstClassItems.clear();
							if(m_lstClassAllItems != null)
								m_lstClassAllItems.clear();

							jsonChildNode = reader.getJSONArray("Table1");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstClassItems.contains(jsonObject.getString("ClassName")))
									m_lstClassItems.add(jsonObject.getString("ClassName"));
								m_lstClassAllItems.put(jsonObject.getString("ClassName"), m_hshMap);
							}
							spinnerValues();
						}
						else if(m_nCase == 26) {
							if(m_lstSectionItems != null)
								m_lstSectionItems.clear();
							if(m_lstSectionAllItems != null)
								m_lstSectionAllItems.clear();

							jsonChildNode = reader.getJSONArray("Table1");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								m_lstSectionItems.add(jsonObject.getString("SectionName"));
								m_lstSectionAllItems.put(jsonObject.getString("SectionName"), m_hshMap);
							}
							spinnerSectionValues();
						}

						else if (m_nCase == 28) {

							JSONObject jsonObject = reader.getJSONArray("Table1").getJSONObject(0);
							if(jsonObject.getString("Status").trim().equalsIgnoreCase("Book Mark Added Successfully."))
								bookmarkFlag = true;
							else
								bookmarkFlag = false;


							m_strIsBookmark = "true";
							m_alert.showAlert("Alert",jsonObject.getString("Status").trim());
						}
						else if(m_nCase == 29) {
							if(m_lstStudents != null)
								m_lstStudents.clear();
							if(m_lstStudAllItems != null)
								m_lstStudAllItems.clear();


							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstStudAllItems.containsKey(jsonObject.getString("UserID")))
								{
									m_lstStudAllItems.put(jsonObject.getString("StudentName"), m_hshMap);
									
									StudentObject studObj = new StudentObject();
									studObj.setLowerName(jsonObject.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));

									studObj.setName(jsonObject.getString("StudentName").toString().trim());
									studObj.setNumber(jsonObject.getString("RollNo").toString().trim());
									studObj.setId(jsonObject.getString("UserID").toString().trim());
									m_lstMultiStudent.add(studObj);
								}
								if(m_lstStudents != null)
							    	m_lstStudents.add(jsonObject.getString("RollNo").trim() + ":"+jsonObject.getString("StudentName").trim() +":"+jsonObject.getString("UserID").trim());
							}
							if(m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
							{
								m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
								if(!bDept)
									GetBatchAbsentStudList();
								else
									GetRegularAbsentStudList();

							}
						}									
						else if(m_nCase == 30) {
							if(m_lstAttendance != null)
								m_lstAttendance.clear();
							if(m_lstSearchAttendance != null)
								m_lstSearchAttendance.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								
								if(m_lstClassItems.contains(jsonObject.getString("ClassName")))
								{
									m_lstAttendance.add(jsonObject.getString("ClassName")+":"+jsonObject.getString("SectionName")+":"+jsonObject.getString("classid")+":"+jsonObject.getString("SectionID")+":"+jsonObject.getString("Total")+":"+jsonObject.getString("Absent")+":"+jsonObject.getString("Present")+":"+jsonObject.getString("Percentage")+":"+jsonObject.getString("SelectedDate"));
									m_lstSearchAttendance.add(jsonObject.getString("ClassName")+":"+jsonObject.getString("SectionName")+":"+jsonObject.getString("classid")+":"+jsonObject.getString("SectionID")+":"+jsonObject.getString("Total")+":"+jsonObject.getString("Absent")+":"+jsonObject.getString("Present")+":"+jsonObject.getString("Percentage")+":"+jsonObject.getString("SelectedDate"));

								}
							}
							if(m_lstAttendance.size() > 0)
							{
								ViewAttendanceList();
							}
							else
								m_alert.ShowToast("No Teaching Classes for this Staff");


						}
						else if(m_nCase == 31) {

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);

								String studId = jsonObject.getString("UserID").trim();
							    if(m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
							    {
							    	for(StudentObject studentObj : m_lstMultiStudent)
							    	{
							    		if(studId.equalsIgnoreCase(studentObj.getId()))
							    		{
							    			studentObj.setSelected(true);
							    	    }
							    	}
							    	
							    }
							}
							
						    if(m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
						    {
							    // reverseOrder of NumberComparator sorts by admission number
							    // ascending as strings, replacing the roll-number order set before
							    // this request; the list is then displayed.
							    Collections.sort(m_lstMultiStudent,Collections.reverseOrder(new NumberComparator()));
							    ViewStudentList(m_lstStudents);
						    
						    }						
						}								
						else if(m_nCase == 32) {
							JSONObject jsonObject = reader.getJSONArray("Table1").getJSONObject(0);
							if(jsonObject.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.") || jsonObject.getString("Status").trim().contains("Attendance is already updated.") || jsonObject.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully."))
							{
								if(strSelectedIds.length() == 0)
								{
									for(StudentObject studObj : m_lstMultiStudent)
									{
										studObj.setSelected(true);
								    }
									ViewStudentList(m_lstStudents);
								}
								strSelectedIds = "";
								if(m_lstSelectedStudents != null)
									m_lstSelectedStudents.clear();
								attendanceTaken = true;
							}
							else
								attendanceTaken = false;
							m_alert.showAlert("Alert", jsonObject.getString("Status").trim());

						}
						else if(m_nCase == 39) {	

							jsonChildNode = reader.getJSONArray("Table1");
							if(jsonChildNode != null && jsonChildNode.length() > 0)
							{
								JSONObject jsonObject = jsonChildNode.getJSONObject(0);


								if(jsonObject.getString("Status").trim().contains("Attendance is successfully")|| jsonObject.getString("Status").trim().contains("Marked Absent Clear Successfully.") || jsonObject.getString("Status").trim().contains("Reverted successfully."))
								{

										if(m_lstRevertStudent != null && m_lstRevertStudent.size() > 0)
										{
											m_lstRevertStudent.get(0).setSelected(false);
											m_lstRevertStudent.clear();
										}
										m_strRevertUserId  = "";

										m_MultiAdapter.notifyDataSetChanged();

									
								}
								m_alert.showAlert("Alert", jsonObject.getString("Status").trim());
							}
						}
						else if(m_nCase == 40) {
							JSONObject jsonObject = reader.getJSONArray("Table1").getJSONObject(0);
							if(jsonObject.getString("Status").trim().equalsIgnoreCase("Book Mark Deleted Successfully."))
								bookmarkFlag = true;
							else
								bookmarkFlag = false;

							m_strIsBookmark = "false";
							m_alert.showAlert("Alert",jsonObject.getString("Status").trim());

						}
						else if(m_nCase == 43) {
							if(m_lstStudents != null)
								m_lstStudents.clear();
							if(m_lstStudAllItems != null)
								m_lstStudAllItems.clear();


							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstStudAllItems.containsKey(jsonObject.getString("UserID")))
								{
									StudentObject studObj = new StudentObject();
									studObj.setLowerName(jsonObject.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));

									studObj.setName(jsonObject.getString("StudentName").toString().trim());
									studObj.setNumber(jsonObject.getString("RollNo").toString().trim());
									studObj.setId(jsonObject.getString("UserID").toString().trim());
									studObj.setAdmissionNo(jsonObject.getString("AdmissionNo").toString().trim());

									studObj.setCheckedStatus(0);
									m_lstMultiStudent.add(studObj);
								}
								if(m_lstStudents != null)
							    	m_lstStudents.add(jsonObject.getString("RollNo").trim() + ":"+jsonObject.getString("StudentName").trim() +":"+jsonObject.getString("UserID").trim());
							}
							if(m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
							{
								Collections.sort(m_lstMultiStudent,Collections.reverseOrder(new NumberComparator()));
								GetRegularAbsentStudList();

						    }
						}
						else if(m_nCase == 44) {
							if(m_lstDepartment != null)
								m_lstDepartment.clear();
							if(m_lstDepartmentItems != null)
								m_lstDepartmentItems.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstDepartmentItems.containsKey(jsonObject.getString("DeptID")))
								{
									m_lstDepartment.add(jsonObject.getString("DeptName"));
									m_lstDepartmentItems.put(jsonObject.getString("DeptName"), m_hshMap);
								}
							}

							if(m_lstDepartment != null && m_lstDepartment.size() > 0)
								ViewDepartmentList(m_lstDepartment);

						}
						else if(m_nCase == 45) {
							if(m_lstDeptClasses != null)
								m_lstDeptClasses.clear();
							if(m_lstDeptClassesItems != null)
								m_lstDeptClassesItems.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstDeptClassesItems.containsKey(jsonObject.getString("ClassID")))
								{
									m_lstDeptClasses.add(jsonObject.getString("ClassName"));
									m_lstDeptClassesItems.put(jsonObject.getString("ClassName"), m_hshMap);
								}
							}

							if(m_lstDeptClasses != null && m_lstDeptClasses.size() > 0)
								LoadDeptClasses(m_lstDeptClasses);
						}
						else if(m_nCase == 47) {
							if(m_lstSemester != null)
								m_lstSemester.clear();
							if(m_lstSemesterItems != null)
								m_lstSemesterItems.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstSemesterItems.containsKey(jsonObject.getString("SemisterId")))
								{
									m_lstSemester.add(jsonObject.getString("SemisterName"));
									m_lstSemesterItems.put(jsonObject.getString("SemisterName"), m_hshMap);
								}
							}

							if(m_lstSemester != null && m_lstSemester.size() > 0)
								LoadDeptSemester(m_lstSemester);
					    }
						else if(m_nCase == 48) {
							if(m_lstDeptSection != null)
								m_lstDeptSection.clear();
							if(m_lstDeptSectionItems != null)
								m_lstDeptSectionItems.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstDeptSectionItems.containsKey(jsonObject.getString("SectionID")))
								{
									m_lstDeptSection.add(jsonObject.getString("SectionName"));
									m_lstDeptSectionItems.put(jsonObject.getString("SectionName"), m_hshMap);
								}
							}

							if(m_lstDeptSection != null && m_lstDeptSection.size() > 0)
								LoadDeptSection(m_lstDeptSection);
						}
						else if(m_nCase == 49) {
							if(m_lstDeptPeriods != null)
								m_lstDeptPeriods.clear();
							if(m_lstDeptPeriodsItems != null)
								m_lstDeptPeriodsItems.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstDeptPeriodsItems.containsKey(jsonObject.getString("PeriodId")))
								{
									m_lstDeptPeriods.add(jsonObject.getString("periodName"));
									m_lstDeptPeriodsItems.put(jsonObject.getString("periodName"), m_hshMap);
								}
							}

							if(m_lstDeptPeriods != null && m_lstDeptPeriods.size() > 0)
								LoadDeptPeriods(m_lstDeptPeriods);
						}
						else if(m_nCase == 50) {
							if(m_lstDeptSubject != null)
								m_lstDeptSubject.clear();
							if(m_lstDeptSubjectItems != null)
								m_lstDeptSubjectItems.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}
								if(!m_lstDeptSubjectItems.containsKey(jsonObject.getString("SubjectId")))
								{
									m_lstDeptSubject.add(jsonObject.getString("SubjectName"));
									m_lstDeptSubjectItems.put(jsonObject.getString("SubjectName"), m_hshMap);
								}
							}

							if(m_lstDeptSubject != null && m_lstDeptSubject.size() > 0)
								LoadDeptSubject(m_lstDeptSubject);
					    }
						else if(m_nCase == 51) {
							if(m_lstAttendance != null)
								m_lstAttendance.clear();
							if(m_lstSearchAttendance != null)
								m_lstSearchAttendance.clear();

							jsonChildNode = reader.getJSONArray("Table");
							for (int nLoop = 0; nLoop < jsonChildNode.length(); nLoop++) {
								JSONObject jsonObject = jsonChildNode.getJSONObject(nLoop);
								
								{
									m_lstAttendance.add(jsonObject.getString("ClassName")+":"+jsonObject.getString("SectionName")+":"+jsonObject.getString("ClassId")+":"+jsonObject.getString("SubjectName")+":"+jsonObject.getString("TotalPeriods")+":"+jsonObject.getString("SectionId")+":"+jsonObject.getString("subjectID"));
									m_lstSearchAttendance.add(jsonObject.getString("ClassName")+":"+jsonObject.getString("SectionName")+":"+jsonObject.getString("ClassId")+":"+jsonObject.getString("SubjectName")+":"+jsonObject.getString("TotalPeriods")+":"+jsonObject.getString("SectionId")+":"+jsonObject.getString("subjectID"));

								}
							}
							if(m_lstAttendance.size() > 0)
							{
								ViewAttendanceList();
							}
							else
								m_alert.ShowToast("No Teaching Classes for this Staff");


						}
					}
					else {
						if(m_nCase == 31) {
						    if(m_lstStudents != null && m_lstStudents.size() > 0)
						    {
						    	ViewStudentList(m_lstStudents);
						    
						    }
						}
						else if(m_nCase == 32) {
						attendanceTaken = true;
						if(attendanceTaken)
						{
							if(strSelectedIds.length() == 0)
							{
								if(!strresp.contains("Oops"))
								{
									for(StudentObject studObj : m_lstMultiStudent)
									{
										studObj.setSelected(true);
								    }
								}
								else
								{
									ShowToast("server problem!");
								}
							}
							else
							{
								for(StudentObject studObj : m_lstMultiStudent)
								{
									for(String studId : m_lstSelectedStudents)
									{
										if(studId.equals(studObj.getId()))
											studObj.setSelected(true);
								    }
							    }
								m_lstSelectedStudents.clear();
							}
						}
						m_MultiAdapter.notifyDataSetChanged();
						m_alert.showAlert("Alert", strresp);
						}
						else if(m_nCase == 39) {
							if(strresp.contains("Attendance is successfully reverted"))
							{
								if(m_lstRevertStudent != null)
									m_lstRevertStudent.clear();
								m_strRevertUserId  = "";
								for(StudentObject studentObj : m_lstMultiStudent)
								{
									studentObj.setSelected(false);
									studentObj.setCheckedStatus(0);
								}
									
								m_MultiAdapter.notifyDataSetChanged();
							}
							m_alert.showAlert("Alert", strresp);
						}
						else
						{
							m_alert.showAlert("Alert", strresp);
						}
					}
				}
				else
				{
					m_alert.showAlert("Alert", "Server Problem");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	

	
	/**
	 * Attaches m_lstClassItems to the class field; picking a class clears the section text, looks
	 * up its ClassId and requests sections (case 48). LoadDeptClasses sets a different adapter and
	 * listener on the same field, so whichever runs last decides.
	 */
	public  void spinnerValues()
	{
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,m_lstClassItems);
		// A threshold of 1 and TYPE_NULL input mean the list is opened by the touch listener
		// rather than by typing.
		m_autoClass.setThreshold(1);//will start working from first character
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	    m_autoClass.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
	    m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(android.text.InputType.TYPE_NULL);
		m_autoClass.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoClass.showDropDown();
				return false;
			}
		});
		
		
	    m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
			@Override
			public void onItemClick(AdapterView<?> view, View v, int position,
					long id) {
                // The chosen name is the key into m_lstClassAllItems, which LoadTeachingClasses
                // and case 25 fill with a ClassId entry.
                strClassname = (String) view.getItemAtPosition(position);
                if(m_autoSection != null)
                	m_autoSection.setText("");
                HashMap<String, String> mapValue = null;
				if(m_lstClassAllItems.containsKey(strClassname))
					mapValue = m_lstClassAllItems.get(strClassname);
				m_strClassID = mapValue.get("ClassId");
				String strClassID = m_strClassID + "   "+ mapValue.get("ClassID");
				
				GetSectionsFromDept(m_strPartnerID,m_strClassID,m_strSemesterID);
			}
		});
	
		
	}

	/**
	 * Attaches the case 26 section names; picking one filters the loaded report rows to that class
	 * and section.
	 */
	public  void spinnerSectionValues()
	{
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,m_lstSectionItems);
		m_autoSection.setThreshold(1);//will start working from first character
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	    m_autoSection.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
	    m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(android.text.InputType.TYPE_NULL);
		m_autoSection.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
				return false;
			}
		});
	    m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
			@Override
			public void onItemClick(AdapterView<?> view, View v, int position,
					long id) {
                strSectionName = (String) view.getItemAtPosition(position);
				
				LoadAttendanceList(strClassname + ":" + strSectionName);
			}
		});
		
		
	}
	

	/**
	 * Keeps rows that begin with "Class:Section:", e.g. "A:1" matches "A:1:3:..." but not
	 * "A:10:..." because of the added colon.
	 */
	public void LoadAttendanceList(String strClassName)
	{

		  m_lstSearchAttendance.clear();
		  
	      for(String strInfo : m_lstAttendance)
	    	  if(strInfo.startsWith(strClassName + ":"))
	    		  m_lstSearchAttendance.add(strInfo);

	      
	      if(m_lstSearchAttendance.size() > 0)
	    	  ViewAttendanceList();
		  else
		  {
			  lv_AbscentList.setVisibility(View.GONE);
		  }
	}
	
	
	/**
	 * Rebuilds the report list by inflating one row per entry of m_lstSearchAttendance; each row's
	 * tag holds its index for the click handler.
	 */
	private void ViewAttendanceList()
	{
		
		LinearLayout m_llAttendance = (LinearLayout) findViewById(R.id.ll_abscentlist);
		m_llAttendance.removeAllViews();
		if(m_lstSearchAttendance.size() > 0)
		{
			for (int i = 0; i < m_lstSearchAttendance.size(); i++)
			{
				LayoutInflater info = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = info.inflate(R.layout.abscent_row, null, true);
			 
				view.setTag("" + i);
											
				final TextView tv_itemClass = (TextView) view.findViewById(R.id.tv_getclass);
				final TextView tv_itemSection = (TextView) view.findViewById(R.id.tv_getsection);
				final TextView  tv_itemTotal=  (TextView) view.findViewById(R.id.tv_getTotal);

				view.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
						int nValues = Integer.parseInt((String) view.getTag());
						System.out.println("Values : : " + nValues);
						
						System.out.println("m_lstSearchAttendance : : " + m_lstSearchAttendance);
						
						// The row string is split again on click, so the tag index must still
						// match m_lstSearchAttendance when the row is tapped.
						String strValues[] = m_lstSearchAttendance.get(nValues).split(":");
						System.out.println("Values : : " + strValues);

						
						if(m_hshMap != null && m_hshMap.size() > 0)
						{
						  Intent i = new Intent(MarkAttendanceBatchRegular.this,AttendanceDetails.class);
						  
						  i.putExtra("PartnerID", m_strPartnerID);
						  i.putExtra("StartDt",m_strViewDate );
						  i.putExtra("EndDt", m_strEtDate);
						  i.putExtra("AcademicYearId", m_strAcademicYearID);
						  i.putExtra("SemesterID", m_strSemesterID);
						  i.putExtra("facultyUserid", m_strUserName);
						  
						  // 7-field report rows carry SectionId at index 5 and the subject id at
						  // 6; 9-field summary rows carry SectionID at index 3 and send no
						  // subject.
						  if(strValues.length == 7)
						  {
							  
							  i.putExtra("ClassName", strValues[0]);
							  i.putExtra("SectionName", strValues[1]);
							  i.putExtra("SectionId", strValues[5]);
							  
							  i.putExtra("ClassId", strValues[2]);
							  System.out.println("ClassID"+strValues[2]);	
							  i.putExtra("SubjectsId", strValues[6]);
							  startActivity(i);
							  overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	
							  
						  }
						  else if(strValues.length == 9)
						  {
							  i.putExtra("ClassName", strValues[0]);
							  i.putExtra("SectionName", strValues[1]);
							  i.putExtra("SectionId", strValues[3]);
							  i.putExtra("ClassId", strValues[2]);
							  startActivity(i);
							  overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						  }
						
						}
					}
				});

					try {
						// The row is added only inside the try, so a row that fails here is left
						// out of the list.
						String strValues[]  = m_lstSearchAttendance.get(i).split(":");
						if(strValues.length == 7 || strValues.length == 9)
						{
							tv_itemClass.setText(strValues[0]);
							tv_itemClass.setTypeface(m_TypeFace);
							// For 7-field rows the second column shows index 3, the subject name;
							// for 9-field rows it shows index 1, the section. Index 4 is
							// TotalPeriods or Total.
							tv_itemSection.setText(strValues[strValues.length == 9 ? 1 : 3]);
							tv_itemSection.setTypeface(m_TypeFace);
							tv_itemTotal.setText(strValues[4]);
							tv_itemTotal.setTypeface(m_TypeFace);
						}
						
						tv_itemClass.setTypeface(m_TypeFace);
						tv_itemSection.setTypeface(m_TypeFace);
						tv_itemTotal.setTypeface(m_TypeFace);

			            m_llAttendance.addView(view);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			m_llAttendance.removeAllViews();
		}
	}
       
		/**
		 * Requests the partner's classes as case 25, whose reply refills the class dropdown.
		 */
		private void GetClasses(String strPartnerId) {

		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("PartnerID", strPartnerId);


		String reqString = m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "25", reqString, jsonReqString };

		setupTask(strArray);
		

	}

	
	/**
	 * Redraws the roster when the screen returns to the foreground, in case entries changed while
	 * it was hidden.
	 */
	@Override
	protected void onResume() {
	  super.onResume();
	  if(m_MultiAdapter != null)
	   m_MultiAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates a fresh MultiListAdapter on each call, so its search snapshot is the roster as it
	 * stands at that moment.
	 */
	private void ViewStudentList(List<String> lstStudents) {
		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		
		lv_attendance.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		m_stAdapter = new StudentListdapter(lstStudents);
		m_MultiAdapter = new MultiListAdapter(this, m_lstMultiStudent);
		lv_attendance.setAdapter(m_MultiAdapter);
		m_MultiAdapter.notifyDataSetChanged();
		
		lv_attendance.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The position indexes m_lstMultiStudent, which is the adapter's live list, so it
				// matches the row shown even while a search filter is active.
				StudentObject clickedObj = m_lstMultiStudent.get(position);
				
				String strUserId= clickedObj.getId();
				
				selected_item_position = position;
				// A saved absentee is cleared locally; any other row becomes checked. Tapping an
				// already-checked, unsaved row leaves it checked, and only its clear button
				// unchecks it.
				if (clickedObj.isSelected()) 
				{
					m_lstMultiStudent.get(position).setSelected(false);
					m_lstMultiStudent.get(position).setCheckedStatus(0);

				} else {
					m_lstMultiStudent.get(position).setCheckedStatus(1);
				}
				 
				  // Only a checked row's ID joins the pending list, and an ID is never added
				  // twice.
				  if(m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(strUserId) && m_lstMultiStudent.get(position).getCheckedStatus() == 1)
						m_lstSelectedStudents.add(strUserId);
				  // The "select students" hint shows only while nothing is pending.
				  if(m_lstSelectedStudents.size() > 0)
				  {
						tv_selectStudents.setVisibility(View.GONE);
					    
				  }
				  else
				  {
						tv_selectStudents.setVisibility(View.VISIBLE);
					  
				  }
				  
				m_MultiAdapter.notifyDataSetChanged();
				
			    }
		});
	}
	
	/**
	 * Shows a non-cancelable success dialog whose OK button only closes it.
	 */
	private void SuccessAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Success");
		builder.setIcon(R.drawable.check_ok);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
					}
				});
		builder.create();
		builder.show();
	}
	
	// To list the students from array
	public class StudentListdapter extends BaseAdapter { List<String> lstStudents;

	/**
	 * Adapter over "RollNo:Name:UserID" strings; each row has a normal layout and a second layout
	 * shown once attendance is taken for pending IDs, plus a button that asks to reset the period.
	 */
	public StudentListdapter(List<String> lstStudents) {
		this.lstStudents = lstStudents;
	}

	@Override
	public int getCount() {
		return lstStudents.size();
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
	public View getView(int position, View convertview, ViewGroup parent) {
		// A new row view is inflated for every call; convertview is not reused.
		View vi = getLayoutInflater().inflate(R.layout.stud_attendance_list,	parent, false);
		
		String[] strStudName = lstStudents.get(position).split(":");
		
		LinearLayout ll_firstlayout = (LinearLayout) vi.findViewById(R.id.ll_first_layout);
		LinearLayout ll_secondlayout = (LinearLayout) vi.findViewById(R.id.ll_second_layout);
		TextView tv_firstclassName = (TextView) vi.findViewById(R.id.tv_classname);
		TextView tv_firstSectionName = (TextView) vi.findViewById(R.id.tv_sectionname);
		TextView tv_secondclassName = (TextView) vi.findViewById(R.id.tv_classname1);
		TextView tv_secondSectionName = (TextView) vi.findViewById(R.id.tv_sectionname1);
		final Button btn = (Button) vi.findViewById(R.id.button1);
		
		
		
		// Strings without a colon leave the row's labels at their layout defaults.
		if(strStudName.length > 1)
		{
			tv_firstclassName.setText(strStudName[0]);
			tv_firstclassName.setTypeface(m_TypeFace);

			tv_firstSectionName.setText(strStudName[1]);
			tv_firstSectionName.setTypeface(m_TypeFace);
			tv_secondclassName.setText(strStudName[0]);
			tv_secondclassName.setTypeface(m_TypeFace);

			tv_secondSectionName.setText(strStudName[1]);
			tv_secondSectionName.setTypeface(m_TypeFace);
			btn.setTypeface(m_TypeFace);
			
			if(attendanceTaken)
			{
				if(m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strStudName[2]))
				{
					ll_firstlayout.setVisibility(View.GONE);
					ll_secondlayout.setVisibility(View.VISIBLE);
	
				}
				else
				{
					ll_firstlayout.setVisibility(View.VISIBLE);
					ll_secondlayout.setVisibility(View.GONE);
				}
			}
			else
			{
				ll_firstlayout.setVisibility(View.VISIBLE);
				ll_secondlayout.setVisibility(View.GONE);
			}
		}

		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   m_strRevertUser = m_lstStudents.get(position);
					
					if(m_strRevertUser != null && m_strRevertUser.contains(":"))
					{
						String mStrUser[] = m_strRevertUser.split(":");
						// Only strings with exactly three fields set the user id and prompt; a
						// name containing a colon produces more fields and the tap does nothing.
						if(mStrUser.length == 3)
						{
							m_strRevertUserId = mStrUser[2];
							if(NetWorkStatus.getNetWorkStatus())
							{
								RevertAlert("Do you want to revert all students attendance",1);
							}
							else
							{
								ShowToast(getString(R.string.netwrk_alert));
							}

						}
					}
			}
		});
		return vi;
	}
	}
	

	/**
	 * Adapter over m_lstSearchAttendance that fills only 9-field summary rows, taking Present from
	 * index 6 and Absent from index 5.
	 */
	public class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstSearchAttendance.size();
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
		public View getView(int position, View convertview, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.abscent_row, null,true);
			TextView tv_itemClass = (TextView) v.findViewById(R.id.tv_getclass);
			TextView tv_itemSection = (TextView) v.findViewById(R.id.tv_getsection);
			TextView  tv_itemTotal=  (TextView) v.findViewById(R.id.tv_getTotal);
			TextView  tv_itemPresent=  (TextView) v.findViewById(R.id.tv_getPresent);
			TextView  tv_itemAbscent=  (TextView) v.findViewById(R.id.tv_getAbsent);
		
			String[]strValues = m_lstSearchAttendance.get(position).split(":");
			
			if(strValues.length == 9)
			
		{
			tv_itemClass.setText(strValues[0]);
			tv_itemClass.setTypeface(m_TypeFace);
			tv_itemSection.setText(strValues[1]);
			tv_itemSection.setTypeface(m_TypeFace);
			tv_itemTotal.setText(strValues[4]);
			tv_itemTotal.setTypeface(m_TypeFace);
			tv_itemPresent.setText(strValues[6]);
			tv_itemPresent.setTypeface(m_TypeFace);
			tv_itemAbscent.setText(strValues[5]);
			tv_itemAbscent.setTypeface(m_TypeFace);					
		}
	
			return v;
			
		}
		
	}
	
	
		
		/**
		 * Handler for the OnItemClickListener interface this activity implements; it splits the
		 * roster string at the position and tints the tapped row.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			String strStudname[] = (String[]) m_lstStudents.get(position).split(":");
			view.setBackgroundColor(R.color.present_color);
			System.out.println(parent.getItemAtPosition(position));
				
			}
		
		/**
		 * Replaces replies that look like XML or HTML, or that mention "resolve" or "host", with a
		 * generic server message; its OK button closes the dialog and finishes this screen with
		 * RESULT_CANCELED.
		 */
		public void showResponseAlert(String strTitle, String strMsg) {
			String strMessage = strMsg;
			if(strMessage.contains("<?xml") || strMessage.contains("<?xml version"))
				strMessage = "Server Problem! try later";
			if(strMessage.contains("resolve") || strMessage.contains("host"))
				strMessage = "Server Problem! try later";
			if(strMessage.contains("<!DOCTYPE html"))
				strMessage = "Server Problem! try later";
			 
			final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater inflater = (LayoutInflater) ctx  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_alert, null, false);
	 
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

			TextView tv_title = (TextView) dialog.findViewById(R.id.textView3);
			tv_title.setText(strTitle);
			tv_title.setVisibility(View.GONE);
			tv_title.setTypeface(m_TypeFace);
			TextView tv_loading = (TextView) dialog.findViewById(R.id.textView1);
			tv_loading.setText(strMessage);

			tv_loading.setTypeface(m_TypeFace);		
			
			TextView tv_alertok = (TextView) dialog.findViewById(R.id.textView2);
			tv_alertok.setText(getResources().getString(R.string.common_ok).toUpperCase());
			tv_alertok.setTypeface(m_TypeFace);

			tv_alertok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setResult(RESULT_CANCELED);
					finish();
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					
				}
			});
			dialog.show();
		  }

     /**
      * Adapter over the live roster list, with a snapshot copy in arraylist that filter restores
      * from.
      */
     public class MultiListAdapter extends BaseAdapter {
			 
	LayoutInflater inflater;
	Context mContext;
	List<StudentObject> mainDataList = null;
	/**
	 * Increased by one each time getView draws a selected row, so it counts draws rather than
	 * distinct students.
	 */
	int nCount = 0;
	ArrayList<StudentObject> arraylist;
	
	public MultiListAdapter(Context context,
			List<StudentObject> mainDataList) {
		mContext = context;
		this.mainDataList = mainDataList;
		inflater = LayoutInflater.from(this.mContext);
		arraylist = new ArrayList<StudentObject>();
		arraylist.addAll(mainDataList);
	}
	
	@Override
	public int getCount() {
		return mainDataList.size();
	}

	public StudentObject getItem(int position) {
		return mainDataList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public void setAbscentCount()
	{
		nCount = nCount + 1;
	}

	public int getAbscentCount()
	{
		return nCount;
	}
	/**
	 * Clears the live list and refills it from the snapshot, all rows for an empty query,
	 * otherwise those whose lower-case name contains the query. Because the live list is
	 * m_lstMultiStudent, the save and reset loops in onTaskComplete see only the filtered rows.
	 */
	public void filter(String charText) {
		
		charText = charText.toLowerCase(Locale.getDefault());
		
		mainDataList.clear();
		if (charText.length() == 0) 
		{
			mainDataList.addAll(arraylist);
		}
		else
		{
			for (StudentObject obj : arraylist) 
			{
				if (obj.getLowerName().toLowerCase(Locale.getDefault()).contains(charText))
				{
					mainDataList.add(obj);
				}
			}

		}
		notifyDataSetChanged();
	
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	View viewRow = convertView;
	ViewHolder viewHolder;
	// Reuses the row's ViewHolder when the list hands back an existing view, inflating and tagging
	// a new one only when convertView is null.
	if (convertView == null) {
		// inflate the layout
		viewHolder = new ViewHolder();
		viewRow = inflater.inflate(R.layout.multi_list_row, null);
		viewHolder.name = (TextView) viewRow.findViewById(R.id.tv_name);
		viewHolder.number = (TextView) viewRow.findViewById(R.id.tv_no);
		viewHolder.clear = (Button) viewRow.findViewById(R.id.btn_clear);
		viewHolder.ll_lay = (LinearLayout) viewRow.findViewById(R.id.ll_layout);

		viewRow.setTag(viewHolder);
		viewRow.setTag(R.id.tv_name, viewHolder.name);
		viewRow.setTag(R.id.tv_no, viewHolder.number);
		viewRow.setTag(R.id.ll_layout, viewHolder.ll_lay);


	} else {
		viewHolder = (ViewHolder) convertView.getTag();
	}
	viewHolder.name.setText(mainDataList.get(position).getName());
	viewHolder.number.setText((mainDataList.get(position).getNumber()));
	viewHolder.name.setTypeface(m_TypeFace);
	viewHolder.number.setTypeface(m_TypeFace);

	// Saved absentees and checked-but-unsaved rows both get the absent background and a visible
	// clear button; unchecked, unsaved rows show as present.
	if(mainDataList.get(position).isSelected())
	{
		setAbscentCount();
		viewHolder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
		viewHolder.clear.setVisibility(View.VISIBLE);
	}
	else if((mainDataList.get(position).getCheckedStatus() == 1) && !mainDataList.get(position).isSelected() )
	{
		viewHolder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
		viewHolder.clear.setVisibility(View.VISIBLE);
	}
	else if((mainDataList.get(position).getCheckedStatus() == 0) && !mainDataList.get(position).isSelected())
	{
		viewHolder.ll_lay.setBackgroundResource(R.drawable.bg_present);
		viewHolder.clear.setVisibility(View.GONE);
	}
	
	// A new clear listener capturing this position is set on every draw. For a saved absentee it
	// queues the student and asks to reset; for a pending one it unchecks it and removes its ID
	// from the pending list.
	viewHolder.clear.setOnClickListener(new OnClickListener() {
	
     @Override
     public void onClick(View v) {
    	 StudentObject studObj = m_lstMultiStudent.get(position);
			if(m_lstMultiStudent.get(position).isSelected())
			{
			m_lstRevertStudent.clear();
			m_lstRevertStudent.add(studObj);
			RevertAlert("Do you want to revert all students attendance",1);
			}
			else
			{
				mainDataList.get(position).setSelected(false);
				mainDataList.get(position).setCheckedStatus(0);
				m_lstSelectedStudents.remove(mainDataList.get(position).getId());

			}
			m_MultiAdapter.notifyDataSetChanged();
		}
	});
		return viewRow;
		
		}

		}

	// Variables 
	static class ViewHolder {
	/**
	 * Cached row views; getView stores the holder as the row's tag so later draws skip the id
	 * lookups.
	 */
	protected TextView name;
	protected TextView number;
	protected Button clear;
	protected LinearLayout ll_lay;

	}

	
	/**
	 * Custom confirm dialog: with nAction 1 the OK button sends a reset (case 39) for the period,
	 * otherwise it runs the save for the current mode; Cancel only closes it.
	 */
	public void RevertAlert(String strErrMessage, int nAction) {
		 
			final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.logout_alert, null, false);
	 
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

			TextView tv_text_alert = (TextView) dialog.findViewById(R.id.textView1);
			tv_text_alert.setText(strErrMessage);
			tv_text_alert.setTypeface(m_TypeFace);
			TextView btn_done = (TextView) dialog.findViewById(R.id.textView3);
			btn_done.setTypeface(m_TypeFace);
			btn_done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(nAction == 1)
					{
						// The batch reset names the batch with the settings user id; the college
						// reset below uses the intent's login id and adds class, year and subject.
						// Neither payload names a single student.
						if (!bDept) {
							HashMap<String, String> mapValues = new HashMap<String, String>();

							mapValues.put("BatchID", m_strBatchID);
							mapValues.put("LoginUserId", m_strUserID);
							mapValues.put("PeriodsID", m_strPeriodsID);
							mapValues.put("AttDate", m_strAttDate);
							mapValues.put("SemesterID",m_strSemesterID);
							mapValues.put("PartnerID", m_strPartnerID);
							mapValues.put("AcademicYearID", m_strAcademicYearID);

							String reqString = m_appSettings
									.getAppSetting("SettingURL") + "ResetBatchAttendance/?";
							String jsonReqString = mapValues.toString();
							String strArray[] = { "39", reqString, jsonReqString };

							setupTask(strArray);
						}
						else
						{
							HashMap<String, String> mapValues = new HashMap<String, String>();

							mapValues.put("LoginUserId", m_strLoginUserId);
							mapValues.put("PeriodsID", m_strPeriodsID);
							mapValues.put("ClassID", m_strClassID);
							mapValues.put("AttDate", m_strAttDate);
							mapValues.put("YearID",m_strYearID);
							mapValues.put("SubjectID", m_strSubjectID);
							mapValues.put("PartnerID", m_strPartnerID);
							mapValues.put("AcademicYearId", m_strAcademicYearId);

							String reqString = m_appSettings.getAppSetting("SettingURL") + "ResetClgAttendance/?";
							String jsonReqString = mapValues.toString();
							String strArray[] = { "39", reqString, jsonReqString };

							setupTask(strArray);
						}

					}
					else
					{
						if (!bDept) {

							SaveMarkedAttendance();
						}
						else
							SaveRegularMarkedAttendance();

					}
					
				}
			});
			TextView btn_cancel = (TextView) dialog.findViewById(R.id.textView2);
			btn_cancel.setTypeface(m_TypeFace);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			dialog.show();
	}
	
  
	/**
	 * Requests the department list as case 44, the first step of the report chain.
	 */
	private void GetDeptarmentList(String strPartnerID,
			String strAcademicYearID) {
		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("PartnerID", strPartnerID);
		mapValues.put("AcademicYearId", strAcademicYearID);


		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetDepartments/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "44", reqString, jsonReqString };

		setupTask(strArray);
		
	}
/**
 * Attaches case 45 class names and, on pick, reads "ClassID" (spinnerValues reads "ClassId") and
 * requests sections.
 */
private void LoadDeptClasses(List<String> strValues)
{
	
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,strValues);
	m_autoClass.setAdapter(adapter);

	m_autoClass.setOnItemClickListener(new OnItemClickListener() {

		public void onItemClick(AdapterView<?> a, View v, int i, long id) {
			HashMap<String,String> hshValues = m_lstDeptClassesItems.get(m_lstDeptClasses.get(i));
			if (hshValues != null) {
				m_strClassID = hshValues.get("ClassID");
				GetSectionsFromDept(m_strPartnerID,m_strClassID,m_strSemesterID);
			}
		}
	});
	m_autoClass.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoClass.showDropDown();
			return false;
		}
	});
}

/**
 * Sends strYear as YearID; LoadDeptSection passes the selected section id here. PartnerID comes
 * from the field, not the parameter.
 */
protected void GetDeptSubject(String strPartnerID, String strYear) {
	HashMap<String,String> mapValues = new HashMap<String,String>();

	mapValues.put("PartnerID", m_strPartnerID);
	mapValues.put("YearID", strYear);


	String reqString = m_appSettings.getAppSetting("SettingURL") + "GetCollegeSubjects/?";
	String jsonReqString = mapValues.toString();
	String strArray[] = { "50", reqString, jsonReqString };

	setupTask(strArray);
	
}
/**
 * Reads ClassID, PartnerID and SemesterID from the fields rather than the parameters; the callers
 * shown pass those same fields.
 */
protected void GetSectionsFromDept(String strPartnerID, String strClassId,
		String strSemister) {
	HashMap<String,String> mapValues = new HashMap<String,String>();

	mapValues.put("ClassID", m_strClassID);
	mapValues.put("PartnerID", m_strPartnerID);
	mapValues.put("SemesterID", m_strSemesterID);


	String reqString = m_appSettings.getAppSetting("SettingURL") + "GetCollegeYears/?";
	String jsonReqString = mapValues.toString();
	String strArray[] = { "48", reqString, jsonReqString };

	setupTask(strArray);
	
}



/**
 * YearID comes from strYear, which LoadDeptSubject passes as m_strSectionID; the date sent is
 * m_strViewDate.
 */
protected void GetDeptPeriods(String strClassID, String strYear,
		String strPartnerID, String strAcademicYear, String strSemester) {
	HashMap<String,String> mapValues = new HashMap<String,String>();

	mapValues.put("ClassID", m_strClassID);
	mapValues.put("YearID", strYear);
	mapValues.put("PartnerID", strPartnerID);
	mapValues.put("AcademicYearId", strAcademicYear);
	mapValues.put("SemesterID", strSemester);
	mapValues.put("AttDate", m_strViewDate);


	String reqString = m_appSettings.getAppSetting("SettingURL") + "GetPeriods/?";
	String jsonReqString = mapValues.toString();
	String strArray[] = { "49", reqString, jsonReqString };

	setupTask(strArray);
}
/**
 * Attaches the department names; picking one stores its DeptID, clears every lower dropdown so
 * stale choices are not reused, and requests semesters.
 */
private void ViewDepartmentList(List<String> strValues)
{
	
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,strValues);
	m_autoDept.setAdapter(adapter);

	m_autoDept.setOnItemClickListener(new OnItemClickListener() {
	

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			HashMap<String,String> hshValues = m_lstDepartmentItems.get(m_lstDepartment.get(position));
			if (hshValues != null) {
				m_strDeptID = hshValues.get("DeptID");
				m_autoClass.setText("");
				m_autoSection.setText("");
				m_autoPeriod.setText("");
				m_autoSemister.setText("");
				m_autoSubject.setText("");
				GetSemesterList(m_strPartnerID);
			}
		}
	});
	m_autoDept.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoDept.showDropDown();
			return false;
		}
	});
}

/**
 * Requests a department's classes as case 45.
 */
protected void GetClassesFromDept(String strPartnerID, String strDepartmentID) {

		HashMap<String,String> mapValues = new HashMap<String,String>();

		mapValues.put("PartnerID", strPartnerID);
		mapValues.put("DepartmentID", strDepartmentID);


		String reqString = m_appSettings.getAppSetting("SettingURL") + "GetCollegeClasses/?";
		String jsonReqString = mapValues.toString();
		String strArray[] = { "45", reqString, jsonReqString };

		setupTask(strArray);
		

	}
/**
 * Picking a semester stores its id when found, clears the lower dropdowns and fills classes from
 * the teaching-class settings rather than from the server.
 */
private void LoadDeptSemester(List<String> strValues)
{
	
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,strValues);
	m_autoSemister.setAdapter(adapter);
	
	m_autoSemister.setOnItemClickListener(new OnItemClickListener() {
	    
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			HashMap<String,String> hshValues = m_lstSemesterItems.get(m_lstSemester.get(position));
			if (hshValues != null) {
				m_strSemesterID = hshValues.get("SemisterId");
			}
			m_autoClass.setText("");
			m_autoSection.setText("");
			m_autoSubject.setText("");
			m_autoPeriod.setText("");
			LoadTeachingClasses();
		}
	});
	m_autoSemister.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoSemister.showDropDown();
			return false;
		}
	});
}


/**
 * Uses the platform's simple_list_item_1 row layout; picking a section stores its id and requests
 * that section's subjects.
 */
private void LoadDeptSection(List<String> strValues)
{
		
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,strValues);
	m_autoSection.setAdapter(adapter);

	m_autoSection.setOnItemClickListener(new OnItemClickListener() {
	    
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			HashMap<String,String> hshValues = m_lstDeptSectionItems.get(m_lstDeptSection.get(position));
			if (hshValues != null) {
				m_strSectionID = hshValues.get("SectionID");
				GetDeptSubject(m_strPartnerID,m_strSectionID);
			}
		}
	});
	m_autoSection.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoSection.showDropDown();
			return false;
		}
	});
}

/**
 * Picking a period stores its id and requests the report (case 51).
 */
private void LoadDeptPeriods(List<String> strValues)
{
		
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,strValues);
	m_autoPeriod.setAdapter(adapter);

	m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {
	    
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			HashMap<String,String> hshValues = m_lstDeptPeriodsItems.get(m_lstDeptPeriods.get(position));
			if (hshValues != null) {
				m_strPeriodID = hshValues.get("PeriodId");
				System.out.println("Period ID" + m_strPeriodID);
				GetSubjectWiseAbsenteesforReport();
			}
		}
	});
	m_autoPeriod.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoPeriod.showDropDown();
			return false;
		}
	});
}
/**
 * Picking a subject stores its id and requests the periods for the chosen class and section.
 */
private void LoadDeptSubject(List<String> strValues)
{
		
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,strValues);
	m_autoSubject.setAdapter(adapter);

	m_autoSubject.setOnItemClickListener(new OnItemClickListener() {
	    
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			HashMap<String,String> hshValues = m_lstDeptSubjectItems.get(m_lstDeptSubject.get(position));
			if (hshValues != null) {
				m_strSubjectId = hshValues.get("SubjectId");
				GetDeptPeriods(m_strClassID,m_strSectionID,m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
			}
		}
	});
	m_autoSubject.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoSubject.showDropDown();
			return false;
		}
	});
}
/**
 * Requests semesters as case 47.
 */
protected void GetSemesterList(String strPartnerID) {
	HashMap<String,String> mapValues = new HashMap<String,String>();

	mapValues.put("PartnerID", strPartnerID);


	String reqString = m_appSettings.getAppSetting("SettingURL") + "GetSemesters/?";
	String jsonReqString = mapValues.toString();
	String strArray[] = { "47", reqString, jsonReqString };

	setupTask(strArray);
}
/**
 * Requests absentee report rows as case 51 for the range m_strViewDate to m_strEtDate, i.e. the
 * mark-tab date to the report-tab date.
 */
protected void GetSubjectWiseAbsenteesforReport() {
	HashMap<String,String> mapValues = new HashMap<String,String>();
	mapValues.put("StartDt", m_strViewDate);
	mapValues.put("EndDt", m_strEtDate);
	mapValues.put("ClassId", m_strClassID);
	mapValues.put("SectionID", m_strSectionID);
	mapValues.put("PartnerID", m_strPartnerID);
	mapValues.put("AcademicYearID", m_strAcademicYearID);
	mapValues.put("SemesterID", m_strSemesterID);

	String reqString = m_appSettings.getAppSetting("SettingURL") + "GetSubjectWiseAbsenteesforReport/?";
	String jsonReqString = mapValues.toString();
	String strArray[] = { "51", reqString, jsonReqString };

	setupTask(strArray);
}
/**
 * Compares rhs to lhs, giving descending admission-number order as strings, so "9" sorts before
 * "10"; callers wrap it in reverseOrder for ascending order.
 */
class NumberComparator implements java.util.Comparator<StudentObject> {

    @Override
    public int compare(StudentObject lhs, StudentObject rhs) {
        return rhs.getAdmissionNo().compareTo(lhs.getAdmissionNo());

    }

}

/**
 * Sorts in place by roll number read as a double, so "9" comes before "10", and returns the same
 * list object; a roll number that is not numeric throws NumberFormatException out of the sort.
 */
protected List<StudentObject> sortListOrderByNo(List<StudentObject> mListItems) {
    Collections.sort(mListItems, new Comparator<StudentObject>() {
        public int compare(StudentObject obj1, StudentObject obj2) {
            return Double.valueOf(Double.parseDouble(obj1.getNumber())).compareTo(Double.valueOf(Double.parseDouble(obj2.getNumber())));

        }
    });
    return mListItems;
}
}
