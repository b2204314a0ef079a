/*
 * Lists the signed-in user's feedback entries fetched from the server, shows one entry's details
 * in a popup, and builds a side drawer menu from the modules stored for the user. onCreate reads
 * the user, partner and academic-year settings and calls FeedBack, which hands a request tagged
 * "7" to setupTask; the AsyncTaskManager runs a KYCTask and calls back onTaskComplete. That
 * callback turns the JSON "Table" array into pipe-joined strings in m_lstValues, which ListAdapter
 * renders and the item click splits again for the popup. Coming back from AddFeedback with result
 * 1 fetches again, and result 2 closes this screen.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feedback extends Activity implements ITaskCompleteListener {
	/**
	 * Built in onCreate with this activity as listener, so results arrive in onTaskComplete; the
	 * running task survives a configuration change through onRetainNonConfigurationInstance.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	ListAdapter m_Adapter;
	KYCTask m_task;
	// Each entry is "Id|Description|CreatedDate|Status|Remarks"
	List<String> m_lstValues;
	TextView m_tv_date;
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_PICKER_ID = 1111;
	/**
	 * Holds today as "dd-MMM-yyyy" after onCreate, and the picker later rewrites it in "d/MM/yy"
	 * form; FeedBack does not put it in the request.
	 */
	String m_strDate = "";
	private String m_strUserName, m_strPartnerID, m_strAcademicYearID;
	/**
	 * Set true when a picker choice starts a fetch and reset to false in onTaskComplete, so
	 * further picks start no new fetch until a non-cancelled result arrives.
	 */
	boolean b_RecordsFetched = false;
	ListView m_lvFeedback;
	/**
	 * Month is zero-based as Calendar gives it, so it indexes months and monthsNumeric directly.
	 */
	private int year, month, day;
	String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	String[] monthsNumeric = new String[] { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };

	AppSettings m_appSettings;

	private SimpleDateFormat df;
	Typeface m_TypeFace;
	String m_strURL, m_strFeedBackURL;
	Dialog m_listDialog;
	AlertClass m_alert;
	private DrawerGarment mDrawerGarment;
	List<String> m_LstUserModules;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		TextView t = (TextView) findViewById(R.id.title);
		t.setText(getString(R.string.feedback));
		m_lvFeedback = (ListView) findViewById(R.id.listView1);
		m_lstValues = new ArrayList<String>();
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_tv_date = (TextView) findViewById(R.id.tv_date);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task that was handed over by onRetainNonConfigurationInstance before the
		// activity was recreated.
		mAsyncTaskManager
				.handleRetainedTask(getLastNonConfigurationInstance());
		final Calendar c = Calendar.getInstance();
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate = df.format(c.getTime());

		m_tv_date.setText(m_strDate);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		m_tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});
		
		// The date view is hidden, and the fetch below does not depend on the chosen date.
		m_tv_date.setVisibility(View.GONE);

		// Fetches only when the network is reported up; otherwise a toast is shown and the list
		// stays empty.
		if (NetWorkStatus.getNetWorkStatus()) {
			FeedBack();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
		ListView listView_Menu;
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		listView_Menu = (ListView) findViewById(R.id.list1);
		// Selects the menu set: 0 gives the full set, 6 gives events, attendance, account and
		// logout, and any other value gives events, fee management and logout. Optional entries
		// appear only if named in the user's modules. lstModules and lstIcons grow in step, so
		// index i of one matches index i of the other.
		int nCaseModule = m_appSettings.getModule("MODULE");
		List<String> lstModules= new ArrayList<String>();
		List<Integer> lstIcons= new ArrayList<Integer>();
		m_LstUserModules= new ArrayList<String>();
		// Must run after m_LstUserModules is created, because it adds into that list.
		getUserModules();
		if (m_LstUserModules != null) {
			if (nCaseModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					lstModules.add(getString(R.string.txt_dash_al));
					lstIcons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					lstModules.add(getString(R.string.txt_dash_hw));
					lstIcons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					lstModules.add(getString(R.string.txt_dash_fd));
					lstIcons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					lstModules.add(getString(R.string.txt_dash_ev));
					lstIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstModules.add(getString(R.string.txt_dash_at));
					lstIcons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					lstModules.add(getString(R.string.txt_dash_tt));
					lstIcons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					lstModules.add(getString(R.string.txt_dash_ex));
					lstIcons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					lstModules.add(getString(R.string.txt_dash_fb));
					lstIcons.add(R.drawable.feedback_ic);
				}
				lstModules.add(getString(R.string.txt_dash_ma));
				lstIcons.add(R.drawable.my_account_ic);
				lstModules.add(getString(R.string.txt_dash_ol));
				lstIcons.add(R.drawable.online_class_ic);
				lstModules.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			}else if(nCaseModule==6){
				if (m_LstUserModules.contains("Events")) {
					lstModules.add(getString(R.string.txt_dash_ev));
					lstIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstModules.add(getString(R.string.txt_dash_sat));
					lstIcons.add(R.drawable.attendance_ic);
				}
				lstModules.add(getString(R.string.txt_dash_ma));
				lstIcons.add(R.drawable.my_account_ic);
				lstModules.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			}else{
				if (m_LstUserModules.contains("Events")) {
					lstModules.add(getString(R.string.txt_dash_ev));
					lstIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					lstModules.add(getString(R.string.txt_dash_fm));
					lstIcons.add(R.drawable.fee_ic);
				}
				lstModules.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			}
		}
		listView_Menu.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, lstModules, lstIcons));
		listView_Menu.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 7, getString(R.string.txt_dash_fb)));

		ViewGroup myTabBar = (ViewGroup) findViewById(R.id.tabBar);
		ViewGroup myHeader = (ViewGroup) myTabBar.findViewById(R.id.header);
		ImageView b = (ImageView) myHeader.findViewById(R.id.menu);

		TextView t1 = (TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		t1.setTypeface(m_TypeFace);
		t.setTypeface(m_TypeFace);
		m_tv_date.setTypeface(m_TypeFace);

		((TextView) findViewById(R.id.textView1)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView2)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView3)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView4)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView5)).setTypeface(m_TypeFace);
		((ImageView) findViewById(R.id.home))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		((ImageView) findViewById(R.id.add))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// onActivityResult acts on the result code, not on this request code.
						Intent addsching = new Intent(Feedback.this, AddFeedback.class);
						startActivityForResult(addsching, 1);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
		m_lvFeedback.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String[] strFeedBackData;
				if (m_lstValues != null) {
					if(m_lstValues.size()>0){
						// The pipe is escaped because split takes a regex. Trailing empty strings
						// are dropped, so an entry ending in "|" (empty Remarks) splits into 4
						// parts and the popup shows "--". An entry with any other part count opens
						// nothing.
						strFeedBackData = m_lstValues.get(position).split("\\|");
						if(strFeedBackData.length>0){
							if(strFeedBackData.length==5)
								showDetailsPopup(strFeedBackData[1], strFeedBackData[3], strFeedBackData[4]);
							else if(strFeedBackData.length==4)
								showDetailsPopup(strFeedBackData[1], strFeedBackData[3], "--");
						}
					}
				}
				
			}
		});
	}

	@Override
	protected void onStop() {
		// Closes an open drawer so it is not still open when the screen is shown again.
		if (mDrawerGarment != null)
			if (mDrawerGarment.isDrawerOpened())
				mDrawerGarment.closeDrawer();
		super.onStop();
	}
	
	/**
	 * Reads the "<username>_MODULES" setting and splits it on colons, trimming each part: "Events:
	 * Attendance" gives "Events" and "Attendance". A value with no colon becomes one untrimmed
	 * entry, and a null or empty value leaves the list empty.
	 */
	public void getUserModules(){
		if (m_LstUserModules!= null)
			m_LstUserModules.clear();
				String strUserModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
				if ((strUserModules != null) && (!(strUserModules.equalsIgnoreCase("")))) {
					if (strUserModules.contains(":")) {
						String[] str = strUserModules.trim().split(":");
						if (str != null && str.length > 0) {
							for (String strModule : str)
								m_LstUserModules.add(strModule.trim());
						}
					} else
						m_LstUserModules.add(strUserModules);
				}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 1 reloads the list. Result 2 closes this screen too. Any other result changes
		// nothing.
		if (resultCode == 1) {
			m_tv_date.setText(m_strDate);
			if (NetWorkStatus.getNetWorkStatus()) {
				FeedBack();
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		} else if (resultCode == 2) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected Dialog onCreateDialog(int id) {
		Date d = null;
		long millis;
		SimpleDateFormat f;
		DatePickerDialog _date;
		switch (id) {
		case DATE_PICKER_ID:
			// Rebuilds the current day as "d MMM yyyy" text and parses it to get the picker's
			// maximum date, so no day after the selected one can be chosen.
			f = new SimpleDateFormat("dd MMM yyyy");
			_date = new DatePickerDialog(this, pickerListener, year, month, day);
			String strDate = day + " " + months[month] + " " + year;
			try {
				d = f.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			millis = d.getTime();
			_date.setCancelable(false);
			_date.getDatePicker().setMaxDate(millis);
			return _date;
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// The shown text keeps a trailing space. substring(2) keeps the last two digits of a
			// four-digit year, so day 7 with month index 2 gives "7/03/" plus those two digits.
			m_tv_date.setText(day + "-" + months[month] + "-" + year + " ");
			String strYear = "" + year;
			strYear = strYear.substring(2);
			m_strDate = day + "/" + monthsNumeric[month] + "/" + strYear;
			// Only the first pick while no picker fetch is pending starts a request.
			if ((!m_strDate.equalsIgnoreCase("")) && (b_RecordsFetched == false)) {
				if (NetWorkStatus.getNetWorkStatus()) {
					
					b_RecordsFetched = true;
					FeedBack();
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		}
	};

	public void FeedBack() {
		// HashMap.toString yields "{key=value, ...}" in no fixed order. That text is the task's
		// third argument, and the leading "7" comes back as m_nCase to pick the parsing branch.
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("userid", m_strUserName);
		map1.put("partnerid", m_strPartnerID);
		map1.put("acyrid", m_strAcademicYearID);

		String[] strURL = { "7",
				m_appSettings.getAppSetting("SettingURL") + "LoadFeedBacks/?",
				map1.toString() };
		setupTask(strURL);

	}

	public Object onRetainNonConfigurationInstance() {
		// Hands the running task over so handleRetainedTask in the next onCreate can pick it up.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] sURL) {
		// Resets any previous task before the new one is registered, so only the latest request
		// reports back.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), sURL);
		mAsyncTaskManager.setupTask(m_task);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the drawer open, Back only closes the drawer; otherwise the activity finishes
			// with the reverse slide.
			if (mDrawerGarment != null)
				if (mDrawerGarment.isDrawerOpened()){
					mDrawerGarment.closeDrawer();
					return false;
				}
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	public void onTaskComplete(TaskBase<?, ?> task) {

		int nSelectCase;
		String strData="";

		// A cancelled task leaves the list and b_RecordsFetched untouched.
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// Lets the next picker choice start a fetch again.
				b_RecordsFetched = false;
				nSelectCase = ((KYCTask) task).m_nCase;
				// Old rows are dropped before parsing, so an empty or failing response leaves no
				// stale entries behind.
				m_lstValues.clear();
				strData = "" + task.get().toString();
				// AppSettings normalizes the raw text before the emptiness and JSON checks below.
				strData = m_appSettings.convertStandardJSONString(strData);
				if (strData == null
						|| strData.equalsIgnoreCase("")) {
					if (m_Adapter != null) {
						m_Adapter.notifyDataSetChanged();
					}

					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(strData)) {
					JSONObject jObject = new JSONObject(strData);
					
					if (nSelectCase == 7) {
						JSONArray FeedBack1 = jObject.getJSONArray("Table");
						
						for (int i = 0; i < FeedBack1.length(); ++i) {
							JSONObject new1 = FeedBack1.getJSONObject(i);
							// Fields are joined as Id|Description|CreatedDate|Status|Remarks. A
							// missing key makes getString throw, which the catch below swallows,
							// keeping only the rows parsed so far. A "|" inside a field shifts the
							// later fields.
							m_lstValues.add(new1.getString("Id") + "|"
									+ new1.getString("ComplaintDescription")
									+ "|" + new1.getString("CreatedDate") + "|"
									+ new1.getString("Status") + "|"+ new1.getString("Remarks"));
													}
						
						// A fresh adapter is set when rows exist; otherwise an existing adapter is
						// told the list is now empty.
						if (m_lstValues.size()>0) {
							m_Adapter = new ListAdapter();
							m_lvFeedback.setAdapter(m_Adapter);
						} else if (m_Adapter != null) {
							m_Adapter.notifyDataSetChanged();
						}
						
					}
				} else {
					if (m_Adapter != null) {
						m_Adapter.notifyDataSetChanged();
					}
					// A response that is not valid JSON is shown as the alert text itself.
					m_alert.showAlert("Alert", strData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}
	}

	public void showDetailsPopup(String strDescription, String strStatus,
			String strRemarks) {
		// A new dialog is built on each call and kept in m_listDialog so the close handler can
		// dismiss it.
		m_listDialog = new Dialog(this, R.style.LightThemeSelector);
		m_listDialog.setCancelable(false);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.event_details, null, false);
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(view);
		Drawable d = new ColorDrawable(R.color.transparent);
		m_listDialog.getWindow().setBackgroundDrawable(d);
		TextView tx_name, tx_name1, tx_no, tx_no1, tx_desc, tx_desc1;
		tx_name = (TextView) m_listDialog.findViewById(R.id.text_name);
		tx_name.setText("Feedback Details");
		tx_name.setTypeface(m_TypeFace);
		tx_name1 = (TextView) m_listDialog.findViewById(R.id.text_name1);
		tx_name1.setTypeface(m_TypeFace);
		tx_name1.setText(strDescription);

		tx_no = (TextView) m_listDialog.findViewById(R.id.text_no);
		tx_no.setText("Status");
		tx_no.setTypeface(m_TypeFace);
		tx_no1 = (TextView) m_listDialog.findViewById(R.id.text_no1);
		tx_no1.setTypeface(m_TypeFace);
		tx_no1.setText(strStatus);

		tx_desc = (TextView) m_listDialog.findViewById(R.id.text_desc);
		tx_desc.setText("Remarks");
		tx_desc.setTypeface(m_TypeFace);
		tx_desc1 = (TextView) m_listDialog.findViewById(R.id.text_desc1);
		tx_desc1.setTypeface(m_TypeFace);
		// Remarks are rendered as HTML, so markup in the server text is applied rather than shown.
		tx_desc1.setText(Html.fromHtml(strRemarks));
		TextView tv_close = (TextView) m_listDialog.findViewById(R.id.textView4);
		tv_close.setTypeface(m_TypeFace);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listDialog.dismiss();

			}
		});
		
		m_listDialog.show();
	}
		

	/**
	 * Reads m_lstValues directly, so it reflects whatever onTaskComplete last stored; getItem
	 * returns only the position.
	 */
	public class ListAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.feedback_row, null,
					true);
			TextView t1 = (TextView) row.findViewById(R.id.textView1);
			TextView t2 = (TextView) row.findViewById(R.id.textView2);
			TextView t3 = (TextView) row.findViewById(R.id.textView3);
			TextView t4 = (TextView) row.findViewById(R.id.textView4);
			TextView t5 = (TextView) row.findViewById(R.id.textView5);
			// Odd rows get a light grey background on every cell, striping the list.
			if (position % 2 == 1) {
				t1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				t2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				t3.setBackgroundColor(Color.parseColor("#EAEAEA"));
				t4.setBackgroundColor(Color.parseColor("#EAEAEA"));
				t5.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}

			// Parts 0 to 2 are read without a length check, so each entry must split into at least
			// three parts.
			String[] values = m_lstValues.get(position).split("\\|");
			t1.setText(values[0]);

			t1.setTypeface(m_TypeFace);

			t2.setText(values[1]);

			t2.setTypeface(m_TypeFace);

			t3.setText(values[2]);

			t3.setTypeface(m_TypeFace);

			if(values.length>=4){
				// A status longer than 7 characters is cut to 5 plus "..": "In Progress" becomes
				// "In Pr..".
				if (values[3].length() > 7) {
					String s = values[3];
					s = s.substring(0, 5);
					s = s + "..";
					t4.setText(s);
				} else {
					t4.setText(values[3]);
				}
			}else{
				t4.setText("--");
			}

			t4.setTypeface(m_TypeFace);
			
			// Remarks are shown only when all five parts are present. Remarks longer than 10
			// characters are cut to 9 plus "...": "Resolved by staff" becomes "Resolved ...".
			if(values.length==5){
				if (values[4].length() > 10) {
					String s = values[4];
					s = s.substring(0, 9);
					s = s + "...";
					t5.setText(s);
				} else {
					t5.setText(values[4]);
				}
			}else{
				t5.setText("--");
			}
			
			t5.setTypeface(m_TypeFace);
			return row;
		}

	}

}
