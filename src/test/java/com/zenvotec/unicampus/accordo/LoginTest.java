/*
 * Logs in through SingleLogin as each kind of user and checks where each lands, by the home grid's
 * tiles or by the activity started. It also covers the refusals for an empty, unknown or wrong-OTP
 * entry, a later start with a saved login, and offline login after logout.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenvotec.transport.TransportDriver;
import com.zenvotec.unicampus.App;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	@Test
	public void parentLogsInWithTheOtpToTheirHomeScreen() throws Exception {
		// The user name picks one of the users that share this number; App reads the OTP from the
		// last SMS sent to it.
		Activity home = App.login("9000000001", "ASHA RAO");
		assertTrue(home instanceof Dashboard);
		assertTrue(App.text(home).contains("Hi  Asha Rao"));
		// items keeps the adapter's order, so this checks the order of the tiles as well as which
		// ones show.
		assertEquals(Arrays.asList("Alerts", "Home Work", "Fee Details", "Events", "Attendance", "Time Table",
				"Examination", "Feed Back", "Online Classes", "My Account", "Childrens", "Transport"), App.items(home, "gridView1"));
	}

	@Test
	public void eachKindOfUserReachesTheHomeScreenTheLoginStatusNames() throws Exception {
		assertEquals(Arrays.asList("Events", "Student Attendance", "Home Work", "Online Classes", "Upload Photo"),
				App.items(App.login("9000000002"), "gridView1"));
		assertEquals(Arrays.asList("Events", "Fee Management", "Communication", "Analytics", "Upload Photo", "My Account", "Transport"),
				App.items(App.login("9000000003"), "gridView1"));
		assertEquals(Arrays.asList("Analytics", "Events", "My Account", "My Institute", "Fee Management", "Transport"),
				App.items(App.login("9000000004"), "gridView1"));
		// The driver's number lands on TransportDriver instead of Dashboard.
		assertTrue(App.login("9000000005") instanceof TransportDriver);
		// a school that sets no force-update flag: the status has four parts
		Data.school().put("IsForceUpdate", "");
		// With IsForceUpdate emptied in the school's row, a teacher's login still reaches
		// Dashboard.
		assertTrue(App.login("9000000002") instanceof Dashboard);
	}

	@Test
	public void anEmptyOrUnknownNumberIsRefused() throws Exception {
		Activity login = App.launch();
		App.click(login, "Skip");
		login = App.next();
		App.click(login, "Login");
		assertTrue(App.text(login).contains("Please fill in all fields"));
		App.type(login, "editText1", "9999999999");
		App.click(login, "Login");
		assertTrue(App.text(login).contains("No Users Exist with this number"));
		// null means no screen was asked for.
		assertNull(App.next());
	}

	@Test
	public void aWrongOtpIsRefusedWithTheServersStatus() throws Exception {
		Activity login = App.launch();
		App.click(login, "Skip");
		login = App.next();
		App.type(login, "editText1", "9000000002");
		App.click(login, "Login");
		App.type(login, "editText2", "000000");
		App.click(login, "Validate");
		assertTrue(App.text(login).contains("Invalid OTP"));
		assertNull(App.next());
		// The screen still offers Validate, so another OTP can be tried.
		assertTrue(App.text(login).contains("Validate"));
	}

	@Test
	public void aLaterStartGoesStraightToTheSavedUsersHomeScreen() throws Exception {
		App.login("9000000005");
		// A later launch goes from WalkThrough to SingleLogin, then straight to the saved driver's
		// screen with no OTP.
		assertTrue(App.launch() instanceof WalkThrough);
		assertTrue(App.next() instanceof SingleLogin);
		assertTrue(App.next() instanceof TransportDriver);
	}

	@Test
	public void offlineLoginIsOfferedOnlyForTheNumberThatLastLoggedIn() throws Exception {
		Activity home = App.login("9000000002");
		App.tap(home, "menu");
		App.click(home, "Logout");
		Activity login = App.next();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		App.type(login, "editText1", "9000000003");
		App.click(login, "Login");
		assertEquals("Offline login is not available for this number", App.toast());
		App.type(login, "editText1", "9000000002");
		App.click(login, "Login");
		// Login is clicked twice for the saved number before Dashboard is started.
		App.click(login, "Login");
		assertTrue(App.next() instanceof Dashboard);
	}
}
