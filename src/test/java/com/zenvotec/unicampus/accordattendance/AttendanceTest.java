/*
 * Drives a teacher's daily attendance through App. attendance() logs in and opens
 * AttendanceModule, and day(n) opens the marking of Class 5 - A for a past day through its
 * bookmark. pickDate sets a day in the date picker, clear presses a row's Clear button, and absent
 * reads the server's absences for a day. The server's data starts with ASHA RAO and KAVYA NAIR
 * absent four days ago, which several tests build on. Tests compare what the screens show with
 * what the server holds after each save or revert.
 */
package com.zenvotec.unicampus.accordattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.App;
import com.zenvotec.unicampus.accordo.R;

import standin.Data;

/** A teacher's daily attendance of a class, from the home screen's "Student Attendance" tile. */
// a phone's screen, tall enough to show a class's students
@Config(qualifiers = "w360dp-h640dp")
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	/** The teacher's AttendanceModule, opened from the home screen. */
	static Activity attendance() throws Exception {
		App.click(App.login("9000000002"), "Student Attendance");
		return App.next();
	}

	/** MarkAttendance of the bookmarked Class 5 - A for the day that many days ago. */
	static Activity day(int daysAgo) throws Exception {
		Activity a = attendance();
		pickDate(a, "et_date", daysAgo);
		// Clicking the bookmark row after the date is set asks for MarkAttendance of that class
		// for that day.
		App.click(a, "Class 5 - A");
		return App.next();
	}

	/** Touches the date field and sets the day that many days ago in the date picker it opens. */
	static void pickDate(Activity a, String id, int daysAgo) {
		// Counts back from now, so 4 gives the date four days before today; Calendar.add rolls the
		// month and year over as needed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Only ACTION_DOWN is sent; that alone opens the picker, which is then the latest dialog.
		App.view(a, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	/** Taps the Clear button of the student's row (App.click would tap the row). */
	static void clear(Activity a, String student) {
		ListView list = (ListView) App.view(a, "list_attendance");
		// Walks the laid-out rows rather than the adapter, so only rows on screen are reached. The
		// tall screen set by @Config keeps all four students' rows laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(student))
				row.findViewById(R.id.btn_clear).performClick();
		}
		App.settle();
	}

	/** The students the server holds absent on the day that many days ago. */
	static List<String> absent(int daysAgo) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray all = Data.list("absences");
		// Dates are compared as days through Data.day, and the ids are sorted so the order the
		// server keeps them in doesn't matter.
		for (int i = 0; i < all.length(); i++)
			if (Data.day(all.getJSONObject(i).getString("Date")).getTimeInMillis() == Data.day("today-" + daysAgo).getTimeInMillis())
				ids.add(all.getJSONObject(i).getString("UserId"));
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void theTappedStudentsAreSavedAbsentForTheDayAndShownSoWhenItIsOpenedAgain() throws Exception {
		Activity a = attendance();
		App.pick(a, "et_class", "Class 5");
		App.pick(a, "et_section", "A");
		Activity mark = App.next();
		assertTrue(App.text(mark).contains("Class 5 - A\nBookmark\nDate : " + Data.format("d MMM yyyy", Data.today())));
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA", "3\nKAVYA NAIR", "4\nROHAN DAS"), App.items(mark, "list_attendance"));
		App.click(mark, "DEV SHARMA");
		App.click(mark, "ROHAN DAS");
		App.click(mark, "Save");
		assertTrue(App.text(mark).contains("Absent Attendance details Added Successfully."));
		// DEV SHARMA and ROHAN DAS are GV13102 and GV13104.
		assertEquals(Arrays.asList("GV13102", "GV13104"), absent(0));
		App.click(mark, "OK");
		App.click(mark, "Mark");
		App.click(App.next(), "Class 5 - A");
		// Reopened for today, the saved absentees carry a Clear button.
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA\nClear", "3\nKAVYA NAIR", "4\nROHAN DAS\nClear"),
				App.items(App.next(), "list_attendance"));
	}

	@Test
	public void savingAddsToTheDaysAbsenteesAndSavingNobodyIsRefused() throws Exception {
		// The day four days ago already holds two absentees, and they show Clear.
		Activity mark = day(4);
		assertEquals(Arrays.asList("1\nASHA RAO\nClear", "2\nDEV SHARMA", "3\nKAVYA NAIR\nClear", "4\nROHAN DAS"),
				App.items(mark, "list_attendance"));
		App.click(mark, "Save");
		// Save with nobody newly picked is refused, even though the day already has saved
		// absentees.
		assertEquals("Please Select Students to Mark Absent", App.toast());
		// a student tapped twice is not picked
		App.click(mark, "ROHAN DAS");
		App.click(mark, "ROHAN DAS");
		App.click(mark, "DEV SHARMA");
		App.click(mark, "Save");
		// A save for a past day reports that no SMS goes out.
		assertTrue(App.text(mark).contains("\"Absent details saved successfully but sms could not be sent for past dates\""));
		// ROHAN DAS, tapped twice, is not saved. The server keeps GV13101 and GV13103 and adds DEV
		// SHARMA's GV13102.
		assertEquals(Arrays.asList("GV13101", "GV13102", "GV13103"), absent(4));
	}

	@Test
	public void clearTakesASavedAbsenteeOffTheDayAndOnlyUnpicksAnUnsavedOne() throws Exception {
		Activity mark = day(4);
		// Clearing a saved absentee reverts it at the server at once: ASHA RAO (GV13101) leaves
		// and KAVYA NAIR (GV13103) stays.
		clear(mark, "ASHA RAO");
		assertTrue(App.text(mark).contains("Reverted successfully but SMS could not be sent for past dates"));
		assertEquals(Arrays.asList("GV13103"), absent(4));
		App.click(mark, "OK");
		App.click(mark, "ROHAN DAS");
		// ROHAN DAS was only tapped, so Clear just unpicks him and the server's list is unchanged.
		clear(mark, "ROHAN DAS");
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA", "3\nKAVYA NAIR\nClear", "4\nROHAN DAS"), App.items(mark, "list_attendance"));
		assertEquals(Arrays.asList("GV13103"), absent(4));
	}

	@Test
	public void theStarBookmarksTheClassSectionOnTheMarkTabAndUnstarringRemovesIt() throws Exception {
		Activity a = attendance();
		// The initial data has one bookmark. Starring Class 5 - B on its mark screen adds it, and
		// starring it again deletes it.
		assertEquals(Arrays.asList("Class 5 - A"), App.items(a, "lv_bookmark"));
		App.pick(a, "et_class", "Class 5");
		App.pick(a, "et_section", "B");
		Activity mark = App.next();
		App.tap(mark, "img_bookmark");
		assertTrue(App.text(mark).contains("Book Mark Added Successfully."));
		App.click(mark, "OK");
		App.click(mark, "Mark");
		a = App.next();
		// Mark leads back to AttendanceModule, whose bookmark list then holds both.
		assertTrue(App.text(a).startsWith("Menu\nStudent Attendance\nHome\n"));
		assertEquals(Arrays.asList("Class 5 - A", "Class 5 - B"), App.items(a, "lv_bookmark"));
		App.click(a, "Class 5 - B");
		mark = App.next();
		App.tap(mark, "img_bookmark");
		assertTrue(App.text(mark).contains("Book Mark Deleted Successfully."));
		App.click(mark, "OK");
		App.click(mark, "Mark");
		assertEquals(Arrays.asList("Class 5 - A"), App.items(App.next(), "lv_bookmark"));
	}

	@Test
	public void theDaysSummaryListsEachTeachingClassAndARowOpensItsAbsenteesFirst() throws Exception {
		Activity a = attendance();
		App.click(a, "View");
		assertTrue(App.text(a).contains("Class\nSection\nTotal\nPresent\nAbsent\n"));
		// The columns are class, section, total, present and absent; nobody is absent today in any
		// class.
		assertEquals(Arrays.asList("Class 5\nA\n4\n4\n0", "Class 5\nB\n1\n1\n0", "Class 6\nA\n1\n1\n0"), App.items(a, "lv_abscentlist"));
		pickDate(a, "et_date_view", 4);
		// Four days ago, Class 5 A has 4 students: 2 present and 2 absent.
		assertEquals("Class 5\nA\n4\n2\n2", App.items(a, "lv_abscentlist").get(0));
		App.click(a, "Class 5");
		Activity details = App.next();
		// The two absentees, ASHA RAO and KAVYA NAIR, come first, ahead of roll order.
		assertEquals(Arrays.asList("1\nASHA RAO", "3\nKAVYA NAIR", "2\nDEV SHARMA", "4\nROHAN DAS"), App.items(details, "list_attendance"));
		App.click(details, "Edit");
		// Edit opens MarkAttendance for the summary's day rather than today, with the saved
		// absentees showing Clear.
		Activity mark = App.next();
		assertTrue(App.text(mark).contains("Date : " + Data.format("d MMM yyyy", Data.day("today-4"))));
		assertFalse(App.text(mark).contains("Tap the students to mark absent"));
		assertEquals(Arrays.asList("1\nASHA RAO\nClear", "2\nDEV SHARMA", "3\nKAVYA NAIR\nClear", "4\nROHAN DAS"),
				App.items(mark, "list_attendance"));
		// MarkAttendance's own View tab: today's summary
		App.click(mark, "View");
		assertEquals(Arrays.asList("Class 5\nA\n4\n4\n0", "Class 5\nB\n1\n1\n0", "Class 6\nA\n1\n1\n0"), App.items(mark, "lv_abscentlist"));
		App.click(mark, "Class 6");
		assertEquals(Arrays.asList("1\nIRFAN KHAN"), App.items(App.next(), "list_attendance"));
	}

	@Test
	public void theSubjectWiseReportAsTheHostStartsIt() throws Exception {
		// The login comes first. Both report screens are then started straight from an intent
		// whose paramids map holds the class, section and date range.
		App.login("9000000002");
		HashMap<String, String> ids = new HashMap<String, String>();
		ids.put("ClassId", "13");
		ids.put("SectionId", "131");
		ids.put("ClassName", "Class 5");
		ids.put("StartDt", Data.format("d/M/yyyy", Data.day("today-5")));
		ids.put("EndDt", Data.format("d/M/yyyy", Data.day("today-1")));
		// Each row is roll, name, days present and percent over the five days from 5 days ago to
		// yesterday. ASHA RAO and KAVYA NAIR, absent four days ago, have 4 of 5, which is 80.0;
		// the others have 5 of 5, which is 100.0.
		List<String> rows = Arrays.asList("1\nASHA RAO\n4\n80.0", "2\nDEV SHARMA\n5\n100.0", "3\nKAVYA NAIR\n4\n80.0", "4\nROHAN DAS\n5\n100.0");
		Activity details = App.start(new Intent(RuntimeEnvironment.getApplication(), AttendanceDetails.class).putExtra("paramids", ids));
		assertTrue(App.text(details).contains("Class Name - Class 5"));
		List<String> shown = App.items(details, "list_attendance");
		// AttendanceDetails' first list item is left out of the comparison;
		// ClassSelectedStudentList shows just the rows.
		assertEquals(rows, shown.subList(1, shown.size()));
		Activity list = App.start(new Intent(RuntimeEnvironment.getApplication(), ClassSelectedStudentList.class).putExtra("paramids", ids));
		assertEquals(rows, App.items(list, "list_class"));
	}
}
