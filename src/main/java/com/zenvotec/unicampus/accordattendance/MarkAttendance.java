/*
 * Shows one class and section's students for a date and lets staff mark absentees, save them,
 * revert single absences and add or remove a bookmark. A second tab lists per-class attendance
 * summaries for a date picked in a dialog. onCreate reads the intent extras and settings, then
 * asks for the student list (case 29). That reply sorts students by roll number and asks for the
 * students already marked absent (case 31), and that reply builds the tappable list. Every server
 * call goes through setupTask as a {case code, URL, parameter map text} array, and onTaskComplete
 * dispatches each reply on that case code. The shared lists m_lstMultiStudent,
 * m_lstSelectedStudents and m_lstRevertStudent tie the list adapter, the save button and the
 * revert replies together.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Implements ITaskCompleteListener so the AsyncTaskManager built in onCreate can hand finished
 * KYCTask requests back to onTaskComplete.
 */
public class MarkAttendance extends Activity implements ITaskCompleteListener,OnItemClickListener{
	private ListView lv_attendance;
	private LinearLayout ll_class_attendance;
	private RelativeLayout ll_main_layout;
	private AutoCompleteTextView m_autoClass,m_autoSection;
	private Typeface m_TypeFace;
	private AppSettings m_appSettings;
	private AlertClass m_alert;
	StudentListdapter m_stAdapter;
	MultiListAdapter m_MultiAdapter;
	private KYCTask m_task;
	private AsyncTaskManager mAsyncTaskManager;
	/**
	 * Scratch row map, overwritten by every parsed class, section or student row and by a class
	 * choice in the dropdown. ViewAttendanceList opens details only while it holds entries, so it
	 * matters that LoadTeachingClasses or a class reply filled it first.
	 */
	HashMap<String, String> m_hshMap = null;
	private ArrayList<String> m_lstSectionItems;
	/**
	 * m_lstStudents holds "RollNo:StudentName:UserID" strings. m_lstSelectedStudents holds the
	 * user ids tapped as absent in this session. m_lstAttendance holds nine-field colon-joined
	 * class summaries, and m_lstSearchAttendance is the subset currently shown.
	 */
	List<String> m_lstClassItems,m_lstStudents,m_lstSearchStudents,m_lstSelectedStudents,m_lstAttendance,m_lstSearchAttendance;
	/**
	 * m_lstMultiStudent is the very list object MultiListAdapter displays and filters.
	 * m_lstRevertStudent holds at most the one student whose revert request is in flight, because
	 * it is cleared before each add.
	 */
	List<StudentObject> m_lstMultiStudent,m_lstRevertStudent;
	/**
	 * Section rows keyed by section name, so a repeated name keeps only the last row.
	 */
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	ArrayList<BookMark> m_lstStudItems;
	HashMap<String, HashMap<String, String>> m_lstClassAllItems;
	HashMap<String, HashMap<String, String>> m_lstStudAllItems;
	/**
	 * Set to 2 when the summary tab is opened; nothing in this class reads it.
	 */
	protected int  nLayoutId=1;
	/**
	 * Indexed by zero-based month, as Calendar and DatePicker give it; the intent date's one-based
	 * month is shifted down by one before lookup.
	 */
	String[] months = new String[] {"Jan","Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	String strSectionName="";
	String strClassname="",m_strClassID,m_strSectionID,m_strAcademicYearID,m_strUserID;
	private String m_strClassName,m_strSectionName,m_strIsBookmark,m_strPartnerID;
	String m_strDisplayDate;
	ImageView img_bookmark;
	Drawable myDrawable1;
	Drawable myDrawable2;
	EditText m_et_date;
	TableRow m_classRow,m_sectionRow,m_periodRow;
	private View ll_mark;
	private View ll_view;
	Button m_btnSave;
	/**
	 * Selected user ids joined with '~', rebuilt from scratch on every save tap and cleared again
	 * after a successful save.
	 */
	String strItem,strSelectedIds="";
	//Date picker
	private int nYear;
	private int nMonth;
	private int nDay;
	/**
	 * Both strings use unpadded day/month/year built from the same three ints, so they compare
	 * equal exactly when the picker returns today's day, month and year.
	 */
	String m_strTodayDate,m_strViewDate;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;
    EditText m_et_Search;
    //For SearchFunction
    Drawable drawable;
    Drawable[] drawables;
    /**
     * Indexes into the four-element array returned by getCompoundDrawables: left, top, right,
     * bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;
    /**
     * Set when the close icon is tapped, so the text change caused by clearing the field toggles
     * the icon instead of forcing the close icon.
     */
    boolean clearFlag = false;
	boolean searchFlag = false;
	/**
	 * True only after an add or delete bookmark reply carried the exact success text; GoBack turns
	 * it into RESULT_OK.
	 */
	boolean bookmarkFlag = false;
	/**
	 * Becomes true after a successful save and is read by StudentListdapter to choose which row
	 * layout to show.
	 */
	boolean attendanceTaken = false;
	String m_strRevertUser,m_strRevertUserId;
	private TextView tv_selectStudents;
	String m_strToDate="",m_strFromDate="";
	/**
	 * Lower and upper bounds for the date picker, parsed from settings. onCreateDialog calls
	 * getTime on both, so they must parse.
	 */
	Date m_FromDate,m_ToDate;
	ListView lv_AbscentList;
	/**
	 * Module code from the intent. 6 selects the staff title, and the value is passed back to
	 * AttendanceModule and on to AttendanceDetails.
	 */
	int nModule = 0;
	/**
	 * Parses "dd MMM yyyy" with English month names, independent of the device language.
	 */
	SimpleDateFormat formatter=null;
	String m_strAction="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark);
		
		// The typeface must be loaded before initialize, which applies it to every static label.
		m_TypeFace=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		initialize();

		// Created before the convertStringToDate calls below, which use it.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		m_appSettings = new AppSettings(MarkAttendance.this);
		m_alert=new AlertClass(MarkAttendance.this);
		
		mAsyncTaskManager = new AsyncTaskManager(MarkAttendance.this,
				MarkAttendance.this);
		
		// Hands the object kept through the last configuration change to the task manager, before
		// any new request is set up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new  HashMap<String, HashMap<String,String>>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstSectionAllItems = new  HashMap<String, HashMap<String,String>>();
		m_lstStudItems= new ArrayList<BookMark>();
		m_lstStudAllItems= new  HashMap<String, HashMap<String,String>>();
		m_lstStudents=new ArrayList<String>();
		m_lstSearchStudents=new ArrayList<String>();
		m_lstSelectedStudents=new ArrayList<String>();
		m_lstAttendance=new ArrayList<String>();
	    m_lstSearchAttendance = new ArrayList<String>();
	    m_lstMultiStudent = new ArrayList<StudentObject>();
	    m_lstRevertStudent = new ArrayList<StudentObject>();
	    // Without extras every field stays null. DATE and IsBookmark are dereferenced below
	    // without a null check, so callers must supply both.
	    Bundle b = getIntent().getExtras();
		if (b != null) {
			m_strClassID = b.getString("ClassId");
			m_strSectionID = b.getString("SectionId");
			m_strClassName = b.getString("ClassName");
			m_strSectionName = b.getString("SectionName");
			m_strIsBookmark = b.getString("IsBookmark");
			nModule = b.getInt("MODULE");
			m_strDisplayDate = b.getString("DATE");
			m_strAction = b.getString("Action");
			// Defaulting to an empty string keeps the Edit comparison at the end of onCreate from
			// dereferencing null.
			if (m_strAction == null)
				m_strAction = "";
		}
		TextView tv_title = (TextView)findViewById(com.paytm.pgsdk.R.id.title);
		if (nModule == 6) {
			tv_title.setText(getString(R.string.attendance_staff));
			
		} else {
			tv_title.setText(getString(R.string.attendance));
		}
		tv_title.setTypeface(m_TypeFace);
		
		tv_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoBack();	
			}
		});
		
		 TextView tv_selecteddate = (TextView) findViewById(R.id.text_date);
	        tv_selecteddate.setTypeface(m_TypeFace);
	        // A "d/M/yyyy" date is reformatted: "12/3/yyyy" splits into three parts, month 3
	        // becomes index 2, "Mar", giving "Date : 12 Mar yyyy". The middle part must be a
	        // number from 1 to 12. Any other shape is shown as it came.
	        if (m_strDisplayDate.contains("/")) {
		        String[] date = m_strDisplayDate.split("/");
		        if (date.length == 3) {
		        	int nvalue = Integer.parseInt(date[1]);
		        	nvalue = nvalue - 1;
		        	String strValue = months[nvalue];
		        	tv_selecteddate.setText("Date : "+date[0]+" "+strValue+" "+date[2]);
		        } else {
		        	tv_selecteddate.setText("Date : "+m_strDisplayDate);
		        }
	        } else {
	        	tv_selecteddate.setText("Date : "+m_strDisplayDate);
	        }
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		
		// Unparsable setting values give null here, and the picker dialog would then fail on
		// getTime.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		tv_selectStudents=(TextView)findViewById(R.id.tv_selectStudents);
		
		TextView tv_class_section=(TextView)findViewById(R.id.tv_ClassName);
		tv_class_section.setText(m_strClassName+" - "+ m_strSectionName);
		
		img_bookmark = (ImageView)findViewById(R.id.img_bookmark);
		// The star icon mirrors the IsBookmark extra. The click handler below reads the same field
		// to decide between adding and deleting.
		if (m_strIsBookmark.equalsIgnoreCase("true")) {
			img_bookmark.setBackgroundResource(R.drawable.star_filled);
		} else {
			img_bookmark.setBackgroundResource(R.drawable.star);
		}
		//image bookmark clicked option
		img_bookmark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "true" sends DeleteBookMark as case 40, anything else sends AddBookMark as case
				// 28. The reply handler flips m_strIsBookmark and the icon, so the next tap does
				// the opposite call.
				HashMap<String, String> hshMap = new HashMap<String, String>();
				hshMap.put("ClassId", m_strClassID);
				hshMap.put("SectionId", m_strSectionID);
				hshMap.put("UserId", m_strUserID);
				hshMap.put("PartnerID", m_strPartnerID);
				hshMap.put("type", "a");
				String strMethod, strCase;
				if (m_strIsBookmark.equalsIgnoreCase("true")) {
					strMethod = "DeleteBookMark";
					strCase = "40";
				} else {
					strMethod = "AddBookMark";
					strCase = "28";
				}
				String strUrl=m_appSettings.getAppSetting("SettingURL")+ strMethod +"/?";
				
				// The third element is HashMap.toString, for example "{ClassId=5, type=a, ...}" in
				// the map's own order; KYCTask receives it as text.
				String data[] = new String[]{strCase, strUrl, hshMap.toString()};
				setupTask(data);
			}
		});
		
		
		
	    ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);
		
		ll_mark=(LinearLayout)findViewById(R.id.ll_mark);
		ll_view=(LinearLayout)findViewById(R.id.ll_view);
		
		// The mark tab starts highlighted, since this screen opens on the mark view.
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);
		 
		 m_classRow = (TableRow) findViewById(R.id.tableRow2);
		 m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		 m_periodRow=(TableRow) findViewById(R.id.tableRow4);

			ll_mark.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				 GoBack();
				}
			});
			
			// Switches to the summary view: hides the student list and hint, swaps the tab
			// colours, resets the picker's day fields to today and fetches summaries (case 30).
			// The request uses m_strViewDate, which keeps the last date set by the picker, or
			// today.
			ll_view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					nLayoutId=2;
					tv_selectStudents.setVisibility(View.GONE);
					ll_main_layout.setVisibility(View.GONE);
					ll_mark.setBackgroundResource(R.color.gray);
					ll_view.setBackgroundResource(R.color.green);
					ll_class_attendance.setVisibility(View.VISIBLE);
					final Calendar m_calender = Calendar.getInstance();
					nYear = m_calender.get(Calendar.YEAR);
					nMonth = m_calender.get(Calendar.MONTH);
					nDay = m_calender.get(Calendar.DAY_OF_MONTH);
					if (NetWorkStatus.getNetWorkStatus()) {
						   GetAllClassesAttendance();
					 } else  {
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
			});
			
		 m_et_Search = (EditText) findViewById(R.id.et_search);
		 m_et_Search.setTypeface(m_TypeFace);
		 myDrawable1 = getResources().getDrawable(R.drawable.search);
	     myDrawable2 = getResources().getDrawable(R.drawable.close_search);
	        
	     // setCompoundDrawables draws nothing without bounds, so both icons get their intrinsic
	     // size here.
	     myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(), myDrawable1.getIntrinsicHeight());
		 myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(), myDrawable2.getIntrinsicHeight());
		 
		 m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
		 m_et_Search.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = m_et_Search.getText().toString().trim().toLowerCase(Locale.getDefault());
					drawables = m_et_Search.getCompoundDrawables();
					drawable = drawables[DRAWABLE_RIGHT];
					if (clearFlag) {
						clearFlag = false;
						if (drawable == myDrawable1) {
							
							m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
						} else {
							m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
						}
					} else {
						m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
					}
					if (m_MultiAdapter != null)
						m_MultiAdapter.filter(text);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 0) {
						m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
					}
				}
			});
		 
		 m_et_Search.setOnTouchListener(new View.OnTouchListener() {
				
			 @SuppressWarnings("deprecation")
			 @Override
				public boolean onTouch(View v, MotionEvent event) {
					// A finger-up whose raw x lies within one icon width of the field's right edge
					// counts as a tap on the icon. Only the close icon clears the text, but any
					// such tap is consumed.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						if( event.getRawX() >= (m_et_Search.getRight() - m_et_Search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
							drawables = m_et_Search.getCompoundDrawables();
							drawable = drawables[DRAWABLE_RIGHT];
							if (drawable == myDrawable2) {
								clearFlag = true;
								m_et_Search.setText("");
								
							}
							return true;
						}
					}
					return false;
				}
			});
			
			m_et_date = (EditText) findViewById(R.id.et_date);
			final Calendar m_calender = Calendar.getInstance();
			nYear = m_calender.get(Calendar.YEAR);
			nMonth = m_calender.get(Calendar.MONTH);
			nDay = m_calender.get(Calendar.DAY_OF_MONTH);
			// Today in unpadded day/month/year, compared against picker results in pickerListener.
			m_strTodayDate=nDay+"/"+(nMonth+1)+"/"+nYear;
			m_strViewDate=m_strTodayDate;
			m_et_date.setText("Today"+" ( "+nDay+"-"+months[nMonth]+"-"+nYear+" )");
			m_et_date.setTypeface(m_TypeFace);
			m_et_date.clearFocus();
			// Every touch asks for the managed date dialog. Returning false lets the field handle
			// the touch as well.
			m_et_date.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					showDialog(DATE_PICKER_ID);
					return false;
				}
			});
			
			//Save button Clicked
			m_btnSave = (Button)findViewById(R.id.tv_save);
			m_btnSave.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Joins the selection with '~', so ids 11 and 42 give "11~42" once the
					// trailing separator is cut. With nothing selected only a toast is shown.
					strSelectedIds = "";
					if (m_lstSelectedStudents != null && m_lstSelectedStudents.size() > 0) {
						for (String strSelectedUser : m_lstSelectedStudents) {
							strSelectedIds += strSelectedUser +"~";
						}
						
						if (strSelectedIds.endsWith("~")) {
							strSelectedIds = strSelectedIds.substring(0, strSelectedIds.length()-1);
						}
						System.out.println("SELECTED : "+strSelectedIds);
						if (NetWorkStatus.getNetWorkStatus()) {
							   SaveMarkedAttendance();
						 } else  {
							ShowToast(getString(R.string.netwrk_alert));
						}
					} else {
					   ShowToast("Please Select Students to Mark Absent");
					}
					
				}
			});
			lv_AbscentList = (ListView)findViewById(R.id.lv_abscentlist);
			// Starts the chain: students (29), then already-absent students (31), then the list is
			// built.
			if (NetWorkStatus.getNetWorkStatus()) {
	   			   GetStudentsData();
	   		 } else  {
	   			ShowToast(getString(R.string.netwrk_alert));
	   		}
			// Runs right after the student request is queued, so it sees whatever adapter exists
			// at this moment. In Edit mode the hint stays hidden.
			if (!m_strAction.equalsIgnoreCase("Edit")) {
				if((m_MultiAdapter == null) || (m_MultiAdapter.getAbscentCount() <= 0))
					tv_selectStudents.setVisibility(View.VISIBLE);
				else
					tv_selectStudents.setVisibility(View.GONE);
			} else
				tv_selectStudents.setVisibility(View.GONE);

			LoadTeachingClasses();
	     
	}
	
	/**
	 * Builds the class dropdown from two comma-separated settings paired by index, after dropping
	 * one trailing comma from each. For ids "3,5," and names "IV,V," it gives IV→{ClassId=3,
	 * ClassName=IV} and V→{ClassId=5, ClassName=V}. Names must have at least as many entries as
	 * Ids. A repeated name keeps its first id. If either setting is empty, only a toast is shown
	 * and the dropdown is not bound.
	 */
	public void LoadTeachingClasses() {
		String strTeachingClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strTeachingClassNames = m_appSettings.getAppSetting("TeachingClassNames");
		
		if ((strTeachingClassIds != null) && (!strTeachingClassIds.equalsIgnoreCase("")) && 
			(strTeachingClassIds.endsWith(","))) {
			strTeachingClassIds = strTeachingClassIds.substring(0, strTeachingClassIds.length()-1);
		}
		
		if ((strTeachingClassNames != null) && (!strTeachingClassNames.equalsIgnoreCase("")) && 
			(strTeachingClassNames.endsWith(","))) {
			strTeachingClassNames = strTeachingClassNames.substring(0, strTeachingClassNames.length()-1);
		}

		if ((strTeachingClassIds != null) && (!strTeachingClassIds.equalsIgnoreCase("")) && 
			(strTeachingClassNames != null) && (!strTeachingClassNames.equalsIgnoreCase(""))) {
			String[] Ids = strTeachingClassIds.split(",");
			String[] Names = strTeachingClassNames.split(",");
			
			if ((Ids != null) && (Ids.length > 0) && (Names != null) && 
				(Names.length > 0)) {
				for (int nLoop = 0; nLoop < Ids.length; nLoop++) {
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", Ids[nLoop].trim());
					m_hshMap.put("ClassName", Names[nLoop].trim());
					
					if (!m_lstClassItems.contains(Names[nLoop].trim())) {
						m_lstClassItems.add(Names[nLoop].trim());
						m_lstClassAllItems.put(Names[nLoop].trim(), m_hshMap);
					}
				}
			}
			spinnerValues();
		} else
			m_alert.ShowToast("No Teaching Classes for this Staff");
	}
	
	/**
	 * Applies the shared typeface to the layout's static labels. It must run after setContentView
	 * and after m_TypeFace is loaded. TYPE_NULL on both auto-complete fields keeps the soft
	 * keyboard away, so they act as pick-only dropdowns.
	 */
	public void initialize(){
		TextView tv_ClassName=(TextView)findViewById(R.id.tv_ClassName);
		tv_ClassName.setTypeface(m_TypeFace);
	    TextView tv_rollNo=(TextView)findViewById(R.id.tv_rollNo);
		tv_rollNo.setTypeface(m_TypeFace);
		TextView tv_studName=(TextView)findViewById(R.id.tv_studentName);
		tv_studName.setTypeface(m_TypeFace);
		TextView tv_save=(TextView)findViewById(R.id.tv_save);
		tv_save.setTypeface(m_TypeFace);
		TextView tv_select=(TextView)findViewById(R.id.tv_selectStudents);
		tv_select.setTypeface(m_TypeFace);
		TextView tv_image=(TextView)findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);
		TextView tv_payment=(TextView)findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);
		TextView tv_cardName=(TextView)findViewById(R.id.textView1);
		tv_cardName.setTypeface(m_TypeFace);
		
		TextView tv_date=(TextView)findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		TextView tv_class=(TextView)findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);
	    TextView tv_section=(TextView)findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);
		TextView tv_period=(TextView)findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);
		TextView tv_getClass =(TextView)findViewById(R.id.tv_getclass);
		tv_getClass.setTypeface(m_TypeFace);
		
		TextView tv_getSection =(TextView)findViewById(R.id.tv_getsection);
		tv_getSection.setText("Section");
		tv_getSection.setTypeface(m_TypeFace);
	
		TextView tv_getTotal =(TextView)findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);
	
		//auto complete text views...
	    m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
	    m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		
		ImageView imgMenu = (ImageView) findViewById(R.id.menu);
		imgMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoBack();
				
			}
		});
			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs GoBack and then the default back handling. Every other key returns false, so
		// the system handles it.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Goes to AttendanceModule with CLEAR_TOP and the module code. The result code reports whether
	 * a bookmark call succeeded. This method does not finish the activity itself.
	 */
	public void GoBack() {
		
		Intent intent = new Intent(getBaseContext(), AttendanceModule.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("MODULE", nModule);
		if (bookmarkFlag)
			setResult(Activity.RESULT_OK);
		else
			setResult(Activity.RESULT_CANCELED);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Parses with the "dd MMM yyyy" formatter. Any failure is printed and gives null.
	 */
	public Date convertStringToDate(String strDate) {
		
		Date newDate = null;
		try {   
			 newDate = formatter.parse(strDate);

		} catch (Exception e) {
			   System.out.println(e);
		}

		return newDate;
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// Request 1 is AttendanceDetails, started from the summary list. Its OK result is passed
		// on to this activity's caller and this screen closes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		} else if (resultCode == RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");
		}
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			// Opens on the stored day fields. The second setMaxDate replaces the first, so the
			// latest selectable day is now, while FromDate sets the earliest.
			DatePickerDialog p = new DatePickerDialog(this,pickerListener, nYear, nMonth, nDay);
			@SuppressWarnings("deprecation")
			long ntFrom = m_FromDate.getTime();
			@SuppressWarnings("deprecation")
			long ntTo = m_ToDate.getTime();
			p.getDatePicker().setMinDate(ntFrom);
			p.getDatePicker().setMaxDate(ntTo);
			Date day = Calendar.getInstance().getTime();
			p.getDatePicker().setMaxDate(day.getTime());
			return p;						
	
		default:
			return null;
	    }
	 }
	
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		
		public void onDateSet(DatePicker view, int year, int month, int day) {
			nYear = year;
			nMonth = month;
			nDay = day;
			m_strViewDate = nDay+"/"+(nMonth+1)+"/"+nYear;
			if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
				
				//Today date
				m_et_date.setText("Today"+" ( "+nDay+"-"+months[nMonth]+"-"+nYear+" )");
				
			}
			else {
				
				//Selected date
				m_et_date.setText(nDay+"-"+months[nMonth]+"-"+nYear);
				
			}
			if (NetWorkStatus.getNetWorkStatus()) {
				GetAllClassesAttendance();
			 } else  {
				 ShowToast(getString(R.string.netwrk_alert));
			}
			
		}

	};
	
	/**
	 * Sends the '~'-joined ids as case 32. The date is the one passed in by the intent, not the
	 * picker's date.
	 */
	public void SaveMarkedAttendance() {
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("UserId", strSelectedIds);
		hshMap.put("Date", m_strDisplayDate);
		hshMap.put("PartnerID",m_strPartnerID);
		hshMap.put("AcademicYearID",m_strAcademicYearID);
		String strUrl=m_appSettings.getAppSetting("SettingURL")+"MarkAbsentAttendance/?";
		
		String data[] = new String[]{"32", strUrl, hshMap.toString()};
		setupTask(data);
		
	}
	
	/**
	 * Case 30 summaries for the picker's date; the reply is narrowed to the classes in
	 * m_lstClassItems.
	 */
	protected void GetAllClassesAttendance() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Date", m_strViewDate);
		params.put("PartnerID",m_strPartnerID);
		params.put("AcademicYearID",m_strAcademicYearID);
		String strUrl=m_appSettings.getAppSetting("SettingURL")+"GetAllClassesAttendance/?";
		String data[] = new String[]{"30", strUrl, params.toString()};
						
		setupTask(data);
	}

	/**
	 * Case 29 request for the intent's class and section. Its reply triggers GetAbsentStudList.
	 */
	private void GetStudentsData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", m_strClassID);
		params.put("SectionId", m_strSectionID);
		params.put("PartnerID",m_strPartnerID);
		params.put("AcademicYearID",m_strAcademicYearID);
		String strUrl=m_appSettings.getAppSetting("SettingURL")+"GetStudentByClass/?";
		String data[] = new String[]{"29", strUrl, params.toString()};
						
		setupTask(data);
	}
	
	/**
	 * Resets the manager, then hands it a fresh KYCTask built from the three-element array: case
	 * code, URL and parameter text.
	 */
	public void setupTask(String strData[]) {

		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(MarkAttendance.this.getResources(), strData);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case code stored on the task selects the branch below. Any exception while
				// reading or parsing is printed and the reply is dropped.
				int nCase = ((KYCTask) task).m_nCase;
				String strData = task.get().toString();
				strData = m_appSettings.convertStandardJSONString(strData);
				
				// An empty converted reply shows a server alert. Valid JSON goes to the per-case
				// parsers; anything else goes to the plain-text handling further down.
				if (strData.equalsIgnoreCase(null) || strData.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					boolean bValid = m_appSettings.isJSONValid(strData);
					
					if (bValid) {
						JSONObject jsonData = new JSONObject(strData);
					
						// Class list reply (GetClasses): every "Table1" row is copied into a map
						// keyed by class name, and the name is added to the dropdown once.
						if (nCase == 25) {
							if (m_lstClassItems != null)
								m_lstClassItems.clear();
							if (m_lstClassAllItems != null)
								m_lstClassAllItems.clear();
							JSONArray commentListArray = jsonData.getJSONArray("Table1");

							for(int i=0;i < commentListArray.length();i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject json_data = commentListArray.getJSONObject(i);
								
								Iterator<?> keys = json_data.keys();
								while( keys.hasNext() ) {
									String key = (String)keys.next();
									String value = json_data.getString(key);
									m_hshMap.put(key, value);
								}
									if(!m_lstClassItems.contains(json_data.getString("ClassName"))) {
									   m_lstClassItems.add(json_data.getString("ClassName"));
									}
									m_lstClassAllItems.put(json_data.getString("ClassName"), m_hshMap);
									
								}
								spinnerValues();
							} else if (nCase == 26) {
									if (m_lstSectionItems != null)
										m_lstSectionItems.clear();
									if (m_lstSectionAllItems != null)
										m_lstSectionAllItems.clear();
									JSONArray commentListArray = jsonData.getJSONArray("Table1");

									for (int i = 0; i < commentListArray.length(); i++) {
										m_hshMap = new HashMap<String, String>();
										JSONObject json_data = commentListArray.getJSONObject(i);

										Iterator<?> keys = json_data.keys();
										while (keys.hasNext()) {
											String key = (String) keys.next();
											String value = json_data.getString(key);
											m_hshMap.put(key, value);
										}
										
										m_lstSectionItems.add(json_data.getString("SectionName"));
										m_lstSectionAllItems.put(json_data.getString("SectionName"), m_hshMap);
									}
									
									spinnerSectionValues();
							} else if (nCase == 28) {
								JSONObject json_data = jsonData.getJSONArray("Table1").getJSONObject(0);
								if (json_data.getString("Status").trim().equalsIgnoreCase("Book Mark Added Successfully.")) {
									bookmarkFlag = true;
								} else {
									bookmarkFlag = false;
								}
								m_strIsBookmark = "true";
								img_bookmark.setBackgroundResource(R.drawable.star_filled);
								m_alert.showAlert("Alert", json_data.getString("Status").trim());
							} else if (nCase == 29) {
									if (m_lstStudents != null)
										m_lstStudents.clear();
									if (m_lstStudAllItems != null)
										m_lstStudAllItems.clear();
									JSONArray commentListArray = jsonData.getJSONArray("Table1");

									for (int i = 0; i < commentListArray.length(); i++) {
										m_hshMap = new HashMap<String, String>();
										JSONObject json_data = commentListArray.getJSONObject(i);

										Iterator<?> keys = json_data.keys();
										while (keys.hasNext()) {
											String key = (String) keys.next();
											String value = json_data.getString(key);
											m_hshMap.put(key, value);
										}
										
										if (!m_lstStudAllItems.containsKey(json_data.getString("UserID"))) {
											setListData(json_data.getString("RollNo"), json_data.getString("StudentName"));
											m_lstStudAllItems.put(json_data.getString("StudentName"), m_hshMap);
											StudentObject so = new StudentObject();
											so.setLowerName(json_data.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
											so.setName(json_data.getString("StudentName").toString().trim());
											so.setNumber(json_data.getString("RollNo").toString().trim());
											so.setId(json_data.getString("UserID").toString().trim());
											
											m_lstMultiStudent.add(so);
										}
										if (m_lstStudents != null)
											m_lstStudents.add(json_data.getString("RollNo").trim()+":" +json_data.getString("StudentName").trim()+":"+json_data.getString("UserID").trim());
										
									}
									// After sorting by roll number, the already-absent students
									// are requested. An empty reply stops here and no list is
									// built.
									if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
										m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
			   		                    GetAbsentStudList();
		   		                     }
						 	} else if (nCase == 30) {
									if (m_lstAttendance != null)
										m_lstAttendance.clear();
									if (m_lstSearchAttendance != null)
										m_lstSearchAttendance.clear();
									JSONArray commentListArray = jsonData.getJSONArray("Table");

									for (int i = 0; i < commentListArray.length(); i++) {
										
										JSONObject json_data = commentListArray.getJSONObject(i);
										if(m_lstClassItems.contains(json_data.getString("ClassName"))){
											m_lstAttendance.add(json_data.getString("ClassName")+":"+json_data.getString("SectionName")+":"
													+json_data.getString("classid") +":"+ json_data.getString("SectionID")+":"+json_data.getString("Total")+":"+ 
													json_data.getString("Absent")+":"+json_data.getString("Present")+":"+json_data.getString("Percentage")+":"+
													json_data.getString("SelectedDate"));
											 
											m_lstSearchAttendance.add(json_data.getString("ClassName")+":"+json_data.getString("SectionName")+":"
													     +json_data.getString("classid") +":"+ json_data.getString("SectionID")+":"+json_data.getString("Total")+":"+ json_data.getString("Absent")+":"+json_data.getString("Present")+":"+json_data.getString("Percentage")+":"+
													     json_data.getString("SelectedDate"));
												
										}
										
									}
									if(m_lstAttendance.size() > 0){
										 
								         ViewAttendanceList();
								   }  
								   else{
									  m_alert.ShowToast("No Teaching Classes for this Staff");
								   }
							  }  else if (nCase == 39) {
								JSONArray statusArray = jsonData.getJSONArray("Table1");
								if (statusArray != null && statusArray.length() > 0) {
									JSONObject jsonStatus = statusArray.getJSONObject(0);
									if (jsonStatus.getString("Status").trim().equalsIgnoreCase("Marked Absent Clear Successfully.") ||
									        jsonStatus.getString("Status").trim().equalsIgnoreCase("Reverted successfully.") ||
									        jsonStatus.getString("Status").trim().equalsIgnoreCase("Reverted successfully but SMS could not be sent for past dates")) {
										if (m_lstRevertStudent != null) {
											m_lstRevertStudent.get(0).setSelected(false);
											m_lstRevertStudent.clear();
										}
										m_strRevertUserId = "";
										 m_MultiAdapter.notifyDataSetChanged();
									}
									m_alert.showAlert("Alert", jsonStatus.getString("Status").trim());
								}
							} else if (nCase == 31) {
								
								JSONArray commentListArray = jsonData.getJSONArray("Table");

								for (int i = 0; i < commentListArray.length(); i++) {
									JSONObject json_data = commentListArray.getJSONObject(i);
									String strUserId = json_data.getString("UserID").trim();
									if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
										for (StudentObject so: m_lstMultiStudent) {
											if (strUserId.equalsIgnoreCase(so.getId())) {
												so.setSelected(true);
											}
										}
									}
									
								}
								if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
									m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
			   		        ViewStudentList(m_lstStudents);
		   		             }
								
							} else if (nCase == 32) {
								JSONObject json_data = jsonData.getJSONArray("Table1").getJSONObject(0);
								if (json_data.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.") ||
										json_data.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully.")) {
									strSelectedIds = "";
									if (m_lstSelectedStudents != null)
										m_lstSelectedStudents.clear();
									attendanceTaken = true;
								} else
									attendanceTaken = false;
								
								m_alert.showAlert("Alert", json_data.getString("Status").trim());
							} else if (nCase == 40) {
								JSONObject json_data = jsonData.getJSONArray("Table1").getJSONObject(0);
								if (json_data.getString("Status").trim().equalsIgnoreCase("Book Mark Deleted Successfully.")) {
									bookmarkFlag = true;
								} else {
									bookmarkFlag = false;
								}
								m_strIsBookmark = "false";
								img_bookmark.setBackgroundResource(R.drawable.star);
								m_alert.showAlert("Alert", json_data.getString("Status").trim());
							}
						} else {
								// A non-JSON absent-list reply still builds the list from the
								// students already loaded, with no one flagged absent.
								if (nCase == 31) {
									if (m_lstStudents != null && m_lstStudents.size() > 0) {
										ViewStudentList(m_lstStudents);

									}	
								} else if (nCase == 32) {
									
									// Plain-text save replies are matched on the raw text: the
									// second test includes the surrounding quotes and must match
									// the whole reply.
									if (strData.contains("Absent Attendance details Added Successfully.") || 
											strData.equalsIgnoreCase("\"Absent details saved successfully but sms could not be sent for past dates\"")) {
										strSelectedIds = "";
										if (m_lstSelectedStudents != null)
											m_lstSelectedStudents.clear();
										attendanceTaken = true;
									} else
										attendanceTaken = false;
									
									m_alert.showAlert("Alert", strData.trim());
								} else if (nCase == 39) {
									// Any plain-text revert reply is taken as success and the
									// pending student is unselected before the text is shown.
									if (m_lstRevertStudent != null) {
										m_lstRevertStudent.get(0).setSelected(false);
										m_lstRevertStudent.clear();
									}
									m_strRevertUserId = "";
									m_MultiAdapter.notifyDataSetChanged();
									m_alert.showAlert("Alert", strData);
								} else {
									m_alert.showAlert("Alert", strData);
								}
	
						}
				}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	}
	
	/**
	 * Binds the class names to the class dropdown, which opens on any touch. Picking a class
	 * clears the section, filters the summaries by that class, stores its row in m_hshMap and
	 * requests its sections (case 26).
	 */
	public void spinnerValues() {
	   
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MarkAttendance.this, R.layout.spinner_row, R.id.textView1, m_lstClassItems);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);

		m_autoClass.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoClass.showDropDown();
				return false;
			}
		});
		
		m_autoClass.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				strClassname = (String) arg0.getItemAtPosition(position);
				
				if (m_autoSection != null)
					m_autoSection.setText("");
				
				LoadAttendanceList(strClassname);
				m_hshMap = m_lstClassAllItems.get(strClassname);
				HashMap<String, String> hshMap = new HashMap<String, String>();

				hshMap.put("ClassId", m_hshMap.get("ClassId"));
				hshMap.put("PartnerID",m_strPartnerID);
				
				String strUrl = m_appSettings.getAppSetting("SettingURL")+ "LoadSections/?";
				
				String data[] = new String[] { "26", strUrl ,hshMap.toString() };
				setupTask(data);
			}
		});
    }
			
  	/**
  	 * Binds the section names from the case 26 reply. Picking one filters the summaries by
  	 * "class:section", using the class last picked.
  	 */
  	public void spinnerSectionValues() {
  		
  		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MarkAttendance.this, R.layout.spinner_row, R.id.textView1, m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);

		m_autoSection.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
				return false;
			}
		});
		
		m_autoSection.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
                strSectionName = (String) arg0.getItemAtPosition(position);
				
            	LoadAttendanceList(strClassname+":"+strSectionName);
				
			}
		});
  	}
  	
  	/**
  	 * Keeps summaries starting with the key plus ':'. So "V" matches "V:A:..." but not "VI:A:...",
  	 * and "V:A" matches only section A of V. With no match the list is hidden.
  	 */
  	public void LoadAttendanceList(String strSearchItem) {
  		m_lstSearchAttendance.clear();
  		for(String strAttendanceList:m_lstAttendance) {
			if(strAttendanceList.startsWith(strSearchItem + ":")){
					m_lstSearchAttendance.add(strAttendanceList);
			}
		}
      if(m_lstSearchAttendance.size() > 0)
		   ViewAttendanceList();
      else
    	  lv_AbscentList.setVisibility(View.GONE);
  	}
  			
	/**
	 * A new adapter reads m_lstSearchAttendance on every call. A tap on a nine-field row opens
	 * AttendanceDetails with that row's ids and names and the picker's date, as request 1 for
	 * onActivityResult.
	 */
	private void ViewAttendanceList() {
		
		lv_AbscentList.setVisibility(View.VISIBLE);
		lv_AbscentList.setAdapter(new AttendanceAdapter());
		lv_AbscentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> o, View v, int position, long arg3) {
				String strItem = m_lstSearchAttendance.get(position);
				String[] strValues = strItem.split(":");
				if (m_hshMap != null && m_hshMap.size() > 0) {
					Intent objIntent = new Intent(MarkAttendance.this, AttendanceDetails.class);
					if (strValues.length == 9) {
						objIntent.putExtra("SectionId", strValues[3]);
						objIntent.putExtra("ClassId", strValues[2]);
						objIntent.putExtra("ClassName", strValues[0]);
						objIntent.putExtra("SectionName", strValues[1]);
						objIntent.putExtra("IsBookmark", m_strIsBookmark);
						objIntent.putExtra("MODULE", nModule);
						objIntent.putExtra("DATE", m_strViewDate);
						
						startActivityForResult(objIntent, 1);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
		
	}
	/**
	 * Case 25 request for all classes of the given partner, parsed by the first branch of
	 * onTaskComplete.
	 */
	private void GetClasses(String strPartnerId) {
		
		HashMap<String, String> hshMap = new HashMap<String, String>();

		hshMap.put("PartnerID",strPartnerId);
		
		String strUrl = m_appSettings.getAppSetting("SettingURL")+ "LoadClasses/?";
		
		String data[] = new String[] { "25", strUrl ,hshMap.toString() };
		
		setupTask(data);
	}

	
	/**
	 * Reuses BookMark as a pair holder: roll number in the class-name slot, student name in the
	 * section-name slot.
	 */
	private void setListData(String strRollNo,String strStudentName) {
	    BookMark strNewsObj = new BookMark();
		
		strNewsObj.setClassName(strRollNo);
		strNewsObj.setSectionName(strStudentName);
		
		m_lstStudItems.add(strNewsObj);
	}
	
	/**
	 * Case 31 request for students already marked absent on the intent's date in this class and
	 * section.
	 */
	private void GetAbsentStudList() {
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("Date", m_strDisplayDate);
		hshMap.put("PartnerID",m_strPartnerID);
		hshMap.put("AcademicYearID",m_strAcademicYearID);
		hshMap.put("ClassId", m_strClassID);
		hshMap.put("SectionId", m_strSectionID);
		
		String strUrl = m_appSettings.getAppSetting("SettingURL")+ "GetMarkAbsentStudents/?";
		
		String data[] = new String[] { "31", strUrl ,hshMap.toString() };
		setupTask(data);
		
	}
	
	/**
	 * Builds the adapter over m_lstMultiStudent. Filtering rewrites that same list, so a tapped
	 * position always indexes the visible row. A tap toggles absence and keeps
	 * m_lstSelectedStudents in step without duplicates; the hint shows whenever that selection is
	 * empty.
	 */
	private void ViewStudentList(List<String> m_lstStudentList) {
		
		lv_attendance = (ListView)findViewById(R.id.list_attendance);
		m_MultiAdapter = new MultiListAdapter(MarkAttendance.this, m_lstMultiStudent);
		lv_attendance.setAdapter(m_MultiAdapter);
	    lv_attendance.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StudentObject ssObject = m_lstMultiStudent.get(position);
				String strSelectedId = ssObject.getId();
				if (ssObject.isSelected()) {
					ssObject.setSelected(false);
					// Unmarked students must not be saved as absent
					if (m_lstSelectedStudents != null)
						m_lstSelectedStudents.remove(strSelectedId);
				} else {
					ssObject.setSelected(true);
					if ((m_lstSelectedStudents != null) && !(m_lstSelectedStudents.contains(strSelectedId))) {
						m_lstSelectedStudents.add(strSelectedId);
					}
				}
				
				
				if (m_lstSelectedStudents.size() > 0) {
					tv_selectStudents.setVisibility(View.GONE);
				} else {
					tv_selectStudents.setVisibility(View.VISIBLE);
				}
				m_MultiAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	/**
	 * Shows a modal success dialog that only its OK button closes.
	 */
	private void SuccessAlert(String strMessage) {
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(MarkAttendance.this);
		alertdialog.setTitle("Success");
		alertdialog.setIcon(R.drawable.check_ok);
		alertdialog.setMessage(strMessage);
		alertdialog.setCancelable(false);
		alertdialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
		});
	
		AlertDialog alert = alertdialog.create();
		alert.show();
	}
	
	/**
	 * Rows from "roll:name:id" strings with two layouts. After a successful save, rows whose id is
	 * still in m_lstSelectedStudents show the second layout with a clear button. The button reads
	 * the outer m_lstStudents at the row position and sends a case 39 revert for its id.
	 */
	public class StudentListdapter extends BaseAdapter {

		List<String> lstStudents;

		public StudentListdapter(List<String> m_lstAttendance) {
			lstStudents = m_lstAttendance;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View customView = inflater.inflate(R.layout.stud_attendance_list, parent, false);
			String strListItem = lstStudents.get(position);
			String[] strArrayItems = strListItem.split(":");
			LinearLayout ll_First_Layout = (LinearLayout) customView.findViewById(R.id.ll_first_layout);
			LinearLayout ll_Second_Layout = (LinearLayout) customView.findViewById(R.id.ll_second_layout);
			TextView tv_studName=(TextView)customView.findViewById(R.id.tv_classname);
			TextView tv_rollno=(TextView)customView.findViewById(R.id.tv_sectionname);
			TextView tv_studName_1=(TextView)customView.findViewById(R.id.tv_classname1);
			TextView tv_rollno_1=(TextView)customView.findViewById(R.id.tv_sectionname1);
			Button btn_Clear = (Button)customView.findViewById(R.id.button1);
			if (strArrayItems.length > 1) {
				
				tv_studName.setText(strArrayItems[0]);
				tv_studName.setTypeface(m_TypeFace);
				tv_rollno.setText(strArrayItems[1]);
				tv_rollno.setTypeface(m_TypeFace);
				
				tv_studName_1.setText(strArrayItems[0]);
				tv_studName_1.setTypeface(m_TypeFace);
				tv_rollno_1.setText(strArrayItems[1]);
				tv_rollno_1.setTypeface(m_TypeFace);
				btn_Clear.setTypeface(m_TypeFace);
				
				if (attendanceTaken) {
					if (m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strArrayItems[2])) {
						ll_First_Layout.setVisibility(View.GONE);
						ll_Second_Layout.setVisibility(View.VISIBLE);
					} else {
					   ll_First_Layout.setVisibility(View.VISIBLE);
					   ll_Second_Layout.setVisibility(View.GONE);
					}
				} else {
					ll_First_Layout.setVisibility(View.VISIBLE);
					ll_Second_Layout.setVisibility(View.GONE);
				}
			}
			
			btn_Clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_strRevertUser = m_lstStudents.get(position);
					if (m_strRevertUser != null && m_strRevertUser.contains(":")){
						String[] strValues = m_strRevertUser.split(":");
						if (strValues != null && strValues.length == 3) {
							m_strRevertUserId = strValues[2];
							HashMap<String, String> hshMap = new HashMap<String, String>();
							if (NetWorkStatus.getNetWorkStatus()) {
								
								hshMap.put("UserId", m_strRevertUserId);
								hshMap.put("Date", m_strDisplayDate);
								hshMap.put("PartnerID",m_strPartnerID);
								hshMap.put("AcademicYearID",m_strAcademicYearID);
								String strUrl = m_appSettings.getAppSetting("SettingURL")+ "RevertAttendance/?";
								
								String data[] = new String[] { "39", strUrl, hshMap.toString() };
								
								setupTask(data);
							} else
								ShowToast(getString(R.string.netwrk_alert));
						}
					}
				}
			});
			return customView;
		}
	}
	
	/**
	 * Summary rows from m_lstSearchAttendance showing fields 0, 1, 4, 6 and 5: class, section,
	 * total, present, absent. Strings without exactly nine fields leave the row blank.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
		   LayoutInflater inflater = getLayoutInflater();
		   View customView = inflater.inflate(R.layout.abscent_row, null, true);
		   
		   TextView tv_getClass =(TextView)customView.findViewById(R.id.tv_getclass);
		   TextView tv_getSection =(TextView)customView.findViewById(R.id.tv_getsection);
		  
		   TextView tv_total =(TextView)customView.findViewById(R.id.tv_getTotal);
		   TextView tv_present =(TextView)customView.findViewById(R.id.tv_getPresent);
		   TextView tv_absent =(TextView)customView.findViewById(R.id.tv_getAbsent);
		   
		   String strAttendanceList =  m_lstSearchAttendance.get(position);
		   String[] strArrayItems = strAttendanceList.split(":");
		   if (strArrayItems.length == 9 ) {
				tv_getClass.setText(strArrayItems[0]);
				tv_getClass.setTypeface(m_TypeFace);
				tv_getSection.setText(strArrayItems[1]);
				tv_getSection.setTypeface(m_TypeFace);
				tv_total.setText(strArrayItems[4]);
				tv_total.setTypeface(m_TypeFace);
				tv_present.setText(strArrayItems[6]);
				tv_present.setTypeface(m_TypeFace);
				tv_absent.setText(strArrayItems[5]);
				tv_absent.setTypeface(m_TypeFace);
			}
		   return customView;
		}
	}

	public void ShowToast(String strMessage) {
		Toast msgToast = Toast.makeText(MarkAttendance.this, strMessage, Toast.LENGTH_SHORT);
		msgToast.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		String strListItem = m_lstStudents.get(position);
		String[] strArrayItems = strListItem.split(":");
		arg1.setBackgroundColor(R.color.abscent_color);
		System.out.println((arg0).getItemAtPosition(position));
		
	}

	/**
	 * Replaces reply text containing an XML header, an HTML doctype, "resolve" or "host" with a
	 * generic server message. Dismissing with OK closes this screen with RESULT_CANCELED.
	 */
	public void showResponseAlert(String strTitle, String responseString) {
		if (responseString.contains("<?xml") || responseString.contains("<?xml version")) {
			responseString="Server Problem! try later";
		}
		if (responseString.contains("resolve")|| responseString.contains("host")) {
			responseString="Server Problem! try later";
		}
		if (responseString.contains("<!DOCTYPE html")) {
			responseString="Server Problem! try later";
		}
		final Dialog dialog = new Dialog(MarkAttendance.this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
		TextView title = (TextView) dialog.findViewById(R.id.textView3);
		title.setText(strTitle);
		title.setVisibility(View.GONE);
		title.setTypeface(m_TypeFace);
		TextView txtDescription = (TextView) dialog.findViewById(R.id.textView1);
		txtDescription.setText(responseString);
		txtDescription.setTypeface(m_TypeFace);
		TextView btnOk = (TextView) dialog.findViewById(R.id.textView2);
		btnOk.setText(getResources().getString(R.string.common_ok).toUpperCase());
		btnOk.setTypeface(m_TypeFace);
		btnOk.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		dialog.show();
	}
	
	/**
	 * Sorts in place by roll number read as a Double, so "9" comes before "10". A roll number that
	 * is not numeric throws, and in onTaskComplete that ends in the catch. The same list object is
	 * returned.
	 */
	protected List<StudentObject> sortListOrderByNo(List<StudentObject> lstStudentObject)
	{
	    Collections.sort(lstStudentObject, new Comparator<StudentObject>() {
	        @Override
	        public int compare(StudentObject lhs, StudentObject rhs) {
	            return Double.valueOf(lhs.getNumber()).compareTo((Double.parseDouble(rhs.getNumber())));
	        }
	    });
		return lstStudentObject;
	}
	/**
	 * mainDataList is the caller's list object and is what the rows show. arraylist is a snapshot
	 * taken at construction that filtering draws from.
	 */
	public class MultiListAdapter extends BaseAdapter
	{
		
		List<StudentObject> mainDataList = null;
		Context mContext;
		LayoutInflater inflater;
		/**
		 * Counts how often getView binds a selected row, not how many students are absent: one
		 * absent row scrolled into view three times gives 3. onCreate tests it only for being
		 * positive.
		 */
		int nCount =  0;
		 //This is the array that will eventually be pulled from.
	    ArrayList<StudentObject> arraylist;
	    
		
		public MultiListAdapter(Context context, List<StudentObject> lstMainDataList)
		{
			this.mContext = context;
			this.mainDataList = lstMainDataList;
			inflater = LayoutInflater.from(mContext);
            arraylist = new ArrayList<StudentObject>();
            arraylist.addAll(mainDataList);
		}

		@Override
		public int getCount() {
			return mainDataList.size();
		}

		@Override
		public StudentObject getItem(int arg0) {
			return mainDataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		public void setAbscentCount() {
			nCount += 1;
		}

		public int getAbscentCount() {
			return nCount;
		}
		
		/**
		 * An empty query restores the snapshot; otherwise lowercase names containing the query are
		 * kept. Selection flags survive filtering because the snapshot holds the same
		 * StudentObject instances.
		 */
		public void filter(String charText) {
	        charText = charText.toLowerCase(Locale.getDefault());
	        mainDataList.clear();
	        if (charText.length() == 0) {
		        mainDataList.addAll(arraylist);
		    } else {
		    	// Loop through the Original Array and put the matched records in the Displayed Array
		    	for (StudentObject wp : arraylist) {
		    		if (wp.getLowerName().toLowerCase(Locale.getDefault()).contains(charText)) {
		    			mainDataList.add(wp);
		    		}
		    	}
		    }
		    notifyDataSetChanged();
	    }
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder from the view tag, so the background, button
			// visibility and click listener must be reset on every bind, as below.
			ViewHolder holder = null;
			if(view == null)
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.multi_list_row, null);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.number = (TextView) view.findViewById(R.id.tv_no);
				holder.clear = (Button)view.findViewById(R.id.btn_clear);
				holder.ll_lay = (LinearLayout) view.findViewById(R.id.ll_layout);
				view.setTag(holder);
				view.setTag(R.id.tv_name, holder.name);
				view.setTag(R.id.tv_no, holder.number);
				view.setTag(R.id.ll_layout, holder.ll_lay);
			} else{
				holder = (ViewHolder) view.getTag();
			}
			
			holder.name.setText(mainDataList.get(position).getName());
			holder.number.setText(mainDataList.get(position).getNumber());
			holder.name.setTypeface(m_TypeFace);
			holder.number.setTypeface(m_TypeFace);
			// Absent rows get the absent background and a visible clear button. Present rows hide
			// the button.
			if(mainDataList.get(position).isSelected())
			{
				setAbscentCount();
				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);
			} else {
				holder.ll_lay.setBackgroundResource(R.drawable.bg_present);
				holder.clear.setVisibility(View.GONE);
			}

			// The tapped student comes from m_lstMultiStudent, the same list the rows show. If its
			// id is not in this session's selection, it was marked absent earlier: it becomes the
			// single pending revert and a case 39 request goes out. Otherwise it is only unmarked
			// locally and removed from the selection.
			holder.clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remove From Selected List
					
					StudentObject so  = m_lstMultiStudent.get(position);
					String strRevertSelectedUser = "";
					if (so != null) {
						m_strRevertUserId = so.getId();
					}
					
					if ((m_strRevertUserId != null) && (m_lstSelectedStudents != null) && 
							(!m_lstSelectedStudents.contains(m_strRevertUserId))) {
							if (NetWorkStatus.getNetWorkStatus()) {
								if (m_lstRevertStudent != null && m_lstRevertStudent.size() > 0) {
									m_lstRevertStudent.clear();
								}
								if ((m_lstRevertStudent != null) && !(m_lstRevertStudent.contains(so)))
									m_lstRevertStudent.add(so);
								HashMap<String, String> hshMap = new HashMap<String, String>();
								
								hshMap.put("UserId", m_strRevertUserId);
								hshMap.put("Date", m_strDisplayDate);
								hshMap.put("PartnerID",m_strPartnerID);
								hshMap.put("AcademicYearID",m_strAcademicYearID);
								String strUrl = m_appSettings.getAppSetting("SettingURL")+ "RevertAttendance/?";
								
								String data[] = new String[] { "39", strUrl, hshMap.toString() };
								
								setupTask(data);
							} else
								ShowToast(getString(R.string.netwrk_alert));
						
						} else {
							if (mainDataList != null && mainDataList.size() > 0) {
								mainDataList.get(position).setSelected(false);
							 strRevertSelectedUser = mainDataList.get(position).getId();
							}
							if (m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strRevertSelectedUser)) {
								m_lstSelectedStudents.remove(strRevertSelectedUser);
							}
							if (m_lstSelectedStudents.size() == 0) {
								tv_selectStudents.setVisibility(View.VISIBLE);
							} else {
								tv_selectStudents.setVisibility(View.GONE);
							}
							
							m_MultiAdapter.notifyDataSetChanged();
					}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Row views cached per recycled list item by MultiListAdapter.
	 */
	static class ViewHolder
	{
		protected TextView name;
		protected TextView number;
		protected Button clear;
		protected LinearLayout ll_lay;
	}
}
