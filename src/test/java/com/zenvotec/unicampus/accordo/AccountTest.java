/*
 * Drives the app's account screens under Robolectric as a user would: the profile, changing and
 * recovering a password, registering another account, switching between a parent's children, and
 * logging out. Each test logs in or launches through the intro pages, acts on views by their ids
 * or texts, then checks both what the screen shows and what the Data records hold afterwards, so
 * each UI step is tied to its effect on the server side. The helpers open ChangePassword straight
 * from an Intent, read OTPs and request ids out of the last SMS text, and compute the expected
 * stored hash with ChangePassword.SHA256.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenvotec.unicampus.App;
import com.zenvotec.unicampus.shared.AppSettings;

import standin.Data;
import standin.Sms;

@RunWith(RobolectricTestRunner.class)
// a tall phone: the parent's grid and menu show all their items
@Config(qualifiers = "h1000dp")
public class AccountTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	@Test
	public void myAccountShowsTheProfileAndPhotoOfAParentAndOfATeacher() throws Exception {
		// A parent's login takes a child's name as well as the mobile number; the teacher's login
		// later in this test takes the number alone.
		Activity home = App.login("9000000001", "ASHA RAO");
		App.click(home, "My Account");
		Activity profile = App.next();
		// Each list item is a label, a newline and its value; the academic-year item is built from
		// Data.academicYear(), so the expectation follows the configured year rather than a fixed
		// one.
		assertEquals(Arrays.asList("Name\n Asha Rao", "Admission No\nGV2019014", "Class Name\n Class 5", "Section\n A",
				"Institution\n Green Valley Public School", "Institution Adress\n 12 Lake Road, Bengaluru",
				"Academic Year\n" + Data.format("yyyy", Data.academicYear()[0]) + "-" + Data.format("yyyy", Data.academicYear()[1])),
				App.items(profile, "listView1"));
		// the stand-in's 64-pixel picture replaces the 8-pixel placeholder
		assertEquals(64, photo((ImageView) App.view(profile, "imageView1")));
		// Tapping the photo opens a dialog with its own image view, so photo() waits again for
		// that view's download.
		App.tap(profile, "imageView1");
		assertEquals(64, photo((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView1)));

		home = App.login("9000000002");
		App.tap(home, "menu");
		// For the teacher the menu is opened first, and My Account is clicked within it.
		App.click(home, "My Account");
		// A teacher's profile lists employee fields in place of the admission, class and section
		// fields.
		assertEquals(Arrays.asList("Name\n Meera Iyer", "Employee Id\nEMP101", "Role\n Teacher", "Mobile No\n 9000000002",
				"Email Id\nmeera.iyer@gvps.example"), App.items(App.next(), "listView1"));
	}

	@Test
	public void changePasswordChecksTheOldPasswordAndTheServerKeepsTheNewOne() throws Exception {
		Activity home = App.login("9000000001", "ASHA RAO");
		// The old password matches, so the screen reports success, finishes, and the user record
		// holds the hash of the new password rather than the text.
		Activity change = changePassword(home, "asha@123", "asha@456", "asha@456");
		assertEquals("Password changed successfully", App.toast());
		assertTrue(change.isFinishing());
		assertEquals(secured("asha@456"), Data.user("GV13101").getString("SecuredPassword"));

		// The first old password is now stale: the error is shown, the screen stays open and the
		// stored hash is unchanged.
		change = changePassword(home, "asha@123", "asha@789", "asha@789");
		assertTrue(App.text(change).contains("Old password is incorrect"));
		assertFalse(change.isFinishing());
		assertEquals(secured("asha@456"), Data.user("GV13101").getString("SecuredPassword"));
		// the old password corrected after the new ones were typed
		change = fillPasswords(home, "asha@123", "asha@789", "asha@789");
		// Only the old-password field is retyped; the new and confirm fields keep their values,
		// and Submit now succeeds.
		App.type(change, "et_oldpass", "asha@456");
		App.click(change, "Submit");
		assertEquals("Password changed successfully", App.toast());
		assertEquals(secured("asha@789"), Data.user("GV13101").getString("SecuredPassword"));
	}

	@Test
	public void mismatchedNewPasswordsAreRefusedBeforeAnyCall() throws Exception {
		Activity home = App.login("9000000001", "ASHA RAO");
		// The confirmation differs from the new password by two swapped characters.
		Activity change = changePassword(home, "asha@123", "asha@456", "asha@465");
		assertEquals("Passwords do not match", App.toast());
		// After the mismatch the Submit button is left disabled.
		assertFalse(App.view(change, "button1").isEnabled());
		// No JsessionId on the record and the unchanged plain Password show that the mismatch
		// stopped the change before any call to the server.
		assertFalse(Data.user("GV13101").has("JsessionId"));
		assertEquals("asha@123", Data.user("GV13101").getString("Password"));
	}

	@Test
	public void forgotPasswordInThreeStepsSetsANewPassword() throws Exception {
		Activity login = loginScreen();
		App.click(login, "Forgot password?");
		Activity forgot = App.next();
		App.type(forgot, "mobile", "9000000001");
		App.click(forgot, "Go");
		// The mobile number can belong to more than one account, so the spinner picks the one
		// whose password is reset.
		App.pick(forgot, "spinner", "ARJUN RAO");
		Activity otp = App.next();
		assertTrue(App.text(otp).contains("Enter the OTP sent to 9000000001"));
		String first = Sms.last("9000000001");
		App.click(otp, "Resend");
		// Resend sends a new message whose text differs from the first, so the OTP typed next is
		// taken from the latest SMS.
		assertFalse(first.equals(Sms.last("9000000001")));
		App.type(otp, "editText1", otpOf(Sms.last("9000000001")));
		App.click(otp, "Submit");
		Activity confirm = App.next();
		App.type(confirm, "editnewpass", "arjun@456");
		// The confirm field is touched before typing, as a user would focus it.
		App.touch(confirm, "editconfirmpass");
		App.type(confirm, "editconfirmpass", "arjun@456");
		App.click(confirm, "Submit");
		assertEquals("Password changed successfully", App.toast());
		// This flow stores the new password in the record's plain Password field, which is where
		// the assertion looks.
		assertEquals("arjun@456", Data.user("GV11201").getString("Password"));
		// Back from each screen returns to the one that opened it, down to the login screen, which
		// stays open.
		App.back(confirm, otp);
		App.back(otp, forgot);
		App.back(forgot, login);
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesAnUnknownUserAndAWrongOtp() throws Exception {
		Activity login = loginScreen();
		App.click(login, "Forgot password?");
		Activity forgot = App.next();
		// This time the user id field is used, with an id that has no record.
		App.type(forgot, "userid", "GV99999");
		App.click(forgot, "Go");
		assertTrue(App.text(forgot).contains("Invalid User"));
		// The refusal opens no new screen; OK dismisses the message so the id can be retyped.
		assertNull(App.next());
		App.click(forgot, "OK");
		App.type(forgot, "userid", "GV13101");
		App.click(forgot, "Go");
		Activity otp = App.next();
		// A wrong OTP is refused on the same screen and the stored password is left as it was.
		App.type(otp, "editText1", "000000");
		App.click(otp, "Submit");
		assertTrue(App.text(otp).contains("Invalid OTP"));
		assertNull(App.next());
		assertEquals("asha@123", Data.user("GV13101").getString("Password"));
	}

	@Test
	public void forgotPasswordOnOneScreenAsTheHostStartsIt() throws Exception {
		// nothing in the app opens it: it is opened from the login screen, whose start sets the server's address
		Activity forgot = App.start(new Intent(loginScreen(), ForgotPassword.class));
		App.type(forgot, "userid", "GV13104");
		App.click(forgot, "Go");
		// OK dismisses the message shown after Go; the request id and OTP then arrive in a single
		// SMS.
		App.click(forgot, "OK");
		String sms = Sms.last("9000000013");
		// The request id is the text after "Request ID is" (13 characters) and before " and",
		// trimmed.
		App.type(forgot, "editrequest", sms.substring(sms.indexOf("Request ID is") + 13, sms.indexOf(" and")).trim());
		App.touch(forgot, "editpass");
		App.type(forgot, "editpass", otpOf(sms));
		App.click(forgot, "Submit");
		assertTrue(App.text(forgot).contains("OTP validated successfully"));
		App.click(forgot, "OK");
		App.type(forgot, "editnewpass", "rohan@456");
		App.touch(forgot, "editconfirmpass");
		App.type(forgot, "editconfirmpass", "rohan@456");
		// On this screen the button that submits the new password is labelled Login.
		App.click(forgot, "Login");
		assertEquals("Password changed successfully", App.toast());
		// The screen reports result code 1 to whatever started it.
		assertEquals(1, shadowOf(forgot).getResultCode());
		assertEquals("rohan@456", Data.user("GV13104").getString("Password"));
	}

	@Test
	public void anotherAccountIsRegisteredListedAndLogsInThroughSingleLogin() throws Exception {
		Activity login = loginScreen();
		App.click(login, "Sign in with another account");
		Activity register = App.next();
		App.type(register, "editText1", "9000000002");
		App.click(register, "Register");
		Activity other = App.next();
		assertTrue(other instanceof LoginOtherAccount);
		// After registering, the accounts on that number are listed by school in the spinner.
		App.pick(other, "spinner", "Green Valley Public School");
		App.click(other, "Login");
		assertTrue(App.next() instanceof SingleLogin);
		// Logging in through the other account saves its PartnerID and UserId in the app settings
		// that SingleLogin uses.
		assertEquals("2173", new AppSettings(other).getAppSetting("PartnerID"));
		assertEquals("GVT001", new AppSettings(other).getAppSetting("UserId"));
	}

	@Test
	public void aParentSwitchesToTheOtherChildAndBack() throws Exception {
		Activity home = App.login("9000000001", "ASHA RAO");
		App.click(home, "Childrens");
		Activity children = App.next();
		// The current child is listed first, in title case after a space, and the other child in
		// capitals.
		assertTrue(App.text(children).contains(" Asha Rao\nARJUN RAO\n"));
		App.click(children, "ARJUN RAO");
		home = App.next();
		// The greeting has two spaces before the name.
		assertTrue(App.text(home).contains("Hi  Arjun Rao"));
		// Arjun's modules: no Examination, no Feed Back
		assertFalse(App.items(home, "gridView1").contains("Examination"));
		assertTrue(App.items(home, "gridView1").contains("Childrens"));
		App.click(home, "Childrens");
		children = App.next();
		App.click(children, "Asha Rao");
		assertTrue(App.text(App.next()).contains("Hi  Asha Rao"));
		// After switching back, USERNAME holds the first child's user id again.
		assertEquals("GV13101", new AppSettings(home).getAppSetting("USERNAME"));
	}

	@Test
	public void logoutFromTheMenuEndsTheSessionAndTheNextStartAsksForALogin() throws Exception {
		Activity home = App.login("9000000001", "ASHA RAO");
		App.tap(home, "menu");
		App.click(home, "My Account");
		Activity profile = App.next();
		App.tap(profile, "menu");
		App.click(profile, "Logout");
		assertTrue(App.next() instanceof SingleLogin);
		App.back(profile, home);
		assertTrue(home.isFinishing());
		// Logout sets IS_LOGIN to "false", which sends the next launch through the intro pages to
		// the login screen.
		assertEquals("false", new AppSettings(home).getAppSetting("IS_LOGIN"));
		assertTrue(App.launch() instanceof WalkThrough);
		Activity login = App.next();
		assertTrue(login instanceof SingleLogin);
		// The login screen opens no further screen of its own, such as the home screen.
		assertNull(App.next());
		assertTrue(App.text(login).contains("Login"));
	}

	/** SingleLogin as a first start shows it, after the intro pages. */
	private static Activity loginScreen() throws Exception {
		// Skip passes the intro pages that a launch shows first.
		App.click(App.launch(), "Skip");
		return App.next();
	}

	/** Opens ChangePassword as the host starts it (Profile hides its button) and submits the three passwords. */
	private static Activity changePassword(Activity home, String old, String pwd, String confirm) throws Exception {
		// Filling and submitting are separate steps, so a test can change a field between them.
		Activity change = fillPasswords(home, old, pwd, confirm);
		App.click(change, "Submit");
		return change;
	}

	private static Activity fillPasswords(Activity home, String old, String pwd, String confirm) throws Exception {
		// Each field after the first is touched before typing, as a user would focus it.
		Activity change = App.start(new Intent(home, ChangePassword.class));
		App.type(change, "et_oldpass", old);
		App.touch(change, "et_newpass");
		App.type(change, "et_newpass", pwd);
		App.touch(change, "et_confirmpass");
		App.type(change, "et_confirmpass", confirm);
		return change;
	}

	private static String otpOf(String sms) {
		// The OTP is the text between "Password is" (11 characters) and ".Please", trimmed; for
		// "... Password is 123456.Please ..." this gives "123456".
		return sms.substring(sms.indexOf("Password is") + 11, sms.indexOf(".Please")).trim();
	}

	private static String secured(String pwd) throws Exception {
		// Trimmed before it is compared with the SecuredPassword that the server keeps.
		return ChangePassword.SHA256(pwd).trim();
	}

	/** The width of the picture an image view shows, once the image loader's download has come. */
	private static int photo(ImageView view) throws Exception {
		// Polls every 50 ms for at most 5 s, letting pending work run through App.settle each
		// time; it returns as soon as the width is 64, and after the deadline it returns whatever
		// width is shown (8 for the placeholder), so the assertion fails with a value instead of
		// hanging.
		for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
			App.settle();
			// The view is expected to hold a BitmapDrawable both before and after the download.
			int width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
			if (width == 64 || System.currentTimeMillis() > end)
				return width;
		}
	}
}
