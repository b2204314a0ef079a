/*
 * Shows the user's attendance one month at a time on a calendar, colouring each day by its type
 * and counting present, absent and holiday days in three labels, next to a side drawer menu built
 * from the user's stored modules. onCreate reads the academic-year start and end dates from
 * settings and sets up the calendar fragment and its listener. Each month change is checked
 * against those bounds; if the month is inside them and NetWorkStatus reports a connection,
 * AttendanceDetails starts a background task through AsyncTaskManager. onTaskComplete turns the
 * returned "Table" rows into datesList, fills in the days the server left out with LoadList, and
 * setCustomResourceForDates1 colours the days and counts them. iYear and the zero-based iMonth
 * name the month on screen and are shared by the listener, both LoadList variants and the painter.
 */
package com.zenvotec.unicampus.accordo;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calendar.shared.CalendarListener;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also receives background-task results through ITaskCompleteListener; in this
 * class, day colours are only set from onTaskComplete.
 */
@SuppressLint("SimpleDateFormat")
public class Attendance1 extends FragmentActivity implements
		ITaskCompleteListener {
	private CalendarFragment caldroidFragment;
	private CalendarFragment dialogCaldroidFragment;
	Resources resources;
	String m_strURL;
	/**
	 * Day entries for the month on screen, keyed by two-digit day such as "05"; each inner map
	 * holds keys suffixed with that day, such as "Date05" and "Type05".
	 */
	HashMap<String, HashMap<String, String>> datesList;
	AppSettings m_appSettings;
	private String m_strUserName;
	private DrawerGarment mDrawerGarment;
	/**
	 * Maps a trimmed server date string to its Reason text; it is rebuilt on every task result and
	 * read when a date is tapped.
	 */
	private HashMap<String, String> m_hshHolidaysMap;
	/**
	 * iMonth is zero-based (0 = January); daysInMonth is the length of month iMonth in year iYear.
	 */
	int iMonth, iYear, daysInMonth;
	private HashMap<String, String> hshMap;
	private String m_strAcademicYearID;
	private String m_strPartnerID;
	AlertClass m_alert;
	Calendar myCal = null;
	List<String> m_LstUserModules;
	Date m_FromDate;
	Date m_ToDate;
	Date m_CurrentDate;
	String m_strToDate = "";
	String m_strFromDate = "";
	String m_strCurrentDate = "";
	/**
	 * Day, zero-based month and year of the academic-year start, split out of m_FromDate by
	 * InitializeValues.
	 */
	int nFromYear;
	int nFromMonth;
	int nFromDay;

	/**
	 * Day, zero-based month and year of the academic-year end, split out of m_ToDate by
	 * InitializeValues.
	 */
	int nToYear;
	int nToMonth;
	int nToDay;

	/**
	 * Today's year and zero-based month, set once in onCreate; LoadList uses them to decide which
	 * days have already passed.
	 */
	int nCurrentYear;
	int nCurrentMonth;

	/**
	 * Counts are only added to in setCustomResourceForDates1, and they are reset on each month
	 * change and before each result is painted.
	 */
	int m_nPresentCount = 0;
	int m_nAbscentCount = 0;
	int m_nHolidayCount = 0;
	TextView m_tvPresent, m_tvAbscent, m_tvHoliday;

	
	/**
	 * Short month names, used to build "dd MMM yyyy" strings that convertStringToDate can parse.
	 */
	String[] months1 = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Upper-case month names, used for the month title and for the date strings LoadList stores.
	 */
	String[] months = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY",
			"JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER",
			"DECEMBER" };
	/**
	 * Walks days 1..daysInMonth, finds each day in datesList by its two-digit key, parses its Date
	 * value and sets that day's background from its Type code: H yellow and counted as a holiday,
	 * A brown and counted as absent, P green and counted as present, and any other code the title
	 * text colour without being counted. Days with no entry are left untouched. Callers must reset
	 * the three counters first, because this method only increments them.
	 */
	private void setCustomResourceForDates1() {
		
		 SimpleDateFormat sdf2 = new SimpleDateFormat( "dd MMM yyyy" );
		 
		 Date k = null;
		
		for (int nListCount = 1; nListCount <= daysInMonth; nListCount++) {
			if(caldroidFragment!=null){
			String strDisplay = "";
			// Pads single digits so the key matches datesList, e.g. day 5 becomes "05".
			if (nListCount < 10) {
				strDisplay = "0" + nListCount;
			} else {
				strDisplay = nListCount + "";
			}
			HashMap<String, String> hSMapInner = datesList.get(strDisplay + "");
			if (hSMapInner != null) {
				String strHours = hSMapInner.get("Date" + strDisplay);
				
				try {
					// If parsing fails, k keeps the previous day's Date (null on the first day),
					// so the colour goes to that date.
					k = sdf2.parse(strHours);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The type comparisons ignore case, so "p" and "P" are treated the same.
				if (hSMapInner.get("Type" + strDisplay)
						.equalsIgnoreCase("H")){
					m_nHolidayCount++;
					caldroidFragment.setBackgroundResourceForDate(R.color.lightyellow,
							k);
				}

				else if (hSMapInner.get("Type" + strDisplay)
						.equalsIgnoreCase("A")){
					m_nAbscentCount++;
					caldroidFragment.setBackgroundResourceForDate(R.color.lightbrown,
							k);
				}

				else if (hSMapInner.get("Type" + strDisplay)
						.equalsIgnoreCase("P")){
					m_nPresentCount++;
					caldroidFragment.setBackgroundResourceForDate(R.color.lightgreen,
							k);
				}

				else {
					caldroidFragment.setBackgroundResourceForDate(R.color.titletextcolor,
							k);
				}

			}
		}
		}
	}

	/**
	 * Created in onCreate with this activity as the listener; setupTask resets it before each new
	 * KYCTask.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	Typeface m_TypeFace;
	/**
	 * Last day of the month that LoadList marks as already passed; each LoadList call recomputes
	 * it.
	 */
	int iDay = 1;

	/** Called when the activity is first created. */
	@SuppressLint({ "SimpleDateFormat", "Recycle" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.attendance));
		resources = this.getResources();
		m_hshAllItems = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_tvPresent = (TextView) findViewById(R.id.tv_present);
		m_tvAbscent = (TextView) findViewById(R.id.tv_abscent);
		m_tvHoliday = (TextView) findViewById(R.id.tv_holiday);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		// Builds a request URL for one fixed month from the user, partner and academic-year
		// settings; month changes send their requests through AttendanceDetails.
		m_strURL += "LoadAttendance1/?UserId=" + m_strUserName + "&PartnerID="
				+ m_strPartnerID + "&acdemicId=" + m_strAcademicYearID
				+ "&Month=05&Year=2015";
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");

		// Both bounds are "dd MMM yyyy" strings; one that fails to parse becomes null here, and
		// InitializeValues then leaves its numeric fields at 0.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		// Must come after the two conversions above, because it splits m_FromDate and m_ToDate
		// into numbers.
		InitializeValues();

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

		ListView list = (ListView) findViewById(R.id.list1);
		int nModule = m_appSettings.getModule("MODULE");
		List<String> menuItems = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();
		// Created before getUserModules, which clears this list and fills it.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();

		if (m_LstUserModules != null) {
			// Menu labels and icons are added in pairs so their indexes line up for the adapter.
			// Module 0 lists up to eight modules plus the txt_dash_ma and txt_dash_lg entries,
			// module 6 lists Events and Attendance plus the same two, and any other value lists
			// Events and Fee Management and then only txt_dash_lg.
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					menuItems.add("" + getString(R.string.txt_dash_al));
					icons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					menuItems.add("" + getString(R.string.txt_dash_hw));
					icons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					menuItems.add("" + getString(R.string.txt_dash_fd));
					icons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					menuItems.add("" + getString(R.string.txt_dash_ev));
					icons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					menuItems.add("" + getString(R.string.txt_dash_at));
					icons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					menuItems.add("" + getString(R.string.txt_dash_tt));
					icons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					menuItems.add("" + getString(R.string.txt_dash_ex));
					icons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					menuItems.add("" + getString(R.string.txt_dash_fb));
					icons.add(R.drawable.feedback_ic);
				}

				menuItems.add("" + getString(R.string.txt_dash_ma));
				icons.add(R.drawable.my_account_ic);

				menuItems.add("" + getString(R.string.txt_dash_lg));
				icons.add(R.drawable.logout_ic);
			} else if (nModule == 6) {

				if (m_LstUserModules.contains("Events")) {
					menuItems.add("" + getString(R.string.txt_dash_ev));
					icons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					menuItems.add("" + getString(R.string.txt_dash_sat));
					icons.add(R.drawable.attendance_ic);
				}
				menuItems.add("" + getString(R.string.txt_dash_ma));
				icons.add(R.drawable.my_account_ic);
				menuItems.add("" + getString(R.string.txt_dash_lg));
				icons.add(R.drawable.logout_ic);
			} else {
				if (m_LstUserModules.contains("Events")) {
					menuItems.add("" + getString(R.string.txt_dash_ev));
					icons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					menuItems.add("" + getString(R.string.txt_dash_fm));
					icons.add(R.drawable.fee_ic);
				}
				menuItems.add("" + getString(R.string.txt_dash_lg));
				icons.add(R.drawable.logout_ic);
			}
		}

		ImageAndTextAdapter adapter = new ImageAndTextAdapter(this,
				R.layout.custom_listview, menuItems, icons);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 1, getString(R.string.txt_dash_at)));
		View custom = findViewById(R.id.tabBar);
		View header2 = custom.findViewById(R.id.header);

		ImageView menu = (ImageView) header2.findViewById(R.id.menu);

		TextView tvOptions = (TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tvOptions.setTypeface(m_TypeFace);
		tvTitle.setTypeface(m_TypeFace);
		ImageView img_Home = (ImageView) findViewById(R.id.home);
		img_Home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Attendance1.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		datesList = new HashMap<String, HashMap<String, String>>();
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		caldroidFragment = new CalendarFragment();

		// On recreation the calendar restores the state saved under the same key in
		// onSaveInstanceState; otherwise it opens on the current month, passed 1-based because
		// Calendar.MONTH is zero-based.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}

		// set default year and month

		Date date = Calendar.getInstance().getTime();
		// Today's date is formatted and split to get numbers: "07 03 2016" gives iYear 2016 and
		// the zero-based iMonth 2.
		SimpleDateFormat formatter1 = new SimpleDateFormat("dd MM yyyy");
		String dateString = formatter1.format(date);

		String[] dateArr = dateString.split(" ");
		iYear = Integer.parseInt(dateArr[2]);
		iMonth = Integer.parseInt(dateArr[1]) - 1;

		nCurrentMonth = Integer.parseInt(dateArr[1]) - 1;
		nCurrentYear = Integer.parseInt(dateArr[2]);
		// iDay is 1 here, so this is the first of the month, and daysInMonth is that month's
		// length, e.g. 31 for March.
		myCal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = myCal.getActualMaximum(Calendar.DAY_OF_MONTH);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		// Setup listener
		final CalendarListener listener = new CalendarListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				
					if (m_hshHolidaysMap != null) {
					// The tapped date is formatted as "dd MMM yyyy" in the default locale, so it
					// finds only holidays whose trimmed server Date has exactly that form; only a
					// non-empty Reason is shown.
					String strDate = m_hshHolidaysMap.get(formatter.format(date));
					if (m_hshHolidaysMap.containsKey(formatter.format(date))) {
						if (strDate != null && !strDate.equalsIgnoreCase("")) {
							m_alert.showAlert("", strDate);
							}
						}
					}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				String text = "";
					// month arrives 1-based, so iMonth stores it minus one; the counts and labels
					// are zeroed right away, so the previous month's figures are cleared before
					// the new data is requested.
					iYear = year;
					iMonth = month - 1;
				
					
					m_nPresentCount = 0;
					m_nAbscentCount = 0;
					m_nHolidayCount = 0;
					
					String strPresent = String.format(
							"" + resources.getString(R.string.txt_p), ""
									+ m_nPresentCount);
					m_tvPresent.setText(strPresent);

					String strAbsent = String.format("" + resources.getString(R.string.txt_a), ""
							+ m_nAbscentCount);
					m_tvAbscent.setText(strAbsent);

					String strHoliday = String.format("" + resources.getString(R.string.txt_h), ""
							+ m_nHolidayCount);
					m_tvHoliday.setText(strHoliday);
					
					// Starts from the first of the new month, moved to the start day in the start
					// month and to the end day in the end month, so a month the academic year only
					// partly covers still falls inside the bounds. Example: with start "15 Jun
					// 2015", June 2015 becomes "15 Jun 2015", which equals the start, so it is
					// fetched. May 2015 stays "01 May 2015", which is before the start, so an
					// alert shows and the title reads JUNE 2015.
					m_strCurrentDate = "01 " + months1[iMonth] + " " + year;
					Date fromDate = convertStringToDate(m_strCurrentDate);
					if (fromDate.getMonth() == m_FromDate.getMonth() && fromDate.getYear() == m_FromDate.getYear()) {
						m_strCurrentDate = DayFromDate(m_strFromDate) + " " + months1[iMonth] + " " + year;
						fromDate = convertStringToDate(m_strCurrentDate);
						}
					if (fromDate.getMonth() == m_ToDate.getMonth() && fromDate.getYear() == m_ToDate.getYear()) {
						m_strCurrentDate = DayFromDate(m_strToDate) + " " + months1[iMonth] + " " + year;
						fromDate = convertStringToDate(m_strCurrentDate);
					}
								// Months outside the bounds are not fetched; the title shows the
								// bound's month name with the requested year.
								if (fromDate.compareTo(m_ToDate) > 0) {
									text = months[m_ToDate.getMonth()] + " " + iYear;
									caldroidFragment.refreshMonthTitleTextView(text,
											m_TypeFace);
									m_alert.showAlert("", "Oops! Present Date Out of Academic year");
								} else if (fromDate.compareTo(m_FromDate) < 0) {
									text = months[m_FromDate.getMonth()] + " " + iYear;
									caldroidFragment.refreshMonthTitleTextView(text,
											m_TypeFace);
									m_alert.showAlert("", "Oops! Present Date Out of Academic year");
								} else {
									text = months[iMonth] + " " + iYear;
									caldroidFragment.refreshMonthTitleTextView(text,
											m_TypeFace);
									// The calendar's 1-based month is sent as it is, e.g. "6" for
									// June, with no leading zero.
									if (NetWorkStatus.getNetWorkStatus()) {
										AttendanceDetails(String.valueOf(month),
												String.valueOf(year));
									} else {
										ShowToast(getString(R.string.netwrk_alert));
									}
								}
			}
			

			@Override
			public void onCaldroidViewCreated() {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}
		};

		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
		// Limits the calendar to the academic-year range parsed above.
		caldroidFragment.setMaxDate(m_ToDate);
		caldroidFragment.setMinDate(m_FromDate);
	}

	@Override
	protected void onStop() {
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Reads "<user name>_MODULES" and splits it on colons, trimming each piece, e.g. "Alerts:
	 * Events" gives Alerts and Events. A value with no colon is added whole and untrimmed, and a
	 * missing or empty value leaves the list empty. m_LstUserModules and m_strUserName must be set
	 * first.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null)
			m_LstUserModules.clear();

		String strModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strModules != null && !strModules.equalsIgnoreCase("")) {
			if (strModules.contains(":")) {
				String strcapsList[] = null;

				strcapsList = strModules.trim().split(":");
				if (strcapsList != null && strcapsList.length > 0) {
					for (String strCap : strcapsList) {
						m_LstUserModules.add(strCap.trim());
					}
				}
			} else {
				m_LstUserModules.add(strModules);
			}
		}
	}

	/**
	 * Splits each bound into day, zero-based month and year by formatting it as "dd MM yyyy": 15
	 * Jun 2015 gives 15, 5 and 2015. A null bound leaves its three fields unchanged.
	 */
	public void InitializeValues() {

		if (m_FromDate != null) {
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd MM yyyy");
			String dateString = formatter1.format(m_FromDate);
			String[] dateArr = dateString.split(" ");
			if (dateArr.length > 2) {
				nFromDay = Integer.parseInt(dateArr[0]);
				nFromMonth = Integer.parseInt(dateArr[1]) - 1;
				nFromYear = Integer.parseInt(dateArr[2]);
			}
		}
		if (m_ToDate != null) {
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd MM yyyy");
			String dateString = formatter1.format(m_ToDate);
			String[] dateArr = dateString.split(" ");
			if (dateArr.length > 2) {
				nToDay = Integer.parseInt(dateArr[0]);
				nToMonth = Integer.parseInt(dateArr[1]) - 1;
				nToYear = Integer.parseInt(dateArr[2]);
			}
		}
	}

	/**
	 * Returns the text before the first space, e.g. "15" from "15 Jun 2015", or "0" for null or
	 * empty input; the result is not checked to be a number.
	 */
	public String DayFromDate(String strDate) {
		String strDay = "0";
		if (strDate != null && strDate.length() > 0) {
			String strArray[] = strDate.split(" ");

			strDay = strArray[0].toString();
		}
		return strDay;
	}

	/**
	 * Parses "dd MMM yyyy" with English month names, e.g. "01 Jun 2015". Any failure, null input
	 * included, is printed and returns null instead of throwing.
	 */
	public java.util.Date convertStringToDate(String date) {
		Date convertedDate = null;

		SimpleDateFormat dateFormat = null;

		try {
			dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
			convertedDate = dateFormat.parse(date);
		} catch (Exception pe) {
			System.out.println(pe);
		}
		return convertedDate;
	}

	/**
	 * Queues request case 13 for one month to the base URL followed by LoadAttendance/?. The
	 * parameters reach KYCTask as the HashMap's toString text, {key=value, ...}, with no set key
	 * order, and the reply arrives in onTaskComplete.
	 */
	public void AttendanceDetails(String strMonth, String strYear) {
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("UserId", m_strUserName);
		hshMap.put("PartnerID", m_strPartnerID);
		hshMap.put("acdemicId", m_strAcademicYearID);
		hshMap.put("Month", strMonth);
		hshMap.put("Year", strYear);

		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "LoadAttendance/?";
		setupTask(new String[] { "13", strURL, hshMap.toString() });
	}

	/**
	 * Resets the manager, then builds a KYCTask from the resources and the case, URL and parameter
	 * array and hands it to the manager.
	 */
	public void setupTask(String[] strData) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strData);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back first closes an open drawer and returns false; with the drawer closed it finishes
		// with a slide animation. Other keys return false without reaching the superclass.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return false;
			} else {
				this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				return super.onKeyDown(KeyCode, event);
			}
		}
		return false;
	}

	/**
	 * Fills in the days the reply left out. iDay is the last day already passed: every day of an
	 * earlier month or year, today's day in the current month, and 0 for a later month or year.
	 * Days up to iDay get Type P and later days get L. Example: on the 10th, viewing this 30-day
	 * month with a row only for day 05, days 01-04 and 06-10 become P (counted present) and 11-30
	 * become L.
	 */
	public void LoadList() {
		
		Calendar cd = Calendar.getInstance();
		iDay = 1;
		daysInMonth = new GregorianCalendar(iYear, iMonth, iDay)
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		
		if (iYear == nCurrentYear) {
			if (iMonth < nCurrentMonth) {
				iDay = daysInMonth;
			} else if (iMonth == nCurrentMonth) {
				iDay = cd.get(Calendar.DAY_OF_MONTH);
			} else if (iMonth > nCurrentMonth) {
				iDay = 0;
			}
		} else if (iYear < nCurrentYear) {
			iDay = daysInMonth;
		}else{
			iDay = 0;
		}

		for (int nDateValue = 1; nDateValue <= daysInMonth; nDateValue++) {
			String strDisplay = "";
			if (nDateValue < 10) {
				strDisplay = "0" + nDateValue;
			} else {
				strDisplay = nDateValue + "";
			}

			HashMap<String, String> hshMap = new HashMap<String, String>();
			String strDateDisplay = strDisplay + " " + months[iMonth] + " "
					+ iYear;
			hshMap.put("Date" + strDisplay, "" + strDateDisplay);

			if (nDateValue <= iDay)
				hshMap.put("Type" + strDisplay, "P");
			else
				hshMap.put("Type" + strDisplay, "L");
			// Existing keys are kept, so rows from the server win over fill-ins.
			if (!datesList.containsKey(strDisplay)) {
				datesList.put(strDisplay, hshMap);
			}
		}
	}
	
	/**
	 * Like LoadList() but for a month the academic year only partly covers: with nFDay set it adds
	 * days from nFDay onward, with nTDay set it adds days up to nTDay, and -1 turns a bound off.
	 * Here iDay checks the zero-based month first and looks at the year only for later months.
	 * Example: LoadList(15, -1) on a 30-day start month adds days 15-30 where missing and leaves
	 * 01-14 unpainted.
	 */
	public void LoadList(int nFDay, int nTDay) {

		int nDateValue = 1;
		iDay = 1;
		Calendar cd = Calendar.getInstance();
		daysInMonth = new GregorianCalendar(iYear, iMonth, iDay)
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (iMonth < nCurrentMonth) {
			iDay = daysInMonth;
		} else if (iMonth == nCurrentMonth) {
			iDay = cd.get(Calendar.DAY_OF_MONTH);
		} else if (iMonth > nCurrentMonth ) {
			if(iYear < nCurrentYear)
				iDay = daysInMonth;
			else
				iDay = 0;
		}

		for (; nDateValue <= daysInMonth; nDateValue++) {
			String strDisplay = "";
			if (nDateValue < 10) {
				strDisplay = "0" + nDateValue;
			} else {
				strDisplay = nDateValue + "";
			}

			HashMap<String, String> hshMap = new HashMap<String, String>();
			String strDateDisplay = strDisplay + " " + months[iMonth] + " " + iYear;
			hshMap.put("Date" + strDisplay, "" + strDateDisplay);

			if (nDateValue <= iDay)
				hshMap.put("Type" + strDisplay, "P");
			else
				hshMap.put("Type" + strDisplay, "L");
			
			if (!datesList.containsKey(strDisplay)) {
				if (nFDay != -1 && nDateValue >= nFDay) {
					datesList.put(strDisplay, hshMap);
				} else if (nTDay != -1 && nDateValue <= nTDay) {
					datesList.put(strDisplay, hshMap);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState,
					"DIALOG_CALDROID_SAVED_STATE");
		}
	}

	/**
	 * Per-month cache of datesList keyed only by the zero-based month index, so the same month in
	 * different years shares one key; a month is stored on its first reply and is not replaced
	 * later.
	 */
	HashMap<String, HashMap<String, HashMap<String, String>>> m_hshAllItems;

	/**
	 * Handles a finished KYCTask: a cancelled task only shows a toast. Otherwise the result goes
	 * through convertStandardJSONString. Valid JSON for case 13 rebuilds the month; invalid JSON
	 * shows the current counts and the raw text as an alert; an empty result shows Server Problem;
	 * and any exception is printed and ignored.
	 */
	@Override
	public void onTaskComplete(
			TaskBase<? extends Object, ? extends Object> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				JSONArray jPayslips;
				JSONObject jObj, Jobject;
				
				int nCase = ((KYCTask) task).m_nCase;
				// The holiday map is replaced on every result, so reasons from an earlier month
				// are dropped.
				m_hshHolidaysMap = new HashMap<String, String>();
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());
				if (!strResult.equalsIgnoreCase(null)
						&& !strResult.equalsIgnoreCase("")) {
					if (m_appSettings.isJSONValid(strResult)) {
						jObj = new JSONObject(strResult);
						switch (nCase) {
						case 13:

							m_nPresentCount = 0;
							m_nAbscentCount = 0;
							m_nHolidayCount = 0;

							jPayslips = jObj.getJSONArray("Table");

							String strKey = "";

							// Day entries are cleared so that only this reply's rows and
							// LoadList's fill-ins remain.
							if (!datesList.isEmpty()) {
								datesList.clear();
							}
							for (int i = 0; i < jPayslips.length(); i++) {
								Jobject = jPayslips.getJSONObject(i);

								hshMap = new HashMap<String, String>();
								// Each column is stored as its name plus the row's two-digit day,
								// taken from the first two characters of Date; columns visited
								// before Date get no suffix, because strKey starts empty for each
								// row. Example: Date "05 Jan 2015" and Type "A" give Date05 and
								// Type05 under key "05".
								Iterator<?> jObjectKeys = Jobject.keys();
								strKey = "";
								while (jObjectKeys.hasNext()) {
									String sKey = (String) jObjectKeys.next();
									String sValue = Jobject.getString(sKey);
									
									if (sKey.equalsIgnoreCase("Date")
											&& sValue != null
											&& !sValue.equalsIgnoreCase("")) {
										strKey = sValue.substring(0, 2);
									}

									hshMap.put(sKey + strKey, sValue);
								}

								
								// Keyed by the trimmed Date so that onSelectDate's formatted date
								// can find it. getString throws if Date or Reason is missing,
								// which ends processing in the catch below before the labels are
								// updated.
								m_hshHolidaysMap.put(Jobject.getString("Date").trim(),
										Jobject.getString("Reason"));

								datesList.put("" + strKey, hshMap);
							}
							// Picks the fill-in rule: the start month fills from the start day, a
							// month matching the end month number in the current year fills up to
							// the end day, and any other month fills all days.
							if(iMonth == nFromMonth && iYear == nFromYear){
								LoadList(nFromDay ,-1);
							}else if(iMonth == nToMonth && iYear == nCurrentYear){
									LoadList(-1 , nToDay);
							}else{
								LoadList();
							}
							
							// Runs after the fill-in and after the counters were reset above,
							// because it only adds to them.
							setCustomResourceForDates1();
							if (m_hshAllItems != null) {
								if (!m_hshAllItems.containsKey(iMonth + "")) {
									m_hshAllItems.put(iMonth + "", datesList);
								}

							}
							
							// Each label's string resource is formatted with its count passed as a
							// string.
							String strPresent = String.format(resources.getString(R.string.txt_p),
									m_nPresentCount + "");
							m_tvPresent.setText(strPresent);

							String strAbsent = String.format(resources.getString(R.string.txt_a),
									m_nAbscentCount + "");
							m_tvAbscent.setText(strAbsent);

							String strHoliday = String.format(resources.getString(R.string.txt_h),
									m_nHolidayCount + "");
							m_tvHoliday.setText(strHoliday);

							// Redraws the calendar so the new background colours appear.
							caldroidFragment.refreshView();
							break;

						}
					} else {
						// Reply is not valid JSON: the labels show whatever counts are current,
						// and the raw reply is shown in an alert.
						String strPresent = String.format(
								resources.getString(R.string.txt_p), ""
										+ m_nPresentCount);

						m_tvPresent.setText(strPresent);

						String strAbsent = String.format(resources.getString(R.string.txt_a),
								m_nAbscentCount + "");
						m_tvAbscent.setText(strAbsent);

						String strHoliday = String.format(resources.getString(R.string.txt_h),
								m_nHolidayCount + "");
						m_tvHoliday.setText(strHoliday);
						m_alert.showAlert("Alert", "" + strResult);
					}

				} else {
					m_alert.showAlert("Alert", "Server Problem");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void ShowToast(String strText) {
		Toast.makeText(this, strText, Toast.LENGTH_SHORT).show();
	}

}
