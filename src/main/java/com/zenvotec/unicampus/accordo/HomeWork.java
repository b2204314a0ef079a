/*
 * Shows a student's homework list. onCreate reads the class, section, partner, academic year and
 * date range from AppSettings, builds the slide-out menu from the user's module list, and starts a
 * background request through AsyncTaskManager. onTaskComplete turns the JSON reply into
 * m_lstArray, one string map per row, then sorts and filters it and hands it to ListAdapter, which
 * reads that shared list directly. Tapping a row's title or status flattens that row with
 * MapToList into "key|value" strings for the PopupListAdapter dialog. In that dialog, the
 * attachment row opens PreviewClass with the row's attachment URL.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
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

public class HomeWork extends Activity implements ITaskCompleteListener {
	
	AsyncTaskManager mAsyncTaskManager = null;
	ListView m_lvHomeWork;
	ListAdapter m_Adapter;
	AlertClass m_alert;
	HashMap<String, String> m_hshMap;
	/**
	 * Row data shared by onTaskComplete, which rebuilds it, and ListAdapter, which renders it;
	 * each element is a separate map of trimmed string values keyed by the JSON field names.
	 */
	ArrayList<HashMap<String, String>> m_lstArray;
	TextView m_tv_date, m_tv_Homework;
	Typeface m_TypeFace;
	String m_strURL, m_strPartnerID, m_strAcademicYearID;
	KYCTask m_task;
	Date m_FromDate, m_ToDate;
	SimpleDateFormat df;
	AppSettings m_appSettings;
	Dialog m_listDialog;
	private DrawerGarment mDrawerGarment;
	/**
	 * Indexed by the 0-based Calendar month, so index 2 gives "Mar"; used for the visible date
	 * text.
	 */
	String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Parallel to months, giving the two-digit month for the "d/MM/yy" request date, so index 2
	 * gives "03".
	 */
	String[] monthsNumeric = new String[] { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };

	private int year, month, day;
	static final int DATE_PICKER_ID = 1111;

	private String m_strClassId = "", m_strSectionId = "";

	/**
	 * Last selected date in the "dd/MM/yy" style built in onCreate or onDateSet; compared with
	 * m_strPreviousDate to decide whether to refetch.
	 */
	String m_strDate = "";
	String m_strPreviousDate = "";
	/**
	 * Set when a date pick starts a fetch and cleared again at the start of onTaskComplete, so a
	 * second pick cannot start another fetch while one is pending.
	 */
	boolean b_RecordsFetched = false;
	String m_strToDate = "";
	String m_strFromDate = "";
	List<String> m_LstUserModules;
	String m_strUserName = "";

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homework);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.homework));
		m_tv_date = (TextView) findViewById(R.id.tv_date);
		m_tv_Homework = (TextView) findViewById(R.id.tv_Homework);
		m_hshMap = new HashMap<String, String>();
		m_lstArray = new ArrayList<HashMap<String, String>>();
		m_lvHomeWork = (ListView) findViewById(R.id.listView1);
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		m_strSectionId = m_appSettings.getAppSetting("SectionId");
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		// Returns null when the stored text is not in the "dd MMM yyyy" form; these bounds feed
		// the date picker's min and max.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		m_tv_Homework.setText(m_appSettings.getAppSetting("ClassName"));
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept by onRetainNonConfigurationInstance, so a rotation during a fetch
		// still delivers its result to this new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView lv1 = (ListView) findViewById(R.id.list1);
		int moduleid = m_appSettings.getModule("MODULE");
		List<String> modulenames = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();
		// Must be created before getUserModules runs, because that method adds to this list
		// without creating it.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();
		if (m_LstUserModules != null) {
			// Module 0 gets the full menu, module 6 a reduced one, and any other value gets
			// events, fee management and logout. Each label is added together with its icon, so
			// the two lists stay index-aligned for ImageAndTextAdapter.
			if (moduleid == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					modulenames.add(getString(R.string.txt_dash_al));
					icons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					modulenames.add(getString(R.string.txt_dash_hw));
					icons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					modulenames.add(getString(R.string.txt_dash_fd));
					icons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					modulenames.add(getString(R.string.txt_dash_ev));
					icons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					modulenames.add(getString(R.string.txt_dash_at));
					icons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					modulenames.add(getString(R.string.txt_dash_tt));
					icons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					modulenames.add(getString(R.string.txt_dash_ex));
					icons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					modulenames.add(getString(R.string.txt_dash_fb));
					icons.add(R.drawable.feedback_ic);
				}
				// My account, logout and online class are added whatever modules the user has.
				modulenames.add(getString(R.string.txt_dash_ma));
				icons.add(R.drawable.my_account_ic);
				modulenames.add(getString(R.string.txt_dash_lg));
				icons.add(R.drawable.logout_ic);
				modulenames.add(getString(R.string.txt_dash_ol));
				icons.add(R.drawable.online_class_ic);
			} else if (moduleid == 6) {
				if (m_LstUserModules.contains("Events")) {
					modulenames.add(getString(R.string.txt_dash_ev));
					icons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					modulenames.add(getString(R.string.txt_dash_sat));
					icons.add(R.drawable.attendance_ic);
				}
				modulenames.add(getString(R.string.txt_dash_ma));
				icons.add(R.drawable.my_account_ic);
				modulenames.add(getString(R.string.txt_dash_lg));
				icons.add(R.drawable.logout_ic);
			} else {
				if (m_LstUserModules.contains("Events")) {
					modulenames.add(getString(R.string.txt_dash_ev));
					icons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					modulenames.add(getString(R.string.txt_dash_fm));
					icons.add(R.drawable.fee_ic);

				}
				modulenames.add(getString(R.string.txt_dash_lg));
				icons.add(R.drawable.logout_ic);
			}
		}
		lv1.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview,
				modulenames, icons));
		lv1.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 3, getString(R.string.txt_dash_hw)));
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		ViewGroup header = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView toggle = (ImageView) header.findViewById(R.id.menu);
		TextView tv_option = (TextView) findViewById(R.id.options);
		// One typeface is loaded here and reused for the header, the list rows and the popup rows.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tv_option.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		m_tv_date.setTypeface(m_TypeFace);
		m_tv_Homework.setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView1)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView2)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView3)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView4)).setTypeface(m_TypeFace);
		ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		toggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		final Calendar calendar = Calendar.getInstance();
		// The first format produces the visible "dd-MMM-yyyy" text. df is then replaced with
		// "dd/MM/yy", which is the form compared in onDateSet.
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate= df.format(calendar.getTime());
		m_tv_date.setText(m_strDate);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	
		df = new SimpleDateFormat("dd/MM/yy");
		
		m_strDate= df.format(calendar.getTime());
		// Seeds the comparison baseline with today's date, so a later pick only refetches when its
		// date string differs.
		m_strPreviousDate = m_strDate;
		m_tv_date.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});
		// The date view is hidden, so its click listener and the picker cannot be reached from
		// this screen as laid out.
		m_tv_date.setVisibility(View.GONE);
		if (NetWorkStatus.getNetWorkStatus()) {
			HomeworkDetails();
		} else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
	}

	@Override
	protected void onStop() {
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			mDrawerGarment.closeDrawer();
		super.onStop();
	}

	/**
	 * Parses the setting "<username>_MODULES" as a colon-separated list; "Alerts: Home Work" gives
	 * "Alerts" and "Home Work". A value without a colon is added whole and untrimmed, and a null
	 * or empty value leaves the list empty.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}

		String modulesString = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (modulesString != null && !modulesString.equalsIgnoreCase("")) {
			if (modulesString.contains(":")) {
				String[] modulessar = modulesString.trim().split(":");
				if (modulessar != null && modulessar.length > 0) {
					for (String s : modulessar) {
						m_LstUserModules.add(s.trim());
					}
				}
			} else {
				m_LstUserModules.add(modulesString);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		// The picker opens on the stored year, month and day and is limited to the FromDate to
		// ToDate range read from settings.
		case DATE_PICKER_ID:
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			DatePickerDialog datePicker = new DatePickerDialog(this,
					pickerListener, year, month, day);

			String date_str = day + " " + months[month] + " " + year;
			try {
				sdf.parse(date_str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			datePicker.setCancelable(false);
			datePicker.getDatePicker().setMaxDate(m_ToDate.getTime());
			datePicker.getDatePicker().setMinDate(m_FromDate.getTime());
			return datePicker;

		}
		return null;
	}

	/**
	 * Parses with the English locale so month abbreviations such as "Mar" are recognised on any
	 * device. It prints the exception and returns null when parsing fails.
	 */
	public Date convertStringToDate(String aDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date del = null;
		try {
			del = formatter.parse(aDate);
		} catch (Exception e) {
			System.out.println(e);
		}
		return del;
	}

	/**
	 * Sends the request parameters as HashMap.toString text, "{key=value, ...}", in the third task
	 * parameter. userID is empty and TaskID is "0". onTaskComplete only parses results whose
	 * m_nCase is 11, the number sent first here.
	 */
	public void HomeworkDetails() {
		HashMap<String, String> sendPost = new HashMap<String, String>();

		sendPost.put("userID", "");
		sendPost.put("classID", m_strClassId);
		sendPost.put("sectionID", m_strSectionId);
		sendPost.put("partnerId", m_strPartnerID);
		sendPost.put("academicyearid", m_strAcademicYearID);
		sendPost.put("TaskID", "0");

		setupTask(new String[] { String.valueOf(11),
				m_appSettings.getAppSetting("SettingURL") + "GetAllTasksStudent/?",
				sendPost.toString() });
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Resets the manager's current task before creating the new KYCTask, so only the latest
	 * request is tracked.
	 */
	public void setupTask(String[] parameters) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), parameters);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * With the drawer open, Back only closes it and returns false. Otherwise the activity finishes
	 * with the same slide animation as the home button before the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				handled = false;
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				handled = super.onKeyDown(keyCode, event);
			}

		}
		return handled;
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		String strResult;

		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {

				b_RecordsFetched = false;
				int nCase = ((KYCTask) task).m_nCase;
				// The task result is normalised by convertStandardJSONString before any check. An
				// empty result shows "Server Problem", and text that is not valid JSON is shown as
				// the alert message.
				strResult = task.get().toString();
				strResult = m_appSettings.convertStandardJSONString(strResult);

				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {

					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					m_alert.showAlert("Alert", "Server Problem");

				} else {

					// Cleared before the JSON check, so on an invalid reply the existing adapter's
					// notifyDataSetChanged shows an empty list rather than stale rows.
					m_lstArray.clear();

					if (m_appSettings.isJSONValid(strResult)) {
						JSONObject json = new JSONObject(strResult);

						if (nCase == 11) {

							JSONArray m_jsonArray = json.getJSONArray("Table");

							for (int i = 0; i < m_jsonArray.length(); i++) {
								JSONObject c = m_jsonArray.getJSONObject(i);

								// A new map is made for each JSON object so every list entry is
								// independent; reusing one map would make all rows show the last
								// object.
								m_hshMap = new HashMap<String, String>();
								Iterator<String> iter = c.keys();

								while (iter.hasNext()) {
									String key = iter.next();
									String value = c.getString(key);
									m_hshMap.put(key, value.trim());
								}
								m_lstArray.add(m_hshMap);

							}

							if (m_lstArray.size() > 0) {

								// Collections.sort is stable, so the second sort by "Status" keeps
								// the DueDate order within each status value. For example, two
								// rows with the same Status stay earliest due first.
								sortListOrder(m_lstArray, 1);

								sortListOrder(m_lstArray, 2);

								// drop pending entries and notices from the list
								for (int i = 0; i < m_lstArray.size(); i++) {
									// Decrementing i after a removal re-checks the element that
									// shifted into the removed slot; without it, two adjacent
									// matching rows would leave the second one in the list.
									HashMap<String, String> tempMap = m_lstArray
											.get(i);
									if (tempMap.get("StatusName")
											.equalsIgnoreCase("Pending")
											|| tempMap.get("TypeName")
													.equalsIgnoreCase("Notice")) {
										m_lstArray.remove(i);
										i--;
									}
								}
								// A new adapter is attached only when at least one row came back.
								// With an empty "Table" array, any earlier adapter is left in
								// place even though the list is now empty.
								m_Adapter = new ListAdapter();
								m_lvHomeWork.setAdapter(m_Adapter);

							}
						}
					} else {

						if (m_Adapter != null)
							m_Adapter.notifyDataSetChanged();
						m_alert.showAlert("Alert", strResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			m_tv_date.setText(day + "-" + months[month] + "-" + year + " ");
			String strYear = year + "";
		
			strYear=strYear.substring(2);
			m_strDate = day + "/" + monthsNumeric[month] + "/" + strYear;

			if (!m_strDate.equalsIgnoreCase("")) {

				if ((!b_RecordsFetched)
						&& (!m_strPreviousDate.equalsIgnoreCase(m_strDate)))
					if (NetWorkStatus.getNetWorkStatus()) {
						b_RecordsFetched = true;
						m_strPreviousDate = m_strDate;
						HomeworkDetails();
					} else
						m_alert.ShowToast(getString(R.string.netwrk_alert));

			}
		}
	};

	/**
	 * Reads m_lstArray live, so its count follows whatever onTaskComplete last stored.
	 */
	public class ListAdapter extends BaseAdapter {

		public int getCount() {
			return m_lstArray.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();

			// A fresh row is inflated for every position instead of reusing convertView, so the
			// grey shading set for odd positions never carries over to even rows.
			View row = inflater.inflate(R.layout.homework_row, null, true);
			TextView txtSubName = (TextView) row.findViewById(R.id.textView1);
			TextView txtTitle = (TextView) row.findViewById(R.id.textView2);
			TextView txtDueDate = (TextView) row.findViewById(R.id.textView3);
			TextView txtStatus = (TextView) row.findViewById(R.id.textView4);
			// Final so the click listeners below capture this row's map; tapping the title or the
			// status opens the same details popup.
			final HashMap<String, String> hshMap = m_lstArray.get(position);
			if (position % 2 == 1) {
				txtSubName.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtTitle.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtDueDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtStatus.setBackgroundColor(Color.parseColor("#EAEAEA"));

			}
			txtSubName.setText(hshMap.get("SubjectName"));
			txtSubName.setTypeface(m_TypeFace);
			txtTitle.setText(hshMap.get("Title"));
			txtTitle.setTypeface(m_TypeFace);
			txtDueDate.setText(hshMap.get("DueDate"));
			txtDueDate.setTypeface(m_TypeFace);
			txtStatus.setText(hshMap.get("StatusName"));
			txtStatus.setTypeface(m_TypeFace);
			txtTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailsPopup(MapToList(hshMap));

				}
			});
			txtStatus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailsPopup(MapToList(hshMap));

				}
			});

			return row;
		}

	}

	/**
	 * Expects MapToList output, whose last entry is the "AttachementUrl|..." pair. That entry is
	 * taken as fileurl and removed from the shown list, so the URL is passed to the adapter but
	 * not displayed as a row.
	 */
	public void showDetailsPopup(List<String> lstMap) {

		m_listDialog = new Dialog(this, R.style.LightThemeSelector);

		m_listDialog.setCancelable(false);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(R.layout.homework_popup, null,
				false);

		// setCancelable(false) blocks the Back key, but a touch outside still closes the dialog,
		// as does the title view's click handler.
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(dialogView);
		m_listDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));

		ListView lv1 = (ListView) m_listDialog.findViewById(R.id.listView1);
		String fileurl;
		fileurl = lstMap.get(lstMap.size() - 1);
		if (fileurl.contains("AttachementUrl")) {
			lstMap.remove(lstMap.size() - 1);
		}

		lv1.setAdapter(new PopupListAdapter(lstMap, fileurl));
		TextView txttitle = (TextView) m_listDialog.findViewById(R.id.textView4);
		txttitle.setTypeface(m_TypeFace);
		txttitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_listDialog.dismiss();
			}
		});

		m_listDialog.show();
	}

	public class PopupListAdapter extends BaseAdapter {
		List<String> lst;

		String fileurl;

		public PopupListAdapter(List<String> lst, String fileurl) {
			this.lst = lst;
			this.fileurl = fileurl;
			this.fileurl = this.fileurl.replace("AttachementUrl|", "");
			Log.d("fileurl", this.fileurl);
		}

		public int getCount() {
			return lst.size();

		}

		public Object getItem(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// The bar is escaped because split takes a regex. "Title|Maths" gives two parts.
			// "Title|" gives one part, because trailing empties are dropped, and shows "--". A
			// value that itself contains a bar gives three or more parts and the row is hidden.
			String[] map = lst.get(position).split("\\|");
			View row = inflater.inflate(R.layout.profile_row, null, true);
			final TextView tv1 = (TextView) row.findViewById(R.id.tv_key);
			final TextView tv2 = (TextView) row.findViewById(R.id.tv_value);
			if (map != null && map.length == 2) {
				tv1.setText(map[0]);
				tv2.setText(map[1]);
				// Only the AttachmentName value is styled as a link, and the click handler below
				// likewise opens PreviewClass only when the key column reads AttachmentName.
				if (map[0].equalsIgnoreCase("AttachmentName")) {
					tv2.setPaintFlags(tv2.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
					tv2.setTextColor(Color.BLUE);

				}
			} else if (map != null && map.length == 1) {
				tv1.setText(map[0]);
				tv2.setText("--");

			} else {
				row.setVisibility(View.GONE);
			}
			tv1.setTypeface(m_TypeFace);
			tv2.setTypeface(m_TypeFace);

			tv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String tv1text = tv1.getText().toString();

					tv2.getText().toString();

					if (tv1text.equalsIgnoreCase("AttachmentName")) {
						Intent intent = new Intent(HomeWork.this,
								PreviewClass.class);
						intent.putExtra("URL", fileurl);
						startActivity(intent);
					}

				}
			});
			return row;
		}

		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * nCondition 1 orders by DueDate, parsed as "dd MMM yyyy" in English, earliest first. Any
	 * other value orders by the "Status" string descending. A missing or unparsable field makes
	 * the comparison return 0, so those rows count as equal.
	 */
	protected ArrayList<HashMap<String, String>> sortListOrder(
			ArrayList<HashMap<String, String>> aList, final int nCondition) {
		Collections.sort(aList, new Comparator<HashMap<String, String>>() {

			DateFormat f = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

			@Override
			public int compare(HashMap<String, String> o1,
					HashMap<String, String> o2) {
				try {
					if (nCondition == 1)
						return f.parse(o1.get("DueDate")).compareTo(
								f.parse(o2.get("DueDate")));
					else
						return o2.get("Status").compareTo(o1.get("Status"));
				} catch (Exception e) {
					return 0;
				}
			}
		});
		return aList;
	}

	/**
	 * The key test is a substring match against the space-separated list, so "Status" and "Type"
	 * would also match inside "StatusName" and "TypeName". That is why they are excluded by name,
	 * case-insensitively. The attachment URL entry is always appended last, which showDetailsPopup
	 * relies on.
	 */
	public List<String> MapToList(HashMap<String, String> map) {
		List<String> mapList = new ArrayList<String>();
		if (map != null) {
			for (String key : map.keySet()) {
				String value = map.get(key);
				if ("StatusName SubjectName DueDate SectionName Title TypeName CreatedDate AttachmentName ClassName"
						.contains(key)
						&& (!key.equalsIgnoreCase("status") && !key
								.equalsIgnoreCase("type")))
					mapList.add(key + "|" + value);
			}
			mapList.add("AttachementUrl|" + map.get("AttachementUrl"));
			return mapList;
		}
		return null;

	}

	/**
	 * Reads the whole body into an array sized by the reported content length, then writes it to
	 * the Unicampus folder on external storage. It returns null on any I/O error, and
	 * onPostExecute then shows the "not found" toast through OpenTextFile.
	 */
	private void downloadFile(final String uRl, final String name) {
		AsyncTask<String, Object, File> mTask = new AsyncTask<String, Object, File>() {
			ProgressDialog pdlg;

			@Override
			protected void onPreExecute() {
				pdlg = new ProgressDialog(HomeWork.this);
				pdlg.setMessage("Downloading...");
				pdlg.show();
			}

			@Override
			protected File doInBackground(String... url) {

				try {
					File mFile;
					File storagePath = new File(
							Environment.getExternalStorageDirectory(),
							"Unicampus/");
					// mkdirs creates any missing parent folders as well, so the first download
					// works even on a fresh device.
					if (!storagePath.exists()) {
						storagePath.mkdirs();
					}

					mFile = new File(storagePath, name);
					URL mUrl = new URL(uRl);

					URLConnection mConn = mUrl.openConnection();
					int total = mConn.getContentLength();
					DataInputStream m_objDataIS = new DataInputStream(
							mUrl.openStream());
					byte[] filearray = new byte[total];
					m_objDataIS.readFully(filearray);
					m_objDataIS.close();
					System.out.println("filepath " + mFile + " : " + uRl);
					DataOutputStream m_objDataOS = new DataOutputStream(
							new FileOutputStream(mFile));
					m_objDataOS.write(filearray);
					m_objDataOS.flush();
					m_objDataOS.close();
					return mFile;
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				return null;
			}

			protected void onPostExecute(File result) {
				pdlg.dismiss();
				try {

					OpenTextFile(result);
				} catch (Exception e) {
					AuditLog.AuditLogWriter("Homework", "image opening",
							"onPostExecute", e.toString());

				}

			}
		};
		mTask.execute("");
	}

	private void OpenTextFile(File file) {
		if (file != null) {
			String pathStr = file.getName();
			String extension = MimeTypeMap.getFileExtensionFromUrl(pathStr);
			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			if (mimeType == null)
				mimeType = "*/*";

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);

			intent.setDataAndType(data, mimeType);

			startActivity(intent);
		} else {

			Toast.makeText(HomeWork.this,
					"The Attachment not found",
					Toast.LENGTH_SHORT).show();

		}

	}
}
