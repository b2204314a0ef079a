/*
 * Runs the home screen of the app: it shows a grid of feature tiles and a slide-out menu list
 * whose entries depend on the user's role, and opens the matching activity when a tile is tapped.
 * onCreate reads the user, partner and academic-year settings. With a network connection it starts
 * a chain of background requests; each is built by setupTask and its reply is handled in
 * onTaskComplete according to its case number: 5 (device id, students only), then 3 (profile),
 * then 4 and 6 (business rules). The profile reply stores the allowed modules, sibling or child
 * accounts and the server's app version, then CheckUpdateVersion either asks for an upgrade or
 * calls initialize to build the tiles. Without a connection initialize runs at once from the
 * modules saved earlier.
 */
package com.zenvotec.unicampus.accordo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.accord.fee.FeeModule;
import com.zenvotec.unicampus.accordattendance.AttendanceModule;
import com.zenvotec.unicampus.accordattendance.AttendanceModulebatchregular;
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
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that AsyncTaskManager can hand each finished KYCTask back to
 * onTaskComplete on this activity.
 */
public class Dashboard extends Activity implements ITaskCompleteListener {

	/**
	 * Result code a child activity can return; onActivityResult closes the dashboard when it sees
	 * this value.
	 */
	public static final int LOGOUT = 1000;
	/**
	 * Module names the user may access, parsed from the "<username>_MODULES" setting by
	 * getUserModules. Created empty in onCreate before any request starts, so getUserModules can
	 * always add to it.
	 */
	List<String> m_LstUserModules;
	TextView m_tv_Hi;
	GridView m_gridView;
	DrawerGarment mDrawerGarment;
	/**
	 * Labels of the grid tiles. m_strIcons holds their icons at the same positions; GridAdapter
	 * reads both by index, so every add to one needs a matching add to the other.
	 */
	List<String> m_strModules;
	List<Integer> m_strIcons;
	Typeface m_TypeFace;

	/**
	 * Localized button and prompt texts read once in onCreate. exitAlert decides what a button
	 * does by comparing its label with m_strResYes or m_strResNo.
	 */
	String m_strResYes = "", m_strResNo = "", m_strResOk = "",
			m_strResExit = "";
	String m_strUserName = "";
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	HashMap<String, String> m_hshMap = null;
	/**
	 * Display names of sibling or child accounts from the profile reply (Table2 or Table3), passed
	 * to SwitchingActivity. Stays null until a profile reply contains one of those tables.
	 */
	List<String> m_lstUsernames;
	/**
	 * Maps each display name in m_lstUsernames to that account's user id. A repeated name keeps
	 * only the last id.
	 */
	HashMap<String, String> m_child_map;

	/**
	 * The task most recently started by setupTask.
	 */
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;

	AppSettings m_appSettings;
	AlertClass m_alert;

	/**
	 * Role code read from the "MODULE" setting; it decides which tiles are built and where a tap
	 * leads.
	 */
	int nModule = 0;
	/**
	 * Server-reported app version from the profile reply. It stays 0 when the reply has no
	 * VersionNo, so CheckUpdateVersion then finds no newer version.
	 */
	float nAppVersion;
	String m_strIsForceUpdate = "";
	/**
	 * Held in a field so the button listeners inside UpdateAlert can dismiss it.
	 */
	Dialog m_UpdateDialog;

	/**
	 * Month and year taken from the current date in onCreate.
	 */
	int nMonth = 0, nYear = 0;

