/*
 * Robolectric tests for the parent's alerts, notifications, homework, events and feedback screens,
 * run against seeded records in Data. push() delivers a message the way the push service does, by
 * broadcasting it and then running each GCMIntentService started by the broadcast. press() and
 * find() click a view by its shown text and search a showing dialog before the activity. back()
 * hands a child screen's result to the screen that started it, and the assertions then read the
 * screens and the Data records.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenvotec.unicampus.App;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	@Test
	public void aPushIsSavedPostedAndOpensTheParentsAlerts() throws Exception {
		Activity home = App.login("9000000001", "ASHA RAO");
		// Logging in registers the device, and the registration id ends up as DeviceId on the
		// parent's user record.
		assertEquals(GCMRegistrar.getRegistrationId(home), Data.user("GV13101").getString("DeviceId"));
		push("Sports day on Friday");
		Notification n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Sports day on Friday", shadowOf(n).getContentText());
		// The notification's saved intent replays the launch path, and with the user already
		// logged in it ends on the alerts screen.
		assertTrue(App.start(shadowOf(n.contentIntent).getSavedIntent()) instanceof WalkThrough);
		assertTrue(App.next() instanceof SingleLogin);
		Activity alerts = App.next();
		assertTrue(alerts instanceof Messages);
		List<String> rows = App.items(alerts, "listView2");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Sports day on Friday\nNew"));
	}

	@Test
	public void alertsListTheStoredNotificationsNewestFirstAndTheParentsMessages() throws Exception {
		Activity home = App.login("9000000001", "ASHA RAO");
		push("Fee due on Monday");
		push("Sports day on Friday");
		App.click(home, "Alerts");
		Activity alerts = App.next();
		List<String> rows = App.items(alerts, "listView2");
		// The message pushed second is listed first, so the stored alerts are shown newest first.
		assertTrue(rows.get(0).contains("Sports day on Friday\nNew"));
		assertTrue(rows.get(1).contains("Fee due on Monday\nNew"));
		App.click(alerts, "Fee due on Monday");
		// Opening an alert drops its "New" marker, so the row then ends with the message text.
		assertTrue(App.items(alerts, "listView2").get(1).endsWith("Fee due on Monday"));
		App.click(alerts, "Messages");
		rows = App.items(alerts, "listView1");
		assertEquals(2, rows.size());
		// A message's time shows as the day in dd:MM:yy, then a colon and the time of day, e.g.
		// "…:09:30:00".
		assertTrue(rows.toString(), rows.contains("Parent teacher meeting\n" + Data.format("dd:MM:yy", Data.day("today-3"))
				+ ":09:30:00\nPlease meet the class teacher on Saturday at 10 AM.\nNew"));
		assertTrue(rows.contains("Annual day\n" + Data.format("dd:MM:yy", Data.day("today-1")) + ":16:15:00\nAnnual day rehearsals start next week.\nNew"));
	}

	@Test
	public void theNotificationsScreenSavesItsMessageAndListsAllWithTheirTimes() throws Exception {
		App.login("9000000001", "ASHA RAO");
		push("Fee due on Monday");
		Activity screen = App.start(new Intent(RuntimeEnvironment.getApplication(), Notifications.class).putExtra("MESSAGE", "PTM on Saturday"));
		List<String> rows = App.items(screen, "listView1");
		assertEquals(2, rows.size());
		// The MESSAGE extra is saved by the screen itself and listed above the earlier push, each
		// with a 12-hour time such as "09:30 AM".
		assertTrue(rows.get(0), rows.get(0).matches("Unicampus\n\\d\\d:\\d\\d [AP]M\nPTM on Saturday\nNew"));
		assertTrue(rows.get(1), rows.get(1).matches("Unicampus\n\\d\\d:\\d\\d [AP]M\nFee due on Monday\nNew"));
		App.click(screen, "PTM on Saturday");
		assertFalse(App.items(screen, "listView1").get(0).contains("New"));
	}

	@Test
	public void homeworkListsTheSectionsTasksByDueDateWithDetailsAndAttachment() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Home Work");
		Activity homework = App.next();
		assertEquals(Arrays.asList("English\nWrite a letter to a friend\n" + date("today+1") + "\nAssigned",
				"Mathematics\nFractions worksheet\n" + date("today+3") + "\nAssigned",
				"Science\nPlant a seed and note its growth\n" + date("today+10") + "\nAssigned"), App.items(homework, "listView1"));
		press(homework, "Fractions worksheet");
		String popup = App.text(homework);
		// The long press on a homework row opens a popup of its field names and values, and the
		// attachment name in it opens the preview.
		assertTrue(popup, popup.contains("AttachmentName\nfractions.pdf") && popup.contains("ClassName\nClass 5")
				&& popup.contains("SectionName\nA") && popup.contains("TypeName\nHome Work"));
		press(homework, "fractions.pdf");
		Activity preview = App.next();
		assertTrue(preview instanceof PreviewClass);
		// The preview loads the attachment through the document viewer, with the file's full URL
		// passed through Uri.encode.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode("https://mobilelive.school.example/files/fractions.pdf"),
				shadowOf((WebView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void anEventOpensWithItsDetailsAndImagesAndAnImageIsSaved() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Events");
		Activity events = App.next();
		assertEquals(Arrays.asList("Annual Day", "Science Fair"), App.items(events, "gridView_events"));
		press(events, "Annual Day");
		Activity event = App.next();
		String shown = App.text(event);
		assertTrue(shown, shown.contains("Annual Day\nEvent Manager\n:  MEERA IYER\nContact No\n:  9000000002\nDescription\n"
				+ "\u00a0 \u00a0Annual Day celebrations with dances"));
		assertEquals(2, ((ViewGroup) App.view(event, "flipper1")).getChildCount());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000); // a device with free space
		App.tap(event, "flipper1");
		ViewGroup pager = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
		// The pager keeps more than one page as a child; the shown one is the child whose left
		// edge equals the pager's scroll offset, so only its image is clicked.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) // the page shown
				pager.getChildAt(i).findViewById(R.id.imageView2).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The save item's listener is called directly with the menu's item, as a tap on that item
		// would.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_save));
		App.settle();
		assertEquals("Image Saved Successfully", App.toast());
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Unicampus/Annual Day/image0.jpg").toPath());
		// Bytes 1 to 3 of a PNG file's signature read "PNG", so the saved file holds PNG data even
		// though its name ends in .jpg.
		assertEquals("PNG", new String(saved, 1, 3));
	}

	@Test
	public void feedbackIsSentAndThenListed() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Feed Back");
		Activity feedback = App.next();
		// The status and response columns are cut short, as "Resol.." and "Route tim...".
		assertEquals(Arrays.asList("301\nThe bus comes late in the morning\n" + date("today-12") + "\nResol..\nRoute tim..."),
				App.items(feedback, "listView1"));
		App.tap(feedback, "add");
		Activity add = App.next();
		App.type(add, "editText1", "Homework load");
		App.type(add, "editText2", "Too much homework on weekends");
		App.click(add, "Submit");
		assertTrue(App.text(add).contains("Feed Back Added Successfully."));
		back(add, feedback);
		// The new feedback gets id 303 and shows as the second row with status Open and "--" where
		// no response exists yet.
		assertEquals("303\nToo much homework on weekends\n" + date("today") + "\nOpen\n--", App.items(feedback, "listView1").get(1));
		assertEquals("Homework load", Data.find("feedbacks", "Id", "303").getString("Subject"));
	}

	@Test
	public void emptyListsEmptyFieldsAndAnEmptyManagerPhone() throws Exception {
		// This number has no messages or feedback, so the empty-list paths show.
		Activity home = App.login("9000000012");
		App.click(home, "Alerts");
		Activity alerts = App.next();
		App.click(alerts, "Messages");
		assertTrue(App.text(alerts).contains("\"Oops! No data found!\""));
		App.click(home, "Events");
		press(App.next(), "Science Fair");
		// An event manager with no phone shows nothing after the colon, and the screen still
		// opens.
		assertTrue(App.text(App.next()).contains("Science Fair\nEvent Manager\n:  RAVI KUMAR\nContact No\n:  \nDescription"));
		App.click(home, "Feed Back");
		Activity feedback = App.next();
		assertEquals(0, ((AdapterView<?>) App.view(feedback, "listView1")).getCount());
		App.tap(feedback, "add");
		Activity add = App.next();
		App.type(add, "editText1", "Transport");
		App.click(add, "Submit");
		assertEquals("Please fill in all fields", App.toast());
		App.type(add, "editText1", "");
		App.type(add, "editText2", "The bus is late");
		App.click(add, "Submit");
		assertEquals("Please fill in all fields", App.toast());
		// Both refused submits stored nothing; the seeded feedback list keeps its two entries.
		assertEquals(2, Data.list("feedbacks").length());
	}

	/** Google's service delivers a push as it would: the RECEIVE broadcast, whose receiver starts the app's GCMIntentService;
	 *  the host then runs that service for each intent it was started with (the login's registration first). */
	private static void push(String message) {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast only reaches the receiver, which starts the service instead of handling
		// the message, so the loop below must run that service.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message));
		App.settle();
		// Each started intent gets its own service, created, handled and destroyed; the loop
		// settles after each and stops once no started service is left.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; App.settle())
			Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent().destroy();
	}

	/** Taps the shown text, a showing dialog's first: its view or the nearest clickable one holding it gets the click
	 *  (App.click hands a list row's tap to the list, but these rows' views have their own click listeners). */
	private static void press(Activity a, String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		View v = null;
		// Only showing dialogs are searched, the latest first, so text in a popup over the screen
		// wins over the same text on the screen.
		for (int i = dialogs.size() - 1; v == null && i >= 0; i--)
			if (dialogs.get(i).isShowing())
				v = find(dialogs.get(i).getWindow().getDecorView(), text);
		if (v == null)
			v = find(a.getWindow().getDecorView(), text);
		// Climbs from the matched text view to the first clickable ancestor, such as the row
		// layout that carries the click listener.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		App.settle();
	}

	private static View find(View v, String text) {
		// A view that is not visible is skipped along with all its children, so hidden text never
		// matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// The match is on the whole text, so "Annual Day" does not match "Annual Day
		// celebrations".
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// Depth-first search that returns the first match in child order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Presses Back on a screen started for a result and hands its result to the screen that started it, as Android does. */
	private static void back(Activity child, Activity parent) {
		// Only the key-down event is sent, and the screen's handling of Back sets its result.
		child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The parent's next started-for-result intent serves as the request, so receiveResult can
		// pair the result with the request the parent made.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		App.settle();
	}

	private static String date(String spec) throws Exception {
		// Homework and feedback rows show dates this way, e.g. "today+1" becomes tomorrow as
		// two-digit day, short month and four-digit year.
		return Data.format("dd MMM yyyy", Data.day(spec));
	}
}
