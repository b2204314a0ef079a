/*
 * Shows attendance for one class section, either as a roster marked present or absent, or as a
 * subject-wise report. onCreate reads settings and intent extras, then, when online, requests the
 * report (case 46) if a "paramids" map was passed, or otherwise the class roster (case 29). When
 * the roster arrives, onTaskComplete stores each student as present and only then requests the
 * absentee list (case 31). That list marks matching students absent, and LoadStudentList sorts the
 * roster and shows it through AbscentListAdapter. The report path instead builds rows for the
 * inner AttendanceAdapter, sorted by roll number.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that AsyncTaskManager delivers every finished request to
 * onTaskComplete.
 */
public class AttendanceDetails extends Activity implements ITaskCompleteListener{
	
	/** The list. */
	private ListView lv_attendance;
	
	/** The m_task. */
	private KYCTask m_task;
	
	/** The m_async task manager. */
	private AsyncTaskManager mAsyncTaskManager;
	
	private AppSettings m_appSettings;
	
	private AlertClass m_alert;
	
	Typeface m_TypeFace;
	
	private HashMap< String, String> m_hshMap;
	
	/**
	 * Roster keyed by trimmed UserID; each value is one student's field map plus an Attendance
	 * entry. Case 29 fills it and case 31 updates it in place.
	 */
	private HashMap< String, HashMap<String, String> > m_lstStudentItems;
	
	/**
	 * Flattened copy of the roster values, built and sorted in LoadStudentList for display.
	 */
	ArrayList<HashMap< String, String>> m_lstStudents;
	
	private String m_strClassID;
	
	private String m_strSectionID;
	
	String m_strDate;
	
	private int nDay, nMonth, nYear;
	
	private String m_strAcademicYearID;
	
	private String m_strPartnerID;
	
	private String m_strUserID;
	
	String m_strIsBookmark = "";
	
	int nModule = 0;
	
	/**
	 * Forwarded as "Date" to the absentee request and as "DATE" to the edit screen.
	 */
	String m_strDisplayDate = "";
	
	/** The m_str class name. */
	private String m_strClassName;

