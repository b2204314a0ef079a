/*
 * Drives the online-class, homework and photo-upload screens through App. Each test logs in as a
 * parent, teacher or admin and opens the tile, then checks the listed rows, the screen a button
 * starts and what the server's data then holds. Row buttons go through the local tap helper, which
 * leaves disabled buttons alone, so a class that cannot be joined starts nothing. The photo test
 * reads widths through shown, which polls until the image loader has replaced what it shows while
 * loading.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.App;
import com.zenvotec.unicampus.shared.AppSettings;

import standin.Data;

/** Online classes (parent and teacher), the teacher's homework tile and student photos. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	@Test
	public void parentJoinsTodaysClassAndIsMarkedPresent() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Online Classes");
		Activity online = App.next();
		assertTrue(App.items(online, "listViewOnline").get(0).startsWith("Mathematics\nMEERA IYER"));
		tap(online, 0, R.id.btn_joinclass);
		Activity join = App.next();
		assertTrue(join instanceof MarkAttendanceStudent);
		// The join screen's WebView loads the class's meeting link.
		assertEquals("https://meet.school.example/gvps-5a-maths", shadowOf((WebView) App.view(join, "webView_Join")).getLastLoadedUrl());
		// Joining leaves two join rows for event 801 in the server's data, in this order.
		assertEquals(Arrays.asList("GV13102", "GV13101"), joined("801"));
	}

	@Test
	public void teacherTakesAttendanceOfASectionsClass() throws Exception {
		App.click(App.login("9000000002"), "Online Classes");
		Activity online = App.next();
		// Subject, class and section are picked in turn to narrow the list to that section's
		// classes.
		App.pick(online, "auto_subject", "Mathematics");
		App.pick(online, "et_class", "Class 5");
		App.pick(online, "et_section", "A");
		List<String> classes = App.items(online, "listViewOnline");
		assertEquals(2, classes.size());
		assertTrue(classes.get(0).startsWith("Mathematics\nMEERA IYER") && classes.get(0).contains("Take Attendance"));
		tap(online, 0, R.id.btn_take_Online_Attendance);
		Activity attendance = App.next();
		// rows pairs each student's name with their status, so only one student is present.
		assertEquals(Arrays.asList("ASHA RAO Absent", "DEV SHARMA Present", "KAVYA NAIR Absent", "ROHAN DAS Absent"),
				rows(((ListActivity) attendance).getListView()));
	}

	@Test
	public void teachersHomeWorkTileShowsHerClassesHomework() throws Exception {
		App.click(App.login("9000000002"), "Home Work");
		Activity homework = App.next();
		assertTrue(homework instanceof StaffHomework);
		assertTrue(App.text(homework).contains("Class 5"));
		List<String> tasks = App.items(homework, "listView1");
		// Three tasks are listed; the assertion after this one checks that one task shows and
		// another does not.
		assertEquals(3, tasks.size());
		assertTrue(tasks.toString().contains("Fractions worksheet") && !tasks.toString().contains("Decimals exercise 4"));
	}

	@Test
	public void uploadedPhotoShowsInTheStudentsProfile() throws Exception {
		App.click(App.login("9000000003"), "Upload Photo");
		Activity upload = App.next();
		App.pick(upload, "actv_class", "Class 5");
		App.pick(upload, "actv_section", "A");
		App.pick(upload, "actv_name", "ASHA RAO");
		assertTrue(App.text(upload).contains("Admission No\nGV2019014"));
		ImageView photo = (ImageView) App.view(upload, "imageView1");
		assertEquals(64, shown(photo)); // the blank picture the data names
		// Tapping the photo offers a choice; Gallery asks for a gallery pick for a result,
		// captured below.
		App.tap(upload, "imageView1");
		App.click(upload, "Gallery");
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 30 JPEG encoded in memory serves as the picked picture.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver hands these bytes back for the picked Uri.
		shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		// Returns the pick as the gallery would, which makes the screen decode and upload it.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		App.settle();
		int width = shown(photo); // the picked picture as the host decodes it: what the app uploads
		// The server saved the photo path under the student's user id.
		assertTrue(Data.user("GV13101").getString("PhotoPath").endsWith("/images/photos/GV13101-1.jpg"));
		App.pick(upload, "actv_name", "ASHA RAO");
		// Picking the student again loads the photo from the server, and it must show at the same
		// width as the one uploaded.
		assertEquals(width, shown(photo));
		assertNotEquals(64, width);
		// an upload that can't reach the school's server says so
		new AppSettings(upload).setAppSetting("SettingURL", "https://offline.school.example/");
		// A fresh stream is registered for the second pick, since the first has been read.
		shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		App.settle();
		assertTrue(App.toast(), App.toast().contains("offline.school.example"));
	}

	/** Only today's classes are listed, and a class can be joined only while it runs: one the server refuses opens no link. */
	@Test
	public void classTimes() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Online Classes");
		Activity online = App.next();
		// The same date form as the rows show.
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		List<String> classes = App.items(online, "listViewOnline");
		assertEquals(2, classes.size());
		assertTrue(classes.get(0).contains(today) && classes.get(1).contains(today));
		assertTrue(classes.get(1).startsWith("Science"));
		// Row 1 is the Science class; neither the tap helper nor the server lets it open a screen
		// or record a join.
		tap(online, 1, R.id.btn_joinclass);
		assertNull(App.next());
		assertTrue(joined("802").isEmpty());

		// Started directly with today's date and an event id the server does not hold.
		Activity join = App.start(new Intent(online, MarkAttendanceStudent.class).putExtra("urlLink", "https://meet.school.example/x")
				.putExtra("getEventStartDate", today).putExtra("eventID", "999"));
		assertNull(shadowOf((WebView) App.view(join, "webView_Join")).getLastLoadedUrl());
	}

	/** Taps the button of that id on a shown row of the class list, as a finger does: a disabled one takes no tap. */
	private static void tap(Activity a, int row, int id) {
		// getChildAt reaches only rows that are laid out, so the row must be among the shown ones.
		View button = ((ListView) App.view(a, "listViewOnline")).getChildAt(row).findViewById(id);
		if (button.isEnabled())
			button.performClick();
		// Settles whether or not a click happened, so any screen the click asks for is ready for
		// next().
		App.settle();
	}

	/** The shown text of each row of a list, its texts joined by spaces. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row afresh, so rows that are not
			// shown are read too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_status)).getText());
		}
		return rows;
	}

	/** Who the server holds as having joined that class. */
	private static List<String> joined(String eventId) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Every onlineJoins row for that event, in the order the data holds them.
		for (JSONObject j : Data.where("onlineJoins", "EventID", eventId))
			ids.add(j.getString("UserId"));
		return ids;
	}

	/** The width of the picture the view shows once the image loader's download has come (def_image, 8 px, while loading). */
	private static int shown(ImageView view) throws Exception {
		// Settles before each read so the looper and background tasks can deliver the loader's
		// bitmap, then sleeps 50 ms between tries.
		for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
			App.settle();
			int width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
			// Returns once the width is no longer the one it waits out, or after 5 s with whatever
			// is shown.
			if (width != 96 || System.currentTimeMillis() > end)
				return width;
		}
	}
}
