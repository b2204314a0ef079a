package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.unicampus.accord.fee.FeeModule;
import com.zenvotec.unicampus.accordattendance.AttendanceModule;
import com.zenvotec.unicampus.accordattendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.accordo.Attendance1;
import com.zenvotec.unicampus.accordo.CCESchedule;
import com.zenvotec.unicampus.accordo.Communication;
import com.zenvotec.unicampus.accordo.Dashboard;
import com.zenvotec.unicampus.accordo.Events;
import com.zenvotec.unicampus.accordo.FeeDetails;
import com.zenvotec.unicampus.accordo.Feedback;
import com.zenvotec.unicampus.accordo.HomeWork;
import com.zenvotec.unicampus.accordo.Messages;
import com.zenvotec.unicampus.accordo.MessengerService;
import com.zenvotec.unicampus.accordo.OnlineClasses;
import com.zenvotec.unicampus.accordo.Profile;
import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.accordo.Schedule;
import com.zenvotec.unicampus.accordo.SingleLogin;
import com.zenvotec.unicampus.accordo.StaffHomework;
import com.zenvotec.unicampus.accordo.StudentPhotoUploading;
import com.zenvotec.unicampus.accordo.TimeTable;
import com.zenvotec.unicampus.accordo.TrackingActivity;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

// The side menu's navigation, by the clicked label (the rows of ImageAndTextAdapter).
// It opens the same screen as the Dashboard tile of that label, with extra "MODULE".
// bHome: the menu is on a home screen (Dashboard, TransportDriver), which stays below
// the screen it opens and gets its result; any other screen hands its place (and the
// home screen's waiting for a result) on to the screen it opens, and finishes.
// strCurrent: the label of the screen the menu is on; clicking it only closes the menu.
public class ClickItemListener implements AdapterView.OnItemClickListener {
	private final Activity m_Activity;
	private final boolean m_bHome;
	private final DrawerGarment m_DrawerGarment;
	private final String m_strCurrent;
	private final AppSettings m_appSettings;

	// nItem: each screen passes a number of its own (0-11, 100), with no use in the code.
	public ClickItemListener(Activity activity, boolean bHome, DrawerGarment drawerGarment, int nItem,
			String strCurrent) {
		m_Activity = activity;
		m_bHome = bHome;
		m_DrawerGarment = drawerGarment;
		m_strCurrent = strCurrent;
		m_appSettings = new AppSettings(activity);
	}

	public ClickItemListener(Activity activity, boolean bHome, DrawerGarment drawerGarment) {
		this(activity, bHome, drawerGarment, 0, null);
	}

	/**
	 * The order matters: close the menu, skip the current screen, handle logout, then open a
	 * screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu closes on every click, even on the current label or an unknown one.
		m_DrawerGarment.closeDrawer();
		String strItem = (String) parent.getItemAtPosition(position);
		// equalsIgnoreCase(null) is false, so with the two-argument constructor no label is
		// skipped.
		if (strItem.equalsIgnoreCase(m_strCurrent))
			return;
		// This label logs out instead of opening a screen, so it is checked before getScreen.
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_lg))) {
			Logout();
			return;
		}
		// The same MODULE value chooses the home work screen and goes to the new screen.
		int nModule = m_appSettings.getModule("MODULE");
		Class<?> screen = getScreen(strItem, nModule);
		// A label that matches no screen only closes the menu.
		if (screen == null)
			return;
		Intent intent = new Intent(m_Activity, screen);
		intent.putExtra("MODULE", nModule);
		if (m_bHome) {
			// Request code 1 keeps the home screen below and lets it receive the result.
			m_Activity.startActivityForResult(intent, 1);
		} else {
			// FORWARD_RESULT cannot be combined with startActivityForResult, so plain
			// startActivity is used and the waiting home screen gets the new screen's result.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_Activity.startActivity(intent);
			m_Activity.finish();
		}
		// This runs after the start and any finish, so the slide covers the whole switch.
		m_Activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// The screen Dashboard's tile of this label opens.
	private Class<?> getScreen(String strItem, int nModule) {
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_al)))
			return Messages.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_hw)))
			return nModule == 6 ? StaffHomework.class : HomeWork.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_fd)))
			return FeeDetails.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_ev)))
			return Events.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_at)))
			return Attendance1.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_sat))) {
			// Only "true", in any case, picks the hourly attendance screen.
			if (m_appSettings.getAppSetting("HOURLY_ATTENADANCE").equalsIgnoreCase("true"))
				return AttendanceModulebatchregular.class;
			return AttendanceModule.class;
		}
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_tt)))
			return TimeTable.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_ex))) {
			// BOARD_TYPE "CBSE" opens the CCE schedule and every other board opens the plain one.
			if (m_appSettings.getAppSetting("BOARD_TYPE").equalsIgnoreCase("CBSE"))
				return CCESchedule.class;
			return Schedule.class;
		}
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_fb)))
			return Feedback.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_ma)))
			return Profile.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.transport)))
			return TrackingActivity.class;
		// Two labels lead to the same screen.
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_ol))
				|| strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_online_class)))
			return OnlineClasses.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_upload_photo)))
			return StudentPhotoUploading.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.analytics)))
			return Analytics.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.myinstitute)))
			return MyInstitute.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.txt_dash_fm)))
			return FeeModule.class;
		if (strItem.equalsIgnoreCase(m_Activity.getString(R.string.communication)))
			return Communication.class;
		return null;
	}

	// Ends the session: the next start asks for a login again.
	private void Logout() {
		// The flag is cleared first, so a failed service send below still leaves the login
		// required.
		m_appSettings.setAppSetting("IS_LOGIN", "false");
		try { // tells the location-notice service of partners 39/2191 (none is bound for others), as DirectionMap sends to it
			// The exception is swallowed, so logout goes on when no service is bound.
			ServiceHandler.getHandler().send(Message.obtain(null, MessengerService.MSG_LOGOUT));
		} catch (Exception e) {
		}
		Intent intent = new Intent(m_Activity, SingleLogin.class);
		// NEW_TASK with CLEAR_TASK removes every screen of the task, Dashboard included, and
		// leaves only the login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		m_Activity.startActivity(intent);
		// The result is set before finish, since a result set afterwards is not delivered.
		m_Activity.setResult(Dashboard.LOGOUT);
		m_Activity.finish();
		m_Activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
