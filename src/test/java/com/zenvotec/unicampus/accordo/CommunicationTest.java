/*
 * Checks the admin's Communication screen end to end: the admin logs in, picks a template or
 * writes a new one, narrows the audience with the role, type, class, section and name controls,
 * and sends. Each test compares the recipient count that the screen shows, the messages added to
 * the SMS outbox since just before Send, and the branch's SMSCount credits held in Data. After a
 * send, OK reopens a fresh Communication screen.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.TextView;

import com.zenvotec.unicampus.App;

import standin.Data;
import standin.Sms;

/** The admin's bulk SMS, from a template or a new one, to the audience picked, within the SMS credits. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	/** The admin's Communication screen, from the home screen's tile. */
	private static Activity open() throws Exception {
		// The admin's account is the one logged in with this number.
		App.click(App.login("9000000003"), "Communication");
		return App.next();
	}

	/** Ticks those names in the multi-select list the touch opens, then Done. */
	private static void choose(Activity a, String id, String... names) {
		// Clicking a name that is already ticked unticks it, as the class test shows when it picks
		// Class 6 a second time.
		App.touch(a, id);
		for (String name : names)
			App.click(a, name);
		App.click(a, "Done");
	}

	/** The numbers of the SMS sent since the outbox had that size, with that text. */
	private static List<String> sentSince(int from, String text) {
		List<String> to = new ArrayList<String>();
		// Only messages added after the recorded outbox size are checked; each must carry exactly
		// that text, and the numbers are returned in the order they were sent.
		for (String[] sms : Sms.s_outbox.subList(from, Sms.s_outbox.size())) {
			assertEquals(text, sms[1]);
			to.add(sms[0]);
		}
		return to;
	}

	private static String credits() throws Exception {
		// Credits are kept as a string on the branch record whose PartnerID is 2173.
		return Data.find("branches", "PartnerID", "2173").getString("SMSCount");
	}

	private static String count(Activity sms) {
		// Returns null when the count row is hidden, so a comparison with a number fails and shows
		// that the count is missing.
		return App.view(sms, "ll_usercount").isShown() ? ((TextView) App.view(sms, "tv_usercount")).getText().toString() : null;
	}

	@Test
	public void aTemplateGoesToTheEntireSchoolAndUsesCredits() throws Exception {
		Activity sms = open();
		App.pick(sms, "auto_message", "Holiday");
		String text = "School remains closed tomorrow for the Harvest Festival.";
		// A template this short counts as a single SMS.
		assertTrue(App.text(sms).contains(text + "\nSMS Count :1"));
		App.click(sms, "Entire School");
		assertEquals("11", count(sms));
		int sent = Sms.s_outbox.size();
		App.click(sms, "Send");
		assertTrue(App.text(sms).contains("SMS sent to 11 users"));
		List<String> to = sentSince(sent, text);
		assertEquals(11, to.size());
		assertTrue(to.contains("9000000015") && to.contains("9000000002") && to.contains("9000000005"));
		// The send to 11 users of one SMS each leaves 29 credits, so the branch begins with 40.
		assertEquals("29", credits());
		App.click(sms, "OK");
		// OK reopens a fresh Communication screen.
		assertTrue(App.next() instanceof Communication);
	}

	@Test
	public void aNewTemplateGoesToAChosenTeacherAndIsKept() throws Exception {
		Activity sms = open();
		App.pick(sms, "auto_message", "Create new SMS");
		App.type(sms, "et_new", "Sports Day");
		App.type(sms, "et_sms_desc", "Sports day practice, 4 PM, ground");
		App.click(sms, "Staff");
		assertEquals("4", count(sms));
		// Within Staff, the role narrows the count; the teacher role then lets single teachers be
		// chosen.
		App.pick(sms, "auto_staff", "User_Admin");
		assertEquals("1", count(sms));
		App.pick(sms, "auto_staff", "User_Teacher");
		choose(sms, "auto_indi_staff", "MEERA IYER");
		assertEquals("1", count(sms));
		int sent = Sms.s_outbox.size();
		App.click(sms, "Send");
		assertTrue(App.text(sms).contains("SMS sent to 1 users"));
		assertEquals("[9000000002]", sentSince(sent, "Sports day practice, 4 PM, ground").toString());
		// A new template is saved under its title, so a later screen offers it in the template
		// list.
		assertEquals("Sports day practice, 4 PM, ground",
				Data.find("smsTemplates", "SMS_Type_Title", "Sports Day").getString("SMS_Type_Description"));
		App.click(sms, "OK");
		App.pick(sms = App.next(), "auto_message", "Sports Day");
		assertTrue(App.text(sms).contains("Sports day practice, 4 PM, ground"));
	}

	@Test
	public void theStudentAudienceNarrowsByTypeClassSectionAndChoice() throws Exception {
		Activity sms = open();
		App.pick(sms, "auto_message", "Parent Teacher Meeting");
		App.click(sms, "Students");
		assertEquals("5", count(sms));
		// Residential students alone count 2, and Both then counts the 5 day scholars plus those
		// 2, which is 7.
		App.click(sms, "Residential");
		assertEquals("2", count(sms));
		App.click(sms, "Both");
		assertEquals("7", count(sms));
		choose(sms, "auto_classes", "Class 5", "Class 6");
		assertEquals("6", count(sms));
		// Picking Class 6 again unticks it, leaving Class 5 alone.
		choose(sms, "auto_classes", "Class 6"); // unticks it: Class 5 alone
		assertEquals("5", count(sms));
		App.pick(sms, "auto_Sections", "A");
		assertEquals("4", count(sms));
		choose(sms, "auto_students", "DEV SHARMA", "ROHAN DAS");
		assertEquals("2", count(sms));
		int sent = Sms.s_outbox.size();
		App.click(sms, "Send");
		assertEquals("[9000000011, 9000000013]",
				sentSince(sent, "Parent teacher meeting on Saturday at 10 AM in the school hall.").toString());
	}

	@Test
	public void aSendBeyondTheCreditsIsRefused() throws Exception {
		Activity sms = open();
		App.pick(sms, "auto_message", "Create new SMS");
		App.type(sms, "et_new", "Annual Day");
		// 33 copies of the 16-character phrase make 528 characters, cut to 330, which the screen
		// counts as 3 SMS.
		String text = new String(new char[33]).replace("\0", "Annual day 2 Dec").substring(0, 330);
		App.type(sms, "et_sms_desc", text);
		assertTrue(App.text(sms).contains("SMS Count :3"));
		App.click(sms, "Entire School");
		App.click(sms, "Send");
		// 11 users at 3 SMS each use 33 of the 40 credits, leaving 7.
		assertEquals("7", credits());
		App.click(sms, "OK");
		sms = App.next();
		App.pick(sms, "auto_message", "Holiday");
		App.click(sms, "Entire School");
		int sent = Sms.s_outbox.size();
		App.click(sms, "Send");
		assertTrue(App.text(sms).contains("Your SMS credits were low. Please add sms Credits"));
		// The Holiday send would need 11 credits, more than the 7 left, so it is refused and
		// nothing is added to the outbox.
		assertEquals(sent, Sms.s_outbox.size());
		assertEquals("7", credits());
	}
}
