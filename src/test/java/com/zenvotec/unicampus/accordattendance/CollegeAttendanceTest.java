/*
 * Runs a college teacher's period-wise attendance. Before each test the business rule
 * HOURLY_ATTENADANCE is set true in the server's data, which makes the tile open
 * AttendanceModulebatchregular. Helpers pick the chain of drop-downs for a class year or a batch,
 * press a row's Clear button, and read today's record of a period from the server. Tests cover
 * marking, saving with nobody absent, reverting, batches and the View tab's report.
 */
package com.zenvotec.unicampus.accordattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.App;
import com.zenvotec.unicampus.accordo.R;

import standin.Data;

/** A teacher of a college (business rule HOURLY_ATTENADANCE true) takes the attendance of a period. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen: the mark screen's list then shows every student of a year
public class CollegeAttendanceTest {
	@Before
	public void begin() throws Exception {
		App.begin();
		// Set after App.begin, since its reset rebuilds the server's data.
		Data.find("businessRules", "BusinessRulename", "HOURLY_ATTENADANCE").put("ValueFrom", "true");
	}

	/** The teacher's hourly attendance screen, from the home screen's tile. */
	private static Activity attendance() throws Exception {
		App.click(App.login("9000000002"), "Student Attendance");
		Activity a = App.next();
		assertTrue(a instanceof AttendanceModulebatchregular);
		return a;
	}

	/** Department, Semester, Class, Year, Subject, Period, as the teacher picks them. */
	private static void pick(Activity a, String cls, String year, String subject, String period) {
		// In the take tab, the last pick leads to the mark screen; in the View tab, the same picks
		// fill the report in place.
		App.pick(a, "auto_dept", "Science");
		App.pick(a, "auto_semister", "Semester 1");
		App.pick(a, "et_class", cls);
		App.pick(a, "et_section", year);
		App.pick(a, "auto_subject", subject);
		App.pick(a, "auto_period", period);
	}

	/** The mark screen of today's period of Class 5, I Year. */
	private static Activity period(Activity a, String subject, String period) throws Exception {
		pick(a, "Class 5", "I Year", subject, period);
		Activity mark = App.next();
		assertTrue(mark instanceof MarkAttendanceBatchRegular);
		return mark;
	}

	/** The mark screen of today's Period 3 of the batch Physics Lab A: Batch, Semester, Batch, Period. */
	private static Activity batchPeriod(Activity a) throws Exception {
		// Batch mode skips department, class, year and subject; semester, batch and period are
		// enough.
		App.click(a, "Batch");
		App.pick(a, "auto_semister", "Semester 1");
		App.pick(a, "auto_batch", "Physics Lab A");
		App.pick(a, "auto_period", "Period 3");
		return App.next();
	}

	/** Taps the Clear button of that student's row. */
	private static void clear(Activity mark, String student) {
		ListView list = (ListView) App.view(mark, "list_attendance");
		// Walks the adapter rather than the laid-out rows, building each row with getView. This
		// reaches a student whether or not the list has laid out that row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(student))
				row.findViewById(R.id.btn_clear).performClick();
		}
		App.settle();
	}

	/** The absentees the server holds for today's period whose field has that value; null when the period wasn't taken. */
	private static String held(String periodId, String field, String value) throws Exception {
		JSONArray all = Data.list("periodAttendance");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// Days are compared as yyyy-MM-dd text, so only the date counts. The result is the
			// absentee ids as JSON text, such as ["GV13102"], or [] for a period saved with
			// everyone present; null means there is no record at all.
			if (Data.format("yyyy-MM-dd", Data.day(r.getString("Date"))).equals(Data.format("yyyy-MM-dd", Data.today()))
					&& r.getString("PeriodId").equals(periodId) && r.getString(field).equals(value))
				return r.getJSONArray("Absentees").toString();
		}
		return null;
	}

	@Test
	public void markingAPeriodSavesTheAbsenteesPickedAndShowsThemWhenItIsOpenedAgain() throws Exception {
		Activity mark = period(attendance(), "Physics", "Period 4");
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA", "3\nKAVYA NAIR", "4\nROHAN DAS"), App.items(mark, "list_attendance"));
		App.click(mark, "DEV SHARMA");
		App.click(mark, "KAVYA NAIR");
		// KAVYA NAIR is picked and then cleared before Save, so only DEV SHARMA (GV13102) is
		// saved.
		clear(mark, "KAVYA NAIR"); // un-marked before Save
		App.click(mark, "Save");
		assertTrue(App.text(mark).contains("Absent Attendance details Added Successfully."));
		assertEquals("[\"GV13102\"]", held("4", "ClassId", "13"));

		// menu leads back to the hourly screen, and opening the same period again shows the saved
		// absentee with Clear.
		App.tap(mark, "menu");
		mark = period(App.next(), "Physics", "Period 4");
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA\nClear", "3\nKAVYA NAIR", "4\nROHAN DAS"), App.items(mark, "list_attendance"));
	}

	@Test
	public void savingWithNobodyPickedAsksToSaveEveryonePresent() throws Exception {
		Activity mark = period(attendance(), "Physics", "Period 4");
		App.click(mark, "Save");
		// No saves nothing and leaves no record; Yes saves the period with an empty absentee list.
		assertTrue(App.text(mark).contains("Do you want to save all students attendance data"));
		App.click(mark, "No");
		assertNull(held("4", "ClassId", "13"));
		App.click(mark, "Save");
		App.click(mark, "Yes");
		assertTrue(App.text(mark).contains("Absent details saved successfully."));
		assertEquals("[]", held("4", "ClassId", "13"));
	}

	@Test
	public void resettingAPeriodClearsItsAttendance() throws Exception {
		Activity mark = period(attendance(), "Physics", "Period 1");
		// Period 1 starts with KAVYA NAIR saved absent. Clearing a saved absentee offers to revert
		// the whole period, and Yes deletes its record.
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA", "3\nKAVYA NAIR\nClear", "4\nROHAN DAS"), App.items(mark, "list_attendance"));
		clear(mark, "KAVYA NAIR");
		assertTrue(App.text(mark).contains("Do you want to revert all students attendance"));
		App.click(mark, "Yes");
		assertTrue(App.text(mark).contains("Attendance is successfully reverted"));
		assertNull(held("1", "ClassId", "13"));
		assertEquals(Arrays.asList("1\nASHA RAO", "2\nDEV SHARMA", "3\nKAVYA NAIR", "4\nROHAN DAS"), App.items(mark, "list_attendance"));
	}

	@Test
	public void aBatchPeriodIsMarkedShownAgainAndReset() throws Exception {
		Activity mark = batchPeriod(attendance());
		// The batch's list holds two students with roll number 1; NEHA PATIL is GV13201.
		assertEquals(Arrays.asList("1\nASHA RAO", "1\nNEHA PATIL", "2\nDEV SHARMA"), App.items(mark, "list_attendance"));
		App.click(mark, "NEHA PATIL");
		App.click(mark, "Save");
		assertTrue(App.text(mark).contains("Absent Attendance details Added Successfully."));
		assertEquals("[\"GV13201\"]", held("3", "BatchId", "801"));

		App.tap(mark, "menu");
		mark = batchPeriod(App.next());
		assertEquals(Arrays.asList("1\nASHA RAO", "1\nNEHA PATIL\nClear", "2\nDEV SHARMA"), App.items(mark, "list_attendance"));
		clear(mark, "NEHA PATIL");
		App.click(mark, "Yes");
		// Reverting batch 801's period leaves batch 802's record for the same period untouched.
		assertNull(held("3", "BatchId", "801"));
		assertEquals("[\"GV14101\"]", held("3", "BatchId", "802"));
	}

	@Test
	public void theReportCountsTheSubjectsPeriodsTakenAndARowOpensTheClass() throws Exception {
		Activity a = attendance();
		App.click(a, "View");
		pick(a, "Class 5", "II Year", "Mathematics", "Period 1");
		// Picking II Year gives only a toast. The report rows are class, subject and periods
		// taken: Physics 2, Chemistry 1.
		assertEquals("No Teaching Classes for this Staff", App.toast()); // no period of II Year taken today
		App.pick(a, "et_section", "I Year");
		App.pick(a, "auto_subject", "Physics");
		App.pick(a, "auto_period", "Period 1");
		assertTrue(App.text(a), App.text(a).contains("Class 5\nPhysics\n2\nClass 5\nChemistry\n1\n"));
		// A row opens AttendanceDetails for that class year, which lists its 4 students.
		App.click(a, "Chemistry");
		Activity details = App.next();
		assertTrue(details instanceof AttendanceDetails);
		assertTrue(App.text(details).contains("Class 5 - I Year"));
		assertEquals(4, App.items(details, "list_attendance").size());
	}

	@Test
	public void theMarkScreensViewTabReportsTooAndItsRowOpensTheClass() throws Exception {
		Activity mark = period(attendance(), "Physics", "Period 4");
		App.click(mark, "View");
		pick(mark, "Class 5", "I Year", "Chemistry", "Period 3");
		// The same two rows appear here as in the module's View tab, even though Chemistry and
		// Period 3 were picked.
		assertTrue(App.text(mark), App.text(mark).contains("Class 5\nPhysics\n2\nClass 5\nChemistry\n1\n"));
		App.click(mark, "Physics");
		Activity details = App.next();
		assertTrue(App.text(details).contains("Class 5 - I Year"));
		assertEquals(4, App.items(details, "list_attendance").size());
	}
}