	/**
	 * Sets up the header, role greeting and task manager, then either starts the request chain or
	 * builds the screen straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashboard);

		// Loaded once and reused for the header, every grid tile and the dialogs.
		m_TypeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);

		m_appSettings = new AppSettings(this);
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		// Header

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_home));
		tv_title.setTypeface(m_TypeFace);
		m_tv_Hi = (TextView) findViewById(R.id.tv_hi);
		m_tv_Hi.setTypeface(m_TypeFace);
		m_tv_Hi.setTextColor(Color.parseColor("#FFFFFFFF"));

		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);

		// 0 = student, 6 = teacher, 11 = super admin, anything else = admin
		nModule = m_appSettings.getModule("MODULE");
		// Placeholder greeting based on the role; for a student the profile reply later replaces
		// it with the user's own name.
		String strName = "";
		if (nModule == 0)
			strName = String.format(getString(R.string.txt_dash), "Student");
		else if (nModule == 6)
			strName = String.format(getString(R.string.txt_dash), "Teacher");
		else if (nModule == 11)
			strName = String
					.format(getString(R.string.txt_dash), "Super Admin");
		else
			strName = String.format(getString(R.string.txt_dash), "Admin");

		m_tv_Hi.setText(strName);

		// Body

		m_strModules = new ArrayList<String>();
		m_strIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();

		Calendar currentDateTime = Calendar.getInstance();
		Date currentDate = currentDateTime.getTime();
		// The date is formatted as day, month and year separated by spaces, then split. A
		// formatted "dd MM yyyy" string gives three parts: index 1, such as "03", is parsed to
		// month 3, and index 2 to the four-digit year.
		DateFormat df = new SimpleDateFormat("dd MM yyyy");
		String currentDateString = df.format(currentDate);
		String[] strPeriod = currentDateString.split(" ");
		nMonth = Integer.parseInt(strPeriod[1]);
		nYear = Integer.parseInt(strPeriod[2]);

		// Asynch
		mAsyncTaskManager = new AsyncTaskManager(Dashboard.this, this);
		// Reattaches a task kept through onRetainNonConfigurationInstance, so a configuration
		// change such as rotation does not lose a request that is still running.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// Students first register the push device id (case 5), and its reply then triggers the
		// profile request. Other roles ask for the profile directly. With no connection,
		// initialize builds the screen from the settings saved earlier.
		if (NetWorkStatus.getNetWorkStatus()) {
			if (nModule == 0)
				AddAppDeviceId();
			else
				GetProfileData();
		} else
			initialize();

	}

	/**
	 * Fills the grid lists (m_strModules, m_strIcons) and the drawer lists (strModules,
	 * intModules) for the current role, then wires the grid, drawer list, menu button and home
	 * button. The grid uses large icons and the drawer uses small ones. Some entries appear in
	 * only one of the two: Logout is drawer-only, while Transport, Childrens and Switch are
	 * grid-only. It appends to the grid fields, which onCreate creates empty.
	 */
	@SuppressLint("InflateParams")
	public void initialize() {

		// Reloads the allowed module names, so modules just saved from a profile reply are used.
		getUserModules();
		// Parallel label and icon lists for the drawer; ImageAndTextAdapter pairs them by
		// position.
		List<String> strModules = new ArrayList<String>();
		List<Integer> intModules = new ArrayList<Integer>();
		if (m_LstUserModules != null) {
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					m_strModules.add(getString(R.string.txt_dash_al));
					m_strIcons.add(R.drawable.alerts_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_al));
					intModules.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					m_strModules.add(getString(R.string.txt_dash_hw));
					m_strIcons.add(R.drawable.home_work_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_hw));
					intModules.add(R.drawable.home_work_ic);
				}

				if (m_LstUserModules.contains("Fee Details")) {
					m_strModules.add(getString(R.string.txt_dash_fd));
					m_strIcons.add(R.drawable.fee_details_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_fd));
					intModules.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					m_strModules.add(getString(R.string.txt_dash_ev));
					m_strIcons.add(R.drawable.events_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_ev));
					intModules.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					m_strModules.add(getString(R.string.txt_dash_at));
					m_strIcons.add(R.drawable.attendance_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_at));
					intModules.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					m_strModules.add(getString(R.string.txt_dash_tt));
					m_strIcons.add(R.drawable.time_table_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_tt));
					intModules.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					m_strModules.add(getString(R.string.txt_dash_ex));
					m_strIcons.add(R.drawable.examinations_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_ex));
					intModules.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					m_strModules.add(getString(R.string.txt_dash_fb));
					m_strIcons.add(R.drawable.feed_back_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_fb));
					intModules.add(R.drawable.feedback_ic);
				}

				// For students, Online Classes and My Account are always added, whatever the
				// access list says.
				m_strModules.add(getString(R.string.txt_online_class));
				m_strIcons.add(R.drawable.online_classes_home_ic_latest1);
				strModules.add(getString(R.string.txt_online_class));
				intModules.add(R.drawable.online_class_ic);

				m_strModules.add(getString(R.string.txt_dash_ma));
				m_strIcons.add(R.drawable.my_account_home_ic_latest1);
				strModules.add(getString(R.string.txt_dash_ma));
				intModules.add(R.drawable.my_account_ic);

				// Students with HAS_SIBLINGS set get a grid-only tile. Its literal label
				// "Childrens" is matched in the click listener to open SwitchingActivity.
				String triger_value_children = m_appSettings.getAppSetting("HAS_SIBLINGS");
				if (triger_value_children.equalsIgnoreCase("TRUE")) {
					m_strModules.add("Childrens");
					m_strIcons.add(R.drawable.group);
				}

				// HAS_CHILDREN is set to "TRUE" when a profile reply carries a Table3 list.
				String triger_value = m_appSettings.getAppSetting("HAS_CHILDREN");
				if (triger_value.equalsIgnoreCase("TRUE")) {
					m_strModules.add("Switch");
					m_strIcons.add(R.drawable.group);
				}

				// Logout exists only in the drawer; ClickItemListener handles that entry.
				strModules.add(getString(R.string.txt_dash_lg));
				intModules.add(R.drawable.logout_ic);
			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					m_strModules.add(getString(R.string.txt_dash_ev));
					m_strIcons.add(R.drawable.events_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_ev));
					intModules.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Attendance")) {
					m_strModules.add(getString(R.string.txt_dash_sat));
					m_strIcons.add(R.drawable.attendance_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_sat));
					intModules.add(R.drawable.attendance_ic);
				}

				// Teachers always get Home Work and Online Classes; only Events and Attendance
				// depend on the access list.
				m_strModules.add(getString(R.string.txt_dash_hw));
				m_strIcons.add(R.drawable.home_work_home_ic_latest1);
				strModules.add(getString(R.string.txt_dash_hw));
				intModules.add(R.drawable.home_work_ic);

				m_strModules.add(getString(R.string.txt_online_class));
				m_strIcons.add(R.drawable.online_classes_home_ic_latest1);
				strModules.add(getString(R.string.txt_online_class));
				intModules.add(R.drawable.online_class_ic);

				// Photo upload is a grid tile for teachers, but the drawer gets My Account in its
				// place.
				m_strModules.add(getString(R.string.txt_upload_photo));
				m_strIcons.add(R.drawable.my_account_home_ic_latest1);

				String value = m_appSettings.getAppSetting("HAS_CHILDREN");
				if (value.equalsIgnoreCase("TRUE")) {
					m_strModules.add("Switch");
					m_strIcons.add(R.drawable.group);
				}
				strModules.add(getString(R.string.txt_dash_ma));
				intModules.add(R.drawable.my_account_ic);

				strModules.add(getString(R.string.txt_dash_lg));
				intModules.add(R.drawable.logout_ic);

			} else if (nModule == 11) {

				// Super admins get a fixed set of entries; the access list is not consulted in
				// this branch.
				m_strModules.add(getString(R.string.analytics));
				m_strIcons.add(R.drawable.analytics_171x171);
				strModules.add(getString(R.string.analytics));
				intModules.add(R.drawable.analytics);

				m_strModules.add(getString(R.string.txt_dash_ev));
				m_strIcons.add(R.drawable.events_home_ic_latest1);
				strModules.add(getString(R.string.txt_dash_ev));
				intModules.add(R.drawable.events_ic);

				m_strModules.add(getString(R.string.txt_dash_ma));
				m_strIcons.add(R.drawable.my_account_home_ic_latest1);
				strModules.add(getString(R.string.txt_dash_ma));
				intModules.add(R.drawable.my_account_ic);

				// My Institute is offered only when "ismainbranch" is exactly "0"; a missing
				// setting leaves it out.
				String value = m_appSettings.getAppSetting("ismainbranch");
				if (value != null && value.equalsIgnoreCase("0")) {
					m_strModules.add(getString(R.string.myinstitute));
					m_strIcons.add(R.drawable.my_institute_171x171);

					strModules.add(getString(R.string.myinstitute));
					intModules.add(R.drawable.my_institute_32x32);
				}

				m_strModules.add(getString(R.string.txt_dash_fm));
				m_strIcons.add(R.drawable.fee_details_home_ic_latest1);
				strModules.add(getString(R.string.txt_dash_fm));
				intModules.add(R.drawable.fee_ic);

				strModules.add(getString(R.string.txt_dash_lg));
				intModules.add(R.drawable.logout_ic);
			} else {

				// Every role other than student, teacher and super admin takes this branch. Events
				// and Fee Management depend on the access list; the remaining entries are always
				// added.
				if (m_LstUserModules.contains("Events")) {
					m_strModules.add(getString(R.string.txt_dash_ev));
					m_strIcons.add(R.drawable.events_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_ev));
					intModules.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Fee Management")) {
					m_strModules.add(getString(R.string.txt_dash_fm));
					m_strIcons.add(R.drawable.fee_details_home_ic_latest1);
					strModules.add(getString(R.string.txt_dash_fm));
					intModules.add(R.drawable.fee_ic);
				}

				m_strModules.add(getString(R.string.communication));
				m_strIcons.add(R.drawable.comunication_171x171);
				strModules.add(getString(R.string.communication));
				intModules.add(R.drawable.comunication_32x32);

				m_strModules.add(getString(R.string.analytics));
				m_strIcons.add(R.drawable.analytics_171x171);
				strModules.add(getString(R.string.analytics));
				intModules.add(R.drawable.analytics);

				m_strModules.add(getString(R.string.txt_upload_photo));
				m_strIcons.add(R.drawable.my_account_home_ic_latest1);
				strModules.add(getString(R.string.txt_upload_photo));
				intModules.add(R.drawable.my_account_ic);

				m_strModules.add(getString(R.string.txt_dash_ma));
				m_strIcons.add(R.drawable.my_account_home_ic_latest1);
				strModules.add(getString(R.string.txt_dash_ma));
				intModules.add(R.drawable.my_account_ic);

				strModules.add(getString(R.string.txt_dash_lg));
				intModules.add(R.drawable.logout_ic);

			}
			// Transport is added to the grid for every role except teacher, and it is always
			// placed last.
			if (nModule != 6) {
				m_strModules.add(getString(R.string.transport));
				m_strIcons.add(R.drawable.transport_32x32);
			}

		}
		// The adapter reads m_strIcons and m_strModules when it draws, so both lists must be
		// complete before this point.
		GridAdapter adapter = new GridAdapter(nModule);
		m_gridView = (GridView) findViewById(R.id.gridView1);
		m_gridView.setAdapter(adapter);
		// Students keep the column count from the layout; all other roles use two columns.
		if (nModule != 0)
			m_gridView.setNumColumns(2);

		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// GridAdapter tags each tile view with its label. The target activity is chosen by
				// comparing that tag, ignoring case, with the localized strings or the literal
				// "Childrens" and "Switch".
				String strItem = (String) view.getTag();
				Intent intent = null;
				if (nModule == 0) {
					if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_al)))
						intent = new Intent(Dashboard.this, Messages.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_hw)))
						intent = new Intent(Dashboard.this, HomeWork.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_fd)))
						intent = new Intent(Dashboard.this, FeeDetails.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ev)))
						intent = new Intent(Dashboard.this, Events.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_at)))
						intent = new Intent(Dashboard.this, Attendance1.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_tt)))
						intent = new Intent(Dashboard.this, TimeTable.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ex))) {
						// CBSE schools open CCESchedule for examinations; any other board type
						// opens Schedule.
						String boardtype = m_appSettings.getAppSetting("BOARD_TYPE");
						if (boardtype.equalsIgnoreCase("CBSE"))
							intent = new Intent(Dashboard.this, CCESchedule.class);
						else
							intent = new Intent(Dashboard.this, Schedule.class);

					} else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_fb)))
						intent = new Intent(Dashboard.this, Feedback.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ma)))
						intent = new Intent(Dashboard.this, Profile.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.transport))) {
						intent = new Intent(Dashboard.this, TrackingActivity.class);

					} else if (strItem.equalsIgnoreCase("Childrens")) {
						intent = new Intent(Dashboard.this, SwitchingActivity.class);
						// m_lstUsernames and m_child_map carry the accounts collected from the
						// profile reply. The extra flag tells SwitchingActivity which screen
						// opened it: "is_from_studdent", "is_teachar_student" or
						// "is_from_teacher".
						intent.putStringArrayListExtra("userlist", (ArrayList<String>) m_lstUsernames);
						intent.putExtra("usermap", m_child_map);
						intent.putExtra("is_from_studdent", "true");
					}  else if (strItem.equalsIgnoreCase("Switch")) {
						intent = new Intent(Dashboard.this, SwitchingActivity.class);
						intent.putStringArrayListExtra("userlist", (ArrayList<String>) m_lstUsernames);
						intent.putExtra("usermap", m_child_map);
						intent.putExtra("is_teachar_student", "true");
					}  else if (strItem.equalsIgnoreCase(getString(R.string.txt_online_class)))
						intent = new Intent(Dashboard.this, OnlineClasses.class);
				} else if (nModule == 6) {
					// A value of "true" (any case), stored by the business-rule replies, sends
					// attendance to the batch-wise screen. Any other value opens the regular
					// attendance module.
					String strHourly = m_appSettings
							.getAppSetting("HOURLY_ATTENADANCE");
					if(strItem.equalsIgnoreCase(getString(R.string.txt_dash_ev)))
						intent = new Intent(Dashboard.this, Events.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_sat)))
					{
						if(strHourly.equalsIgnoreCase("true"))
							intent = new Intent(Dashboard.this, AttendanceModulebatchregular.class);
						else
							intent = new Intent(Dashboard.this, AttendanceModule.class);
					}	
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ma)))
						intent = new Intent(Dashboard.this, Profile.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_hw)))
						intent = new Intent(Dashboard.this, StaffHomework.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_upload_photo)))
						intent = new Intent(Dashboard.this, StudentPhotoUploading.class); 
					else if (strItem.equalsIgnoreCase("Switch")) {
						intent = new Intent(Dashboard.this, SwitchingActivity.class);
						intent.putStringArrayListExtra("userlist", (ArrayList<String>) m_lstUsernames);
						intent.putExtra("usermap", m_child_map);
						intent.putExtra("is_from_teacher", "true");
					}  else if (strItem.equalsIgnoreCase(getString(R.string.txt_online_class)))
						intent = new Intent(Dashboard.this, OnlineClasses.class);
				} else if (nModule == 11) {
					if (strItem.equalsIgnoreCase(getString(R.string.analytics)))
						intent = new Intent(Dashboard.this, Analytics.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ev)))
						intent = new Intent(Dashboard.this, Events.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ma)))
						intent = new Intent(Dashboard.this, Profile.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.myinstitute)))
						intent = new Intent(Dashboard.this, MyInstitute.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_fm)))
						intent = new Intent(Dashboard.this, FeeModule.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.transport))) {
						intent = new Intent(Dashboard.this, TrackingActivity.class);
					}
				} else {

					if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ev)))
						intent = new Intent(Dashboard.this, Events.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_fm)))
						intent = new Intent(Dashboard.this, FeeModule.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_dash_ma)))
						intent = new Intent(Dashboard.this, Profile.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.communication)))
						intent = new Intent(Dashboard.this, Communication.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.analytics)))
						intent = new Intent(Dashboard.this, Analytics.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.transport)))
						intent = new Intent(Dashboard.this, TrackingActivity.class);
					else if (strItem.equalsIgnoreCase(getString(R.string.txt_upload_photo)))
						intent = new Intent(Dashboard.this, StudentPhotoUploading.class);
				}

				// A label with no matching branch leaves intent null, so the tap does nothing.
				if (intent != null) {
					intent.putExtra("MODULE", nModule);
					// Every launched screen receives the role under "MODULE". If it ends with the
					// LOGOUT result, onActivityResult closes this activity.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		// Slide-out menu built from the menuslide layout; the menu button opens it, and the home
		// button and Back close it.
		mDrawerGarment = new DrawerGarment(this,
				(int) R.layout.menuslide);

		ListView lstView = (ListView) findViewById(R.id.list1);
		ImageAndTextAdapter adapter1 = new ImageAndTextAdapter(this,
				R.layout.custom_listview, strModules, intModules);
		lstView.setAdapter(adapter1);

		// Drawer item taps, including Logout, are handled by ClickItemListener, which is given the
		// drawer so it can close it.
		lstView.setOnItemClickListener(new ClickItemListener(Dashboard.this,
				true, mDrawerGarment, 100, "Dashboard"));

		View tabBar = findViewById(R.id.tabBar);
		ViewGroup rl = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView imageLeft = (ImageView) rl.findViewById(R.id.menu);
		TextView tv_options = (TextView) findViewById(R.id.options);

		tv_options.setTypeface(m_TypeFace);

		ImageView img = (ImageView) findViewById(R.id.home);
		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The home icon only closes the drawer when it is open; otherwise it does nothing.
				if (mDrawerGarment.isDrawerOpened())
					mDrawerGarment.closeDrawer();
				
			}
		});

		imageLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

	}

	/**
	 * Closes the drawer so it is not still open when the user comes back to the dashboard.
	 */
	protected void onStop() {
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			mDrawerGarment.closeDrawer();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns LOGOUT closes the dashboard with the reverse slide
		// animation.
		if (resultCode == LOGOUT) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds m_LstUserModules from the colon-separated setting. For example, "Alerts: Home Work"
	 * gives ["Alerts", "Home Work"]. A value without a colon is added whole and untrimmed. A null
	 * or empty value leaves the list empty, so only the always-present tiles appear.
	 */
	public void getUserModules() {

		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		String value = m_appSettings.getAppSetting(m_strUserName + "_MODULES");

		if (value != null && !value.equalsIgnoreCase("")) {
			if (value.contains(":")) {
				String[] strValue = value.trim().split((":"));

				if (strValue != null && strValue.length > 0) {
					for (String strmodule : strValue) {
						m_LstUserModules.add(strmodule.trim());
					}
				}
			} else
				m_LstUserModules.add(value);
		}

	}

	// 3
	public void GetProfileData() {
		// Request case 3. The server parameter names differ in spelling and case from those of the
		// other requests, and must be kept as they are.
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("UserId", m_strUserName);
		hshMap.put("partnerId", m_strPartnerID);
		hshMap.put("acdemicId", m_strAcademicYearID);
		// Every request is described the same way: a case number as a string, the endpoint URL
		// built from the "SettingURL" setting, and the parameter map as text. onTaskComplete uses
		// the case number to choose how to handle the reply.
		String[] params = new String[] {
				"3",
				m_appSettings.getAppSetting("SettingURL") + "GetUserProfile/?",
				hshMap.toString() };
		setupTask(params);
	}

	// 5
	private void AddAppDeviceId() {

		// The push registration id is read from the "RegisterGCM" preferences; an empty id is sent
		// if none has been stored.
		SharedPreferences gcmPreferences = getSharedPreferences("RegisterGCM",
				Context.MODE_PRIVATE);
		String strDeviceId = gcmPreferences.getString("REG_ID", "");

		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("UserId", m_strUserName);
		hshMap.put("PartnerID", m_strPartnerID);
		hshMap.put("AcademicYearId", m_strAcademicYearID);
		hshMap.put("DeviceId", strDeviceId);
		String[] params = new String[] {
				"5",
				m_appSettings.getAppSetting("SettingURL") + "AddAppDeviceId/?",
				hshMap.toString() };
		setupTask(params);
	}

	//4
	public void GetBusinessRules() {
		// Request case 4. Its reply stores the partner's rule values and then starts case 6.
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("PartnerID", m_strPartnerID);
		String[] params = new String[] {
				"4",
				m_appSettings.getAppSetting("SettingURL") + "GetBusinessRules/?",
				hshMap.toString() };
		setupTask(params);
	}

	//6
	public void GetIECONBusinessRules() {
		// Request case 6, for a second set of rule values. A rule name returned by both case 4 and
		// case 6 keeps the value from case 6, because that reply is handled last.
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("PartnerID", m_strPartnerID);
		String[] params = new String[] {
				"6",
				m_appSettings.getAppSetting("SettingURL") + "GetIECONBusinessRules/?",
				hshMap.toString() };
		setupTask(params);
	}


	/**
	 * Hands the running task to the next instance of the activity after a configuration change;
	 * onCreate picks it up again with handleRetainedTask.
	 */
	public Object onRetainNonConfigurationInstance() {
		return (mAsyncTaskManager.retainTask());
	}

	/**
	 * Clears any previous task from the manager before starting the new one; the manager then
	 * reports completion through onTaskComplete.
	 */
	public void setupTask(String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Back first closes an open drawer. If the drawer is closed, Back shows the exit dialog and
	 * returns true, so the system does not go back on its own.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return false;
			} else {
				ExitAlert(m_strResExit, 1);
				return true;
			}
		}
		// Keys other than Back return false without calling the superclass.
		return false;
	}

	/**
	 * Rebuilds the settings helper on restart if it has been released.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (m_appSettings == null)
			m_appSettings = new AppSettings(this);
	}

	/**
	 * Grid adapter backed by the outer m_strIcons and m_strModules lists. The row count comes from
	 * the icon list, so the label list must be at least as long.
	 */
	@SuppressLint("InflateParams")
	public class GridAdapter extends BaseAdapter {

		int nModule;

		public GridAdapter(int nModule) {
			this.nModule = nModule;
		}

		public int getCount() {
			return m_strIcons.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh tile view is inflated for every position.
			View parent_view = getLayoutInflater().inflate(
					R.layout.dashboard_icon, null, true);

			ImageView imageView = (ImageView) parent_view
					.findViewById(R.id.imageView1);
			TextView textView = (TextView) parent_view
					.findViewById(R.id.textView1);

			imageView.setImageResource(m_strIcons.get(position));
			textView.setText(m_strModules.get(position));
			textView.setTypeface(m_TypeFace);
			// The label is stored as the tag because the grid click listener reads the tag, not
			// the position, to choose a target.
			parent_view.setTag(m_strModules.get(position));

			return parent_view;
		}
	}

	/**
	 * Two-button confirmation dialog. The positive button closes all of the app's activities only
	 * when its label equals the localized Yes. The negative button cancels the dialog only when
	 * its label equals the localized No.
	 */
	public void exitAlert(String message, String strPositive, String strNeg) {
		AlertDialog.Builder adb = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.LightThemeSelector));
		adb.setMessage(message);
		adb.setCancelable(false);
		adb.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (strPositive.equalsIgnoreCase(m_strResYes)) {
					finishAffinity();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}

		}

		);
		adb.setNegativeButton(strNeg, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (strNeg.equalsIgnoreCase(m_strResNo))
					dialog.cancel();
			}
		});
		adb.create();
		adb.show();
	}

	/**
	 * Custom exit dialog that cannot be cancelled by Back or an outside touch. The textView3
	 * button dismisses it and closes every activity in the task; the textView2 button only
	 * dismisses it.
	 */
	@SuppressLint("InflateParams")
	public void ExitAlert(String strValue, int nCase) {
		final Dialog dialog = new Dialog(Dashboard.this,
				R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.logout_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));
		TextView textView = (TextView) dialog.findViewById(R.id.textView1);
		textView.setText(strValue);
		textView.setTypeface(m_TypeFace);
		TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
		textView3.setTypeface(m_TypeFace);
		textView3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				// finishAffinity closes this activity and those below it in the same task, not
				// only the dashboard.
				finishAffinity();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
		textView2.setTypeface(m_TypeFace);
		textView2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Handles every finished request, choosing the handling by the task's case number. A cancelled
	 * task only shows a toast. For case 3, an invalid reply or an exception still builds the
	 * screen through initialize, so the user is never left without tiles; for other cases a
	 * failure is only logged.
	 */
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			JSONObject objJSON;
			try {
				int nCase = ((KYCTask) task).m_nCase;
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());
				if (strResult.equalsIgnoreCase(null)
						&& strResult.equalsIgnoreCase(""))
					m_alert.showAlert("Alert", "Server Problem");
				else {
					// Case 5 starts the profile request as soon as any reply arrives, before the
					// reply is checked.
					if (nCase == 5)
						GetProfileData();
					// A reply that is not valid JSON is treated as an error message and shown as
					// it is.
					if (m_appSettings.isJSONValid(strResult)) {
						objJSON = new JSONObject(strResult);
						if (nCase == 3) {
							
							System.out.println("strResult  :  "+ strResult);
							
							JSONArray jsonArray = objJSON
									.getJSONArray("Table1");
							// Only the first row of Table1 is used; a missing key makes getString
							// throw, which leads to the catch block.
							JSONObject child = jsonArray.getJSONObject(0);

							// RouteID is required only for students, so other roles may leave it
							// out.
							if (nModule == 0) {
								m_appSettings.setAppSetting("RouteID",
										child.getString("RouteID"));
							}

							m_appSettings.setAppSetting("ClassId",
									child.getString("ClassId"));
							m_appSettings.setAppSetting("SectionId",
									child.getString("SectionId"));
							m_appSettings.setAppSetting("ClassName",
									child.getString("ClassName"));
							// Saved under the same key that getUserModules reads. This has to
							// happen before initialize runs, which CheckUpdateVersion ensures by
							// calling initialize afterwards.
							if (child.has("AccessModules"))
								m_appSettings.setAppSetting(m_strUserName
										+ "_MODULES", child
										.getString("AccessModules"));
							String strName = "";
							if (child.has("Name")) {
								strName = child.getString("Name");
								if (strName != null
										&& !strName.equalsIgnoreCase("")) {
									// capitalize returns the name with a leading space; for
									// example "ab cd" becomes " Ab Cd".
									strName = capitalize(strName);
								}

								// The user's own display name and user id are kept only while
								// HAS_SIBLINGS is not set. A later Table2 list then starts with
								// the logged-in user, so SwitchingActivity can switch back to that
								// user.
								String triger_value = m_appSettings.getAppSetting("HAS_SIBLINGS");
								if (!triger_value.equalsIgnoreCase("TRUE"))
									m_appSettings.setAppSetting("USERNAME112", strName);
								if (!triger_value.equalsIgnoreCase("TRUE"))
									m_appSettings.setAppSetting("USERNAME111", m_strUserName);
								strName = String.format(
										getString(R.string.txt_dash), strName);
							} else {
								strName = String.format(
										getString(R.string.txt_dash), "Student");
							}

							if(child.has("boardtype"))
								m_appSettings.setAppSetting("BOARD_TYPE", child.getString("boardtype"));
							
							m_tv_Hi.setText(strName);

							if (child.has("TeachingClassNames"))
								m_appSettings.setAppSetting("TeachingClassNames", child.getString("TeachingClassNames"));
							
							if (child.has("TeachingClassIds"))
								m_appSettings.setAppSetting("TeachingClassIds", child.getString("TeachingClassIds"));

							if (child.has("VersionNo")) {
								// VersionNo must parse as a float, for example "2.3". A
								// non-numeric value throws and leads to the catch block.
								nAppVersion = Float.parseFloat(child
										.getString("VersionNo"));
								if (child.has("AdmissionNo")) {
									m_appSettings.setAppSetting("AdmissionNo",
											child.getString("AdmissionNo"));
								}
								if (child.has("IsForceUpdate"))
									m_strIsForceUpdate = child.getString(
											"IsForceUpdate").toLowerCase(
											Locale.ENGLISH);
								// APP_VERSION and FORCE_UPDATE are written only when VersionNo is
								// present. The update dialog reads FORCE_UPDATE back.
								m_appSettings.setAppSetting("APP_VERSION", ""
										+ nAppVersion);
								m_appSettings
										.setAppSetting("FORCE_UPDATE",
												m_strIsForceUpdate);
							}

							// Table2 lists sibling accounts. Unless this user is a parent with a
							// child list (HAS_CHILDREN), the current user is placed first and
							// HAS_SIBLINGS is saved, which adds the Childrens tile.
							if (objJSON.has("Table2")) {
								m_lstUsernames = new ArrayList<String>();
								m_child_map = new HashMap<String, String>();
								JSONArray jArray = objJSON.getJSONArray("Table2");
								if (jArray.length() > 0) {

									String triger_value = m_appSettings.getAppSetting("HAS_CHILDREN");
									if (!triger_value.equalsIgnoreCase("TRUE")) {
										m_appSettings.setAppSetting("HAS_SIBLINGS", "TRUE");
										m_lstUsernames.add(m_appSettings.getAppSetting("USERNAME112"));
										m_child_map.put(m_appSettings.getAppSetting("USERNAME112"), m_appSettings.getAppSetting("USERNAME111"));
									}

									// Each row adds its first name to the list and maps it to its
									// user id. A duplicate name appears twice in the list, but the
									// map keeps only the last id.
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject jsonobject = jArray.getJSONObject(i);
										m_lstUsernames.add(jsonobject.optString("Fname"));
										m_child_map.put(jsonobject.optString("Fname"), jsonobject.optString("userid"));
									}
								}

							}

							// Table3 lists child accounts and replaces any lists built from
							// Table2. It also saves HAS_CHILDREN, which makes the Switch tile
							// appear.
							if (objJSON.has("Table3")) {
								m_lstUsernames = new ArrayList<String>();
								m_child_map = new HashMap<String, String>();
								JSONArray jArray = objJSON.getJSONArray("Table3");
								if (jArray.length() > 0) {
									m_appSettings.setAppSetting("HAS_CHILDREN", "TRUE");
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject jsonobject = jArray.getJSONObject(i);
										m_lstUsernames.add(jsonobject.optString("Fname"));
										m_child_map.put(jsonobject.optString("Fname"), jsonobject.optString("userid"));
									}
								}
							}
							// Runs only after all profile values are stored. It either shows the
							// upgrade dialog or builds the screen and requests the business rules.
							CheckUpdateVersion(nAppVersion, m_strIsForceUpdate);

						} 
						else if(nCase == 4)
						{
							JSONArray jsonArray = objJSON.getJSONArray("");
							// Each row pairs a rule name (BusinessRulename) with its value
							// (ValueFrom). Recognized names are stored under the same setting key,
							// unknown names are skipped, and a name repeated in the reply keeps
							// the last row's value.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								String strRule = json.getString("ValueFrom")
										+ " "
										+ json.getString("BusinessRulename");
								if (json.getString("BusinessRulename")
										.equalsIgnoreCase(
												"BACKDAYS_RESTRICTION"))
									m_appSettings
											.setAppSetting(
													"BACKDAYS_RESTRICTION",
													json.getString("ValueFrom"));

								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase(
												"PARTIAL_FEE_PAYMENTS_PRIVILEGE"))
									m_appSettings
											.setAppSetting(
													"PARTIAL_FEE_PAYMENTS_PRIVILEGE",
													json.getString("ValueFrom"));

								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase("HOURLY_ATTENADANCE")) {
									strRule = json.getString("ValueFrom");
									m_appSettings
									.setAppSetting("HOURLY_ATTENADANCE",
											json.getString("ValueFrom"));

								}
								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase("FineDays")) {
									String fDays = json.getString("ValueFrom");										
									m_appSettings
									.setAppSetting("FineDays",
											fDays);

								}
								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase("Fine_Process")) {
									String fine_process = json.getString("ValueFrom");										
									m_appSettings
									.setAppSetting("Fine_Process",
											fine_process);
								}
							}
							// Starts case 6 only after the case 4 reply has been fully stored.
							GetIECONBusinessRules();
						}
						else if(nCase == 6)
						{
							JSONArray jsonArray = objJSON.getJSONArray("");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								String strRule = json.getString("ValueFrom")
										+ " "
										+ json.getString("BusinessRulename");
								// Same handling as case 4, except that this reply also recognizes
								// Fee_Daysrestriction and does not include FineDays or
								// Fine_Process.
								if (json.getString("BusinessRulename")
										.equalsIgnoreCase(
												"BACKDAYS_RESTRICTION"))
									m_appSettings
											.setAppSetting(
													"BACKDAYS_RESTRICTION",
													json.getString("ValueFrom"));

								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase(
												"PARTIAL_FEE_PAYMENTS_PRIVILEGE"))
									m_appSettings
											.setAppSetting(
													"PARTIAL_FEE_PAYMENTS_PRIVILEGE",
													json.getString("ValueFrom"));

								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase("HOURLY_ATTENADANCE")) {
									strRule = json.getString("ValueFrom");
									m_appSettings
									.setAppSetting("HOURLY_ATTENADANCE",
											json.getString("ValueFrom"));

								}
								else if (json.getString("BusinessRulename")
										.equalsIgnoreCase("Fee_Daysrestriction")) {
									strRule = json.getString("ValueFrom");
									m_appSettings
									.setAppSetting("Fee_Daysrestriction",
											json.getString("ValueFrom"));

								}
							}
						}
						
					} else {
						// For the profile request the screen is still built, from whatever modules
						// were stored before.
						m_alert.showAlert("Alert", strResult);
						if (nCase == 3)
							initialize();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The task is cast again here because nCase is declared inside the try block.
				if (((KYCTask) task).m_nCase == 3) {
					m_alert.showAlert("Alert", "Server Problem");
					initialize();
				}
			}
		}
	}

	/**
	 * Compares the server version with the installed versionName, both read as floats. For
	 * example, server 2.3 against installed "2.1" gives 2.3 > 2.1, so the upgrade dialog is shown;
	 * equal or older versions go straight to initialize. Any exception, such as a versionName that
	 * Float.parseFloat cannot read, is caught and nothing else happens.
	 */
	public void CheckUpdateVersion(float nAppVersion, String strIsForceUpdate) {
		try {
			float appVersion = Float.parseFloat(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
			if (nAppVersion > appVersion) {
				// The flag was lowercased when it was read from the reply, so it is matched here
				// as "yes".
				if (strIsForceUpdate.equalsIgnoreCase("yes"))
					UpdateAlert(getString(R.string.txt_upgrade),
							getString(R.string.alert_force_download),
							getString(R.string.txt_upgrade_cancel),
							getString(R.string.txt_upgrade));
				else
					UpdateAlert(getString(R.string.txt_upgrade),
							getString(R.string.alert_download),
							getString(R.string.txt_no_later),
							getString(R.string.txt_yes_upgrade));
			} else {
				// Business rules are fetched only after the tiles exist and only when a connection
				// is available.
				initialize();
				if (NetWorkStatus.getNetWorkStatus())
					GetBusinessRules();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Non-cancellable upgrade prompt. The positive button opens the store listing. The negative
	 * button either closes the app (forced update) or continues as if no update were needed.
	 */
	@SuppressLint("InflateParams")
	public void UpdateAlert(String title, String message, String negative,
			String positive) {
		m_UpdateDialog = new Dialog(this, R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.update_alert, null, false);
		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(view);
		m_UpdateDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));

		TextView tv_title = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_title);
		tv_title.setText(title);
		tv_title.setTypeface(m_TypeFace);

		TextView tv_msg = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_msg);
		tv_msg.setText(message);
		tv_msg.setTypeface(m_TypeFace);

		TextView tv_yes = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_yes);
		tv_yes.setText(positive);
		tv_yes.setTypeface(m_TypeFace);
		tv_yes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The store page is opened in a new task. initialize is not called on this path,
				// so the grid stays empty if the user comes back without upgrading.
				m_UpdateDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.zenvotec.unicampus.accordo"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}

		});

		TextView tv_no = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
		tv_no.setText(negative);
		tv_no.setTypeface(m_TypeFace);
		tv_no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				// The forced-update flag is read again from settings, so the choice matches the
				// value stored from the latest profile reply.
				if (m_appSettings != null)
					m_strIsForceUpdate = m_appSettings
							.getAppSetting("FORCE_UPDATE");
				// For a forced update, declining closes every activity in the task. Otherwise the
				// screen is built and the rules are fetched, the same as when there is no newer
				// version.
				if (m_strIsForceUpdate.equalsIgnoreCase("yes")) {
					finishAffinity();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					initialize();
					if (NetWorkStatus.getNetWorkStatus())
						GetBusinessRules();
				}
			}
		});
		m_UpdateDialog.show();
	}

	/**
	 * Title-cases each space-separated word and joins the words with a space in front of each one,
	 * so the result starts with a space. Empty pieces from repeated spaces are skipped, and an
	 * input with no words returns "".
	 */
	public String capitalize(String capString) {
		String[] strSpace = capString.split(" ");
		String strSpaceData = "";
		for (String ss : strSpace) {
			if (ss != null && ss.length() > 0) {
				// The first letter is taken after trim, but the rest comes from the untrimmed
				// word; because of the split on spaces, words are already free of spaces.
				ss = ss.trim().substring(0, 1).toUpperCase()
						+ ss.substring(1).toLowerCase();
				strSpaceData += " " + ss;
			}
		}
		return strSpaceData;
	}

}