	/** The m_str section name. */
	private String m_strSectionName;
	View v;
	TextView tv_ClassName;
	LinearLayout ll_mark,ll_view;
	/**
	 * Report rows for case 46, read by AttendanceAdapter each time it is asked for a count or a
	 * view.
	 */
	List<HashMap<String, String>> list;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_details);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		// initialize runs before the extras are read, but its edit listener reads the class and
		// section fields when clicked, so it gets the values set below.
		initialize();
		
		//Initialize task manager
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands any task retained across a configuration change back to the manager, so its result
		// still reaches onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_strClassID = extras.getString("ClassId");
			m_strSectionID = extras.getString("SectionId");
			m_strClassName = extras.getString("ClassName");
			m_strSectionName = extras.getString("SectionName");
			
			// These extras are read but their values are not stored.
			extras.getString("StartDt");
			extras.getString("EndDt");
			extras.getString("SemesterID");
			extras.getString("facultyUserid");
			extras.getString("SubjectsId");
			
			m_strIsBookmark = extras.getString("IsBookmark");
			
			nModule = extras.getInt("MODULE");
			
			m_strDisplayDate = extras.getString("DATE");
			
			tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
			tv_ClassName.setText(m_strClassName+" - "+m_strSectionName);
			
		}
		
		final Calendar c = Calendar.getInstance();
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);	
		
		// Calendar months are zero-based, hence the +1: day 5 of March gives nMonth 2 and a string
		// like 5/3/ followed by the year.
		m_strDate=nDay+"/"+(nMonth+1)+"/"+nYear;
		
		m_lstStudents = new ArrayList<HashMap<String, String>>();
		
		m_lstStudentItems = new HashMap< String, HashMap<String, String> >();
		
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		
		
		// The two header tabs get different backgrounds; tapping ll_mark returns RESULT_OK and
		// closes this screen.
		ll_mark.setBackgroundResource(R.color.gray);
		ll_view.setBackgroundResource(R.color.header_bg);
		
		
		ll_mark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});


		// Whether this map was passed decides between the report request and the roster request
		// below.
		HashMap< String, String > paramslist = (HashMap<String, String>) getIntent()
				.getSerializableExtra("paramids");		

		// When offline, only a toast is shown and no request is made, so the list stays empty.
		if (NetWorkStatus.getNetWorkStatus()) {
			if (paramslist != null) {
				GetAllStudentsList(true, paramslist);
			} else {
				GetAllStudentsList(false, null);
			}
		}
		else{
			ShowToast(getString(R.string.netwrk_alert));
		}
		
	}	
	
	/**
	 * initialize listeners
	 */
	public void initialize() {
		
		//Top View
		TextView tv_top_heading = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		tv_top_heading.setText(getString(R.string.attendance));
		tv_top_heading.setTypeface(m_TypeFace);
		tv_top_heading.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				GoBack();
			}
		});
		
		TextView tv_classname=(TextView) findViewById(R.id.tv_ClassName);
		tv_classname.setTypeface(m_TypeFace);
		
		TextView tv_1 = (TextView) findViewById(R.id.tv_classname);
		tv_1.setTypeface(m_TypeFace);
		
		TextView tv_2 = (TextView) findViewById(R.id.tv_sectionname);		
		tv_2.setTypeface(m_TypeFace);
		
		TextView tv_mark=(TextView) findViewById(R.id.tv_mark);
		tv_mark.setTypeface(m_TypeFace);
		
		TextView tv_view=(TextView) findViewById(R.id.tv_view);
		tv_view.setTypeface(m_TypeFace);
		
		ImageView iv_back = (ImageView) findViewById(R.id.menu);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GoBack();				
			}
		});   
		
		
		
		TextView tv_edit = (TextView) findViewById(R.id.tv_Edit);
		tv_edit.setTypeface(m_TypeFace);
		
			// The edit action appears only when this setting equals "false" ignoring case; a
			// missing, empty or any other value hides it.
			String m_str2 = m_appSettings.getAppSetting("HOURLY_ATTENADANCE");
			
			if(m_str2 != null && !m_str2.equals("") && m_str2.equalsIgnoreCase("false")){
				tv_edit.setVisibility(View.VISIBLE);
			}else{
				tv_edit.setVisibility(View.GONE);
			}
		
		tv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the marking screen in edit mode for the same class, section and date, with
				// request code 1.
				Intent in = new Intent(AttendanceDetails.this,MarkAttendance.class);
				in.putExtra("Action", "Edit");
				in.putExtra("SectionId", m_strSectionID);
				in.putExtra("ClassId", m_strClassID);
				in.putExtra("ClassName", m_strClassName);
				in.putExtra("SectionName", m_strSectionName);
				in.putExtra("IsBookmark", m_strIsBookmark);
				in.putExtra("MODULE", nModule);
				in.putExtra("DATE", m_strDisplayDate);
				startActivityForResult(in, 1);		
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		
		// Back finishes the screen with RESULT_CANCELED through GoBack and is still passed to
		// super; every other key reports unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			GoBack();
			return super.onKeyDown(keyCode, keyEvent);
		}
		return false;		
	}
	
	public void GoBack(){
		
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}



	/**
	 * Get Student By Class On Groups
	 * @param paramslist - params
	 */
	private void GetAllStudentsList(boolean IsReport, HashMap< String, String > paramslist) {
		
		String[] params;
		
		// The report path puts the passed map's ClassName into the heading and sends that map as
		// the request body.
		if(IsReport){
			
			tv_ClassName.setText("Class Name - "+ paramslist.get("ClassName"));
			// Each request is an array of a case code, the endpoint built from the SettingURL
			// setting, and the parameters as HashMap.toString output such as {ClassId=4,
			// SectionId=2}. The case codes are the same numbers onTaskComplete branches on.
			params = new String[] { "46", m_appSettings.getAppSetting("SettingURL")+ "ViewSubjectWiseAttendanceReport/?", paramslist.toString() };			
		} else {	
		
		HashMap< String, String > paramslist1 = new HashMap< String, String >();		
		paramslist1.put("ClassId", m_strClassID);
		paramslist1.put("SectionId", m_strSectionID);
		paramslist1.put("PartnerID", m_strPartnerID);
		paramslist1.put("AcademicYearID", m_strAcademicYearID);		
		
		params = new String[] { "29", m_appSettings.getAppSetting("SettingURL")+ "GetStudentByClass/?", paramslist1.toString() };
		}
		setupTask(params);
	}		
	
	/**
	 * Get the Absent Student List
	 */
	private void GetAbsentStudList(){
		
		HashMap<String,String> paramslistSDetails = new HashMap<String,String>();
		paramslistSDetails.put("Date", m_strDisplayDate);
		paramslistSDetails.put("PartnerID", m_strPartnerID);
		paramslistSDetails.put("AcademicYearID", m_strAcademicYearID);
		paramslistSDetails.put("ClassId", m_strClassID);
		paramslistSDetails.put("SectionId",	m_strSectionID);
		
		// Case 31 must follow a completed case 29, because its handler only updates students
		// already in m_lstStudentItems.
		String[] params = new String[] {"31",m_appSettings.getAppSetting("SettingURL")+ "GetMarkAbsentStudents/?", paramslistSDetails.toString() };
		
		setupTask(params);
	}	
	
	/**
	 * setup task
	 * 
	 * @param params
	 */
	public void setupTask(String[] params) {
		// Resets the manager before registering the new task, so each request starts with a fresh
		// KYCTask.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	/* (non-Javadoc)	 
	 * @see com.zenvotec.unicampus.shared.ITaskCompleteListener#onTaskComplete(com.zenvotec.unicampus.shared.TaskBase)
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		
		// A cancelled task only produces a toast, so no list is loaded.
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int m_nCase = ((KYCTask) task).m_nCase;
				
				// Normalises the task result before it is parsed; any exception here or in the
				// parsing below lands in the final catch, which only prints the trace.
				String m_strJson = m_appSettings.convertStandardJSONString(task.get().toString());
				
				if ( !m_strJson.equalsIgnoreCase(null) || !m_strJson.equalsIgnoreCase("")) {
					// When the text is not valid JSON, only case 31 continues, loading the roster
					// with every student still present.
					boolean nJS=(boolean) m_appSettings.isJSONValid(m_strJson);
					if(nJS){
						
					JSONObject jsonobject = new JSONObject(m_strJson);
					
					// Each Table1 row is copied key by key as strings into a new map, so every
					// student has its own map. A repeated UserID replaces the earlier entry.
					if(m_nCase == 29){
						JSONArray array = jsonobject.getJSONArray("Table1");
						for(int i=0;i<array.length();i++){
							m_hshMap = new HashMap< String,String> ();
							JSONObject jsonchilditem = array.getJSONObject(i);
							Iterator<String> iter = jsonchilditem.keys();
							String strUserID = jsonchilditem.getString("UserID");
							strUserID = strUserID.trim();
							while(iter.hasNext()){
							  String key = iter.next();
							  Object value = jsonchilditem.getString(key);
							  m_hshMap.put(key, (String) value);
							}							
							// Everyone starts as "P", and the absentee response later flips
							// matching students to "A".
							m_hshMap.put("Attendance", "P"); // For Default Present
							// Once every roster row is stored, the absentee list is requested,
							// chaining case 29 into case 31.
							m_lstStudentItems.put(strUserID, m_hshMap);
						}
						
						//Get the Absent List
						GetAbsentStudList();
						
					} else if(m_nCase == 31){
						
						JSONArray array = jsonobject.getJSONArray("Table");
						for(int i=0;i<array.length();i++){
							m_hshMap = new HashMap< String,String> ();
							JSONObject jsonchilditem = array.getJSONObject(i);
							Iterator<String> iter = jsonchilditem.keys();
							String strUserID = jsonchilditem.getString("UserID");
							strUserID = strUserID.trim();
							
							// Blank IDs are skipped, and IDs not in the roster are ignored, so
							// absentees only ever mark existing students.
							if(!strUserID.isEmpty()){
								
								if(m_lstStudentItems.containsKey(strUserID)){
									
									// The stored map is modified in place; the put back stores the
									// same object again.
									m_hshMap = m_lstStudentItems.get(strUserID);
									m_hshMap.put("Attendance", "A");
									m_lstStudentItems.put(strUserID, m_hshMap);									
								}
							}
							
						}
						// The roster is displayed only after the absentee marks are applied.
						LoadStudentList();
					}
					
					else if(m_nCase == 46){
						
						list = new ArrayList<HashMap<String,String>>();
						
						if(list !=null)
						{
							list.clear();
						}
						
						JSONArray arrParams = jsonobject
								.getJSONArray("");
						for (int i = 0; i < arrParams.length(); i++) {
							JSONObject objItem = arrParams
									.getJSONObject(i);

							

							HashMap<String, String> studentdetails = new HashMap<String, String>();

							Iterator<String> iter = objItem.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								Object value = objItem.getString(key);
								// Renames keys so they match what AttendanceAdapter reads: a key
								// containing "Total Clasess Attended" becomes "total", any key
								// containing "Roll" becomes "Roll", and other keys, such as
								// "Student Name" and "Attendance (%)", are kept as they are.
								if(key.contains("Total Clasess Attended"))
								{
									studentdetails.put("total",objItem.getString(key));
								}
								else if(key.contains("Roll"))
								{
									studentdetails.put("Roll",objItem.getString(key));
								}
								
								else
								{
									studentdetails.put(key, objItem.getString(key));
								}
							}
							
							
							list.add(studentdetails);
						}
						// Hides the ll_present view in this screen's layout for the report.
						findViewById(R.id.ll_present).setVisibility(View.GONE);
						// Sorts the rows by integer roll number; a missing or non-numeric Roll
						// throws and ends in the catch below.
						Collections.sort(list, new DateComparator());

						 View mTable = getLayoutInflater().inflate(R.layout.selecteclass_item,lv_attendance, false);
						 TextView ldteView = ( TextView ) mTable.findViewById(R.id.l_view);  
						 ldteView.setVisibility(View.VISIBLE);
						// The header row is added as not selectable; addHeaderView is called
						// before setAdapter.
						lv_attendance.addHeaderView(mTable,null,false);
						AttendanceAdapter adapter = new AttendanceAdapter();						
						lv_attendance.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}
					else{
						// Any other case code shows a generic server alert.
						m_alert.showAlert("Alert", "Server Problem");
					}
				}
					else{
						
						if(m_nCase == 31){						    
						 LoadStudentList();
						}
					}
			 }
			}
			catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Load Student list to ListView
	 */
	
	public void LoadStudentList(){
		
		// An empty roster leaves the list view's adapter unchanged.
		if(m_lstStudentItems != null && m_lstStudentItems.size() > 0){
			
			// HashMap iteration order is unspecified, which is why the list is sorted after
			// copying.
			for(String key : m_lstStudentItems.keySet()){
				
				m_hshMap = m_lstStudentItems.get(key);
				
				// Empty maps are skipped, so only students with fields become rows.
				if(m_hshMap.size() > 0){
					m_lstStudents.add(m_hshMap);
				}
			}
			
			// Sorts in place and returns the same list object.
			m_lstStudents = sortListOrderByNo(m_lstStudents);
			
			if(m_lstStudents != null && m_lstStudents.size() > 0){
				AbscentListAdapter listAbsentadapter = new AbscentListAdapter(this, m_lstStudents, m_TypeFace);
				lv_attendance.setAdapter(listAbsentadapter);
			}	
			
		}
	}
	
    /**
     * Absent rows come first because "A" sorts before "P" as a string, and ties are broken by
     * numeric roll. For example, (P,3), (A,10), (P,1) becomes (A,10), (P,1), (P,3). Parsing as
     * Double puts roll 2 before 10, unlike a string comparison.
     */
    protected ArrayList<HashMap<String, String>> sortListOrderByNo(ArrayList<HashMap<String, String>> m_lstStudents2) {

        // Orders by attendance status first, then by roll number
        Collections.sort(m_lstStudents2, new Comparator<HashMap<String, String>>() {



            @Override
            public int compare(HashMap<String, String> lhs,
                    HashMap<String, String> rhs) {

                if (lhs.get("Attendance") != null && rhs.get("Attendance") != null) {
                    if (lhs.get("Attendance").compareTo(rhs.get("Attendance")) == 0)
                    {
                        // A missing or non-numeric RollNo throws out of Collections.sort, through
                        // LoadStudentList, to the catch in onTaskComplete.
                        Double no1 = Double.parseDouble(lhs.get("RollNo"));
                        Double no2 = Double.parseDouble(rhs.get("RollNo"));

                        return no1.compareTo(no2);
                    }
                    else
                    {
                        return lhs.get("Attendance").compareTo(rhs.get("Attendance"));
                    }
                }

                // Reached when either Attendance is null, so those rows are ordered by roll number
                // alone.
                Double no1 = Double.parseDouble(lhs.get("RollNo"));
                Double no2 = Double.parseDouble(rhs.get("RollNo"));

                return no1.compareTo(no2);
            }
        });

        return m_lstStudents2;
    }

	
	public void ShowToast(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sorts report rows by roll number
	 */
	class DateComparator implements Comparator<HashMap<String, String>> {
		@Override
		public int compare(HashMap<String, String> o1,
				HashMap<String, String> o2) {
			
			// Roll must parse as an int; the nested ternary gives -1, 0 or 1, so it cannot
			// overflow the way subtracting the two values could.
			int s1=Integer.parseInt(o1.get("Roll"));
			int s2=Integer.parseInt(o2.get("Roll"));
			return (s1==s2 ? 0 : (s1 > s2 ? 1 : -1));
		}
	}
	
	
	
	/**
	 * The Class AttendanceAdapter.
	 */
	public class AttendanceAdapter extends BaseAdapter
	{

		/**
		 * Reads the outer list field at call time, so list must be assigned before this adapter is
		 * set.
		 */
		@Override
		public int getCount() {
			return list.size();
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
			
			// A new row is inflated on every call, and convertView is not reused.
			View rowView = getLayoutInflater().inflate(R.layout.selecteclass_item,null, true);
			TextView tv_rollno = (TextView) rowView.findViewById(R.id.tv_rollno);
			tv_rollno.setTypeface(m_TypeFace);
			
			TextView tv_sudentname = (TextView) rowView.findViewById(R.id.tv_sname);
			tv_sudentname.setTypeface(m_TypeFace);				
			
		
			TextView tv_attendace = (TextView) rowView.findViewById(R.id.tv_attendence);
			tv_attendace.setTypeface(m_TypeFace);
			
			TextView tv_total = (TextView) rowView.findViewById(R.id.tv_att_per);
			tv_total.setTypeface(m_TypeFace);
			
			tv_rollno.setPadding(20, 5, 5, 5);
			tv_attendace.setPadding(20, 5, 5, 5);
			
			
			
			// Reads the keys produced by the case-46 renaming: "Roll", "Student Name", "total" and
			// "Attendance (%)".
			tv_rollno.setText(list.get(position).get("Roll"));
			tv_sudentname.setText(list.get(position).get("Student Name"));
			tv_attendace.setText(list.get(position).get("total"));
			tv_total.setText(list.get(position).get("Attendance (%)"));
			
			
			
			return rowView;
		}

	}


}
