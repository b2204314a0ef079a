package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable extends Activity implements  ITaskCompleteListener
{
	HashMap<String, HashMap<String, String>> m_hshHolidays;
	HashMap<String, String> m_hshHolidaysMap;
	private DrawerGarment mDrawerGarment;
	AlertClass m_alert;
	AppSettings m_appSettings;
	Date m_FromDate;
	Date m_ToDate;
	private TextView m_tv_class;
	private TextView m_tv_Date;
	List<String> m_LstUserModules;
	AsyncTaskManager mAsyncTaskManager = null;
	Typeface m_TypeFace;
	private SimpleDateFormat df;
	String m_strDate = "";
	String m_strPreviousDate="";
	String m_strUserName = "";
	String m_strURL;
	String m_strTTURL;
	private String m_strPartnerID;
	private String m_strAcademicYearID;
	private String m_strClassId="";
	private String m_strSectionId="";
	KYCTask m_task;
	ListView m_lvTimeTable;
	ListAdapter m_Adapter;
	List<String> m_lstValues;
	boolean b_RecordsFetched=false;
	String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	String m_strToDate="";
	String m_strFromDate="";
	static final int DATE_PICKER_ID = 1111;
	int nCurrentMonth ;
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timetable);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		Object retained = getLastNonConfigurationInstance();
		mAsyncTaskManager.handleRetainedTask(retained);
		m_alert=new AlertClass(TimeTable.this);
		m_appSettings=new AppSettings(TimeTable.this);
		m_hshHolidays=new HashMap<String, HashMap<String,String>>();
		m_strUserName=m_appSettings.getAppSetting("USERNAME");
		m_strURL=m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		m_strSectionId=m_appSettings.getAppSetting("SectionId");
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		TextView tv_header = (TextView)findViewById(R.id.title);
		tv_header.setText(getString(R.string.time_table));
		m_tv_class =(TextView) findViewById(R.id.tv_class);
		m_tv_Date =(TextView) findViewById(R.id.tv_Date);
		 m_tv_class.setText(m_appSettings.getAppSetting("ClassName"));

		final Calendar c = Calendar.getInstance();
		df= new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate=df.format(c.getTime());
		m_tv_Date.setText(m_strDate);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		nCurrentMonth = c.get(Calendar.MONTH);

		df = new SimpleDateFormat("dd/MM/yy");
		m_strDate=df.format(c.getTime());
		m_strPreviousDate=m_strDate;
		m_tv_Date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(DATE_PICKER_ID);			
			}
		});
		m_lstValues = new ArrayList<String>();
		m_lvTimeTable=(ListView)findViewById(R.id.listView1);
		TimeTableDetails();
		//********************************  Slide Menu Garment******************************************
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ImageView cTabBarMenuButton;
		ListView cTabList = (ListView) findViewById(R.id.list1);
		
		int module = m_appSettings.getModule("MODULE");
		List<String> lst_String = new ArrayList<String>();
		List<Integer> img_List = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		getUserModules();
		if (m_LstUserModules != null) {
			if (module == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					lst_String.add(getString(R.string.txt_dash_al));
					img_List.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					lst_String.add(getString(R.string.txt_dash_hw));
					img_List.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					lst_String.add(getString(R.string.txt_dash_fd));
					img_List.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					lst_String.add(getString(R.string.txt_dash_ev));
					img_List.add(R.drawable.events_ic);
				}
				
				if (m_LstUserModules.contains("Attendance")) {
					lst_String.add(getString(R.string.txt_dash_at));
					img_List.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					lst_String.add(getString(R.string.txt_dash_tt));
					img_List.add(R.drawable.time_table_ic);
				}
				
				if (m_LstUserModules.contains("Examination")) {
					lst_String.add(getString(R.string.txt_dash_ex));
					img_List.add(R.drawable.exams_ic);
				}

				if (m_LstUserModules.contains("Feed Back")) {
					lst_String.add(getString(R.string.txt_dash_fb));
					img_List.add(R.drawable.feedback_ic);
				}
				
				lst_String.add(getString(R.string.txt_dash_ma));
				img_List.add(R.drawable.my_account_ic);
				
				lst_String.add(getString(R.string.txt_dash_ol));
				img_List.add(R.drawable.online_class_ic);
				
				
				lst_String.add(getString(R.string.txt_dash_lg));
				img_List.add(R.drawable.logout_ic);
				
			} else if (module == 6) {
				if (m_LstUserModules.contains("Events")) {
					lst_String.add(getString(R.string.txt_dash_ev));
					img_List.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lst_String.add(getString(R.string.txt_dash_sat));
					img_List.add(R.drawable.attendance_ic);
				}
				lst_String.add(getString(R.string.txt_dash_ma));
				img_List.add(R.drawable.my_account_ic);
				lst_String.add(getString(R.string.txt_dash_lg));
				img_List.add(R.drawable.logout_ic);
			} else {
				
				if (m_LstUserModules.contains("Events")) {
					lst_String.add(getString(R.string.txt_dash_ev));
					img_List.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					lst_String.add(getString(R.string.txt_dash_fm));
					img_List.add(R.drawable.fee_ic);
				}
				lst_String.add(getString(R.string.txt_dash_lg));
				img_List.add(R.drawable.logout_ic);
				
			}
		}
		cTabList.setAdapter(new ImageAndTextAdapter(this,R.layout.custom_listview, lst_String, img_List));
		cTabList.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 4,
				getString(R.string.txt_dash_tt)));

		View view = findViewById(R.id.tabBar);
		View ID = view.findViewById(R.id.header);
		cTabBarMenuButton = (ImageView) ID.findViewById(R.id.menu);
		TextView options = (TextView) findViewById(R.id.options);
		
		m_TypeFace=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		options.setTypeface(m_TypeFace);
		tv_header.setTypeface(m_TypeFace);
		m_tv_class.setTypeface(m_TypeFace);
		m_tv_Date.setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView1)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView2)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView3)).setTypeface(m_TypeFace);
		
		((ImageView)findViewById(R.id.home)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			
			}
		});
		cTabBarMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mDrawerGarment.openDrawer();
			}

		});

	}

	@Override
	protected void onStop() 
	{
		
		if ((mDrawerGarment != null) && (mDrawerGarment.isDrawerOpened())) 
		{
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	public void getUserModules() {

		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		String strUserModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strUserModules != null && !strUserModules.equalsIgnoreCase("")) {
			if (strUserModules.contains(":")) {
				String[] str = strUserModules.trim().split(":");
				if (str != null && str.length > 0) {
					for (String strModule : str) {
						m_LstUserModules.add(strModule.trim());
					}
				}
			} else {
				m_LstUserModules.add(strUserModules);
			}
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bDone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((mDrawerGarment != null) && (mDrawerGarment.isDrawerOpened())) 
			{
				mDrawerGarment.closeDrawer();
				return bDone;
			}
			else
			{
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			return bDone = super.onKeyDown(keyCode, event);
			}
		}

		return false;
	}

	public Date convertStringToDate(String strDAte) {

		Date resultDate = null;

		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		try {

			resultDate = sdf.parse(strDAte);

		} catch (Exception ex) {

			System.out.println(ex);

		}

		return resultDate;
	}

	int year;
	int month;
	int day;
	int nSelectedMonth;

	protected Dialog onCreateDialog(int id) 
	{
		switch (id) {
		case DATE_PICKER_ID:

			// open datepicker dialog limited to the configured date range
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			 DatePickerDialog dialog=new DatePickerDialog(this, pickerListener, year, month, day);
			 String strDate = day + " " + months[month] + " " + year;
				try {
					sdf.parse(strDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.getDatePicker().setMaxDate(m_ToDate.getTime());
				dialog.getDatePicker().setMinDate(m_FromDate.getTime());
				return dialog;
		}
		return null;
	}

	
	public void AttendanceDetails(String strMonth,String strYear){
		

		HashMap<String, String> hsp = new HashMap<String, String>();
		hsp.put("UserId", m_strUserName);
		hsp.put("PartnerID", m_strPartnerID);
		hsp.put("acdemicId", m_strAcademicYearID); 
		hsp.put("Month",  strMonth);
		hsp.put("Year",strYear);
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "LoadAttendance/?";
		String[] arr = new String[] {"13", strURL, hsp.toString() };
		setupTask(arr);
	}
	public void TimeTableDetails(){
		if(NetWorkStatus.getNetWorkStatus())
		{
		HashMap<String, String> hsp = new HashMap<String, String>();
		hsp.put("ClassId", m_strClassId);
		hsp.put("SectionId", m_strSectionId);
		hsp.put("PartnerID", m_strPartnerID);
		hsp.put("acdemicId", m_strAcademicYearID); 
		hsp.put("date", m_strDate);
		String strTTURL = m_appSettings.getAppSetting("SettingURL")
				+ "LoadTimeTable/?";
		String[] arr = new String[] { "8", strTTURL,
				hsp.toString() };
		setupTask(arr);
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();

	}

	public void setupTask(String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(this.getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nCase = ((KYCTask) task).m_nCase;
				b_RecordsFetched=false;
				String strResponse = task.get().toString();
				strResponse = m_appSettings.convertStandardJSONString(strResponse);
				m_lstValues.clear();
				if (strResponse == null || strResponse.equalsIgnoreCase("")) {
					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					if(!m_alert.getAlertShowing())
						m_alert.showAlert("Alert", "Server Problem");
					return;
				}
				if(m_appSettings.isJSONValid(strResponse))
				{
					JSONObject jObject = new JSONObject(strResponse);
					if(nCase==8)
					{
						JSONArray jArr=jObject.getJSONArray("Table");
						for(int i=0;i<jArr.length();i++)
						{
							JSONObject js=jArr.getJSONObject(i);
							m_lstValues.add(js.getString("PeriodID")+"|"+js.getString("FromTime")+"|"+js.getString("ToTime")+"|"+js.getString("FacultyInfo"));
						}
						if(m_lstValues.size()>0)
						{
							m_Adapter = new ListAdapter();
							m_lvTimeTable.setAdapter(m_Adapter);
						}
					}
					else if(nCase==13)
					{
						JSONArray jArr=jObject.getJSONArray("Table");
						m_hshHolidaysMap=new HashMap<String, String>();
						for(int i=0;i<jArr.length();i++)
						{
							JSONObject js=jArr.getJSONObject(i);
							String strDate = js.getString("Date").trim().replace(" ", "-");
							if(js.getString("Type")!=null && js.getString("Type").equalsIgnoreCase("H")){
								m_hshHolidaysMap.put(strDate, js.getString("Reason"));
							}
						}
						if(m_hshHolidaysMap.size()>0)
							m_hshHolidays.put(months[nSelectedMonth], m_hshHolidaysMap);
						
						if (m_hshHolidaysMap == null)
							m_hshHolidaysMap = new HashMap<String, String>();

						if (!(m_hshHolidaysMap.containsKey(m_strSelectedDate))) {
							m_tv_Date.setText(day + "-" + months[month] + "-" + year + " ");
							if (!m_strDate.equalsIgnoreCase("")
									&& !b_RecordsFetched && !m_strPreviousDate.equalsIgnoreCase(m_strDate)) {
								if (NetWorkStatus.getNetWorkStatus()) {
									b_RecordsFetched = true;
									m_strPreviousDate=m_strDate;
									TimeTableDetails();

								} else {
									m_alert.ShowToast(getString(R.string.netwrk_alert));
								}
							}

						} else {
							if (!m_alert.getAlertShowing()) {
								if (m_lstValues != null)
									m_lstValues.clear();
								if (m_Adapter != null)
									m_Adapter.notifyDataSetChanged();
								String strMessage = m_hshHolidaysMap
										.get(m_strSelectedDate);
								if (strMessage != null
										&& strMessage.equalsIgnoreCase(""))
									strMessage = "Holiday";
								m_alert.showAlert("", "Selected date is "
										+ strMessage);
							}
						}
					}
				}
				else
				{
					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					if(!m_alert.getAlertShowing())
					m_alert.showAlert("Alert", strResponse);
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
	}
	String m_strSelectedDate="";
	private OnDateSetListener pickerListener = new OnDateSetListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			long date = view.getCalendarView().getDate();
			m_strDate = df.format(new Date(date));
			SimpleDateFormat formatter = null;
			Date resultdate;
			String strDayOfWeek = "";
			try {
				String strDate = String.format("%d-%d-%d", selectedYear,
						selectedMonth + 1, selectedDay);
				formatter = new SimpleDateFormat("yyyy-M-d");
				resultdate = (Date) formatter.parse(strDate);

				SimpleDateFormat simpledateformat = new SimpleDateFormat(
						"EEEE", Locale.ENGLISH);
				strDayOfWeek = simpledateformat.format(resultdate);
			} catch (Exception e) {

			}
			nSelectedMonth = selectedMonth;
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			m_tv_Date.setText(day + "-" + months[month] + "-" + year
					+ " ");

			if (NetWorkStatus.getNetWorkStatus()) {
				if (!strDayOfWeek.equalsIgnoreCase("Sunday")) {

					if (m_hshHolidays != null && !m_hshHolidays.containsKey(months[nSelectedMonth])) {
						year = selectedYear;
						month = selectedMonth;
						day = selectedDay;
						if(selectedDay<10)
							m_strSelectedDate = "0"+selectedDay+"-" + months[selectedMonth]+"-"+selectedYear;
						else
							m_strSelectedDate = selectedDay+"-" + months[selectedMonth]+"-"+selectedYear;
							
						// holidays of this month are not cached yet; load them first
						AttendanceDetails(String.valueOf(selectedMonth+1), String.valueOf(selectedYear));

					} else {
						if (m_hshHolidays != null && m_hshHolidays.containsKey(months[nSelectedMonth]))
							m_hshHolidaysMap = m_hshHolidays.get(months[nSelectedMonth]);

						year = selectedYear;
						month = selectedMonth;
						day = selectedDay;
						String strTemp="";
						if(selectedDay<10)
							 strTemp = "0"+selectedDay+"-" + months[selectedMonth]+"-"+selectedYear;
						else
							 strTemp = selectedDay+"-" + months[selectedMonth]+"-"+selectedYear;
						if (m_hshHolidaysMap == null)
							m_hshHolidaysMap = new HashMap<String, String>();
						if (!(m_hshHolidaysMap.containsKey(strTemp))) {
							if (!m_strDate.equalsIgnoreCase("")
									&& !b_RecordsFetched && !m_strPreviousDate.equalsIgnoreCase(m_strDate)) {
								b_RecordsFetched = true;
								m_strPreviousDate=m_strDate;
								TimeTableDetails();
							}

						} else {
							if (m_lstValues != null)
								m_lstValues.clear();
							if (m_Adapter != null)
								m_Adapter.notifyDataSetChanged();
							String strMessage = m_hshHolidaysMap
									.get(strTemp);
							if (strMessage == null
									|| strMessage.equalsIgnoreCase(""))
								strMessage = "Holiday";
							if (!m_alert.getAlertShowing()) {
								m_alert.showAlert("", "Selected date is "
										+ strMessage);
							}
						}
					}
				} else {
					if (m_lstValues != null)
						m_lstValues.clear();
					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					if (!m_alert.getAlertShowing())
						m_alert.showAlert("", "Selected date is Sunday");
				}
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}
	};
	
	public class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return m_lstValues.size();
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			View v=getLayoutInflater().inflate(R.layout.time_table_row, null, true);
			TextView p1=(TextView)v.findViewById(R.id.textView1);
			TextView p2=(TextView)v.findViewById(R.id.textView2);
			TextView p3=(TextView)v.findViewById(R.id.textView3);
			
			if(pos%2==1)
			{
				p1.setBackgroundColor(Color.parseColor("#EAEAEA")); 
				p2.setBackgroundColor(Color.parseColor("#EAEAEA")); 
				p3.setBackgroundColor(Color.parseColor("#EAEAEA")); 
			}
			
			String[] strArr=m_lstValues.get(pos).trim().split("\\|", -1);
			p1.setText(strArr[0]);
			p1.setTypeface(m_TypeFace);
			p2.setText(strArr[1]+"to"+strArr[2]);
			p2.setTypeface(m_TypeFace);
			p3.setText(strArr[3]);
			p3.setTypeface(m_TypeFace);
			
			return v;
		}
		
	}
}
