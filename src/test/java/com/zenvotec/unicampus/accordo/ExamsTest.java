/*
 * Checks the parent's attendance calendar, timetable, exam schedule and marks, and the class
 * teacher's CCE screens. Expected values are mostly derived from the Data records at run time,
 * with dates written relative to today (such as "today-4"), so the tests pass on any day within
 * the academic year. day() and daysSoFar() work out each day's status as the school's data has it,
 * and the assertions compare those results with the calendar's colours and counts and with the
 * attendance footer under the marks. The teacher tests log in as the class teacher, start each
 * screen from an Intent, enter marks through the rows of the list, and read the saved marks back
 * from Data.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.App;

import standin.Data;

/** A parent's attendance calendar, timetable, exam schedule and marks, and a teacher's CCE exams, marks entry, co-scholastic marks. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	// ---- attendance calendar (Attendance1 with CalendarFragment)

	/** The child's day by the school's data: H holiday, A absent, S Sunday, P present; null a later school day. */
	private static String day(Calendar d) throws Exception {
		// Holidays are checked before absences, so an absence recorded on a holiday counts as H,
		// and a holiday on a Sunday counts as H, not S.
		JSONArray h = Data.list("holidays"), a = Data.list("absences");
		for (int i = 0; i < h.length(); i++)
			if (Data.day(h.getJSONObject(i).getString("Date")).compareTo(d) == 0)
				return "H";
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("UserId").equals("GV13101") && Data.day(a.getJSONObject(i).getString("Date")).compareTo(d) == 0)
				return "A";
		// Any other day is S if it is a Sunday, null if it is after today, and P otherwise.
		return d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? "S" : d.after(Data.today()) ? null : "P";
	}

	private static CalendarFragment calendar(Activity a) {
		return (CalendarFragment) ((Attendance1) a).getSupportFragmentManager().findFragmentById(R.id.calendar1);
	}

	/** Moves the calendar to that day's month with its buttons. */
	private static void showMonth(Activity a, Calendar d) {
		CalendarFragment f = calendar(a);
		int diff;
		// The fragment's m_nMonth is 1-based while Calendar.MONTH is 0-based, hence the +1; for a
		// calendar at March 2024 and a target of December 2023, diff = -12 + 12 - 3 = -3, so "<"
		// is clicked three times.
		while ((diff = (d.get(Calendar.YEAR) - f.m_nYear) * 12 + d.get(Calendar.MONTH) + 1 - f.m_nMonth) != 0)
			App.click(a, diff < 0 ? "<" : ">");
	}

	/** The calendar shows that day's month with each day coloured and counted as the school's data has it. */
	private static void assertMonth(Activity a, Calendar month) throws Exception {
		CalendarFragment f = calendar(a);
		assertEquals(Data.format("MMMM yyyy", month).toUpperCase(), f.m_tvTitle.getText().toString());
		int[] n = new int[3];
		// The grid has 42 cells, six weeks of seven days, and cells that belong to the months on
		// either side are skipped.
		for (int i = 0; i < 42; i++) {
			Calendar d = Data.today();
			d.setTime(f.m_CellDates[i]);
			if (d.get(Calendar.MONTH) != month.get(Calendar.MONTH))
				continue;
			// String.valueOf turns a null status into "null"; that and "S" are not found in "PAH",
			// so k is -1 and the day takes the plain title colour.
			int k = "PAH".indexOf(String.valueOf(day(d)));
			int colour = new int[] { R.color.lightgreen, R.color.lightbrown, R.color.lightyellow, R.color.titletextcolor }[k < 0 ? 3 : k];
			assertEquals(d.getTime().toString(), a.getResources().getColor(colour), ((ColorDrawable) f.m_Cells[i].getBackground()).getColor());
			// Days with no status add 0, so only P, A and H days are counted.
			n[k < 0 ? 0 : k] += k < 0 ? 0 : 1;
		}
		// The message is passed to assertTrue so a failure shows the screen's whole text.
		assertTrue(App.text(a), App.text(a).contains("Present: " + n[0] + "\nAbsent: " + n[1] + "\nHolidays: " + n[2] + "\n"));
	}

	@Test
	public void attendanceShowsTheMonthColouredAndCountedAndADaysReason() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Attendance");
		Activity a = App.next();
		assertMonth(a, Data.today());
		// another month of the year: the one before, or after in the year's first month
		Calendar other = Data.today();
		// The month moves forward only when today is in the academic year's first month, so the
		// other month always stays within the year.
		other.add(Calendar.MONTH, other.get(Calendar.MONTH) == Data.academicYear()[0].get(Calendar.MONTH) ? 1 : -1);
		showMonth(a, other);
		assertMonth(a, other);
		Calendar absent = Data.day("today-4");
		showMonth(a, absent);
		// The cell is found by comparing exact millisecond times, so Data.day must return the day
		// at the same time of day as the calendar's cell dates.
		for (int i = 0; i < 42; i++)
			if (calendar(a).m_CellDates[i].getTime() == absent.getTimeInMillis())
				calendar(a).m_Cells[i].performClick();
		App.settle();
		// Tapping the absent day shows its reason in a dialog.
		assertTrue(App.text(a).endsWith("Fever\nOK\n"));
	}

	@Test
	public void aMonthOutsideTheAcademicYearIsRefused() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Attendance");
		Activity a = App.next();
		Calendar after = Data.academicYear()[1];
		// One month past the end of the academic year is reached with the ">" button.
		after.add(Calendar.MONTH, 1);
		showMonth(a, after);
		assertTrue(App.text(a).endsWith("Oops! Present Date Out of Academic year\nOK\n"));
	}

	// ---- timetable

	/** Picks that date in the timetable's date picker. */
	private static void pickDate(Activity a, Calendar d) {
		App.tap(a, "tv_Date");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
		App.click(a, "OK");
	}

	/** The first day after today on that week day. */
	private static Calendar next(int weekDay) {
		Calendar d = Data.today();
		// The do-while steps at least one day, so a day on the same week day as today is the next
		// week's, never today.
		do
			d.add(Calendar.DAY_OF_MONTH, 1);
		while (d.get(Calendar.DAY_OF_WEEK) != weekDay);
		return d;
	}

	@Test
	public void timetableShowsTodaysPeriodsAndThoseOfAPickedDate() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Time Table");
		Activity t = App.next();
		assertTrue(App.text(t).contains("Class 5\n" + Data.format("dd-MMM-yyyy", Data.today())));
		// A Sunday has no periods, so the check of today's list is skipped on Sundays.
		if (Data.today().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			List<String> periods = App.items(t, "listView1");
			assertEquals(3, periods.size());
			assertTrue(periods.get(0).startsWith("1\n09:00 AMto09:45 AM\n"));
		}
		pickDate(t, next(Calendar.SATURDAY));
		// The third Saturday period has no subject and teacher line.
		assertEquals(Arrays.asList("1\n09:00 AMto09:45 AM\nMathematics - ANIL MEHTA", "2\n09:45 AMto10:30 AM\nEnglish - MEERA IYER",
				"3\n10:45 AMto11:30 AM"), App.items(t, "listView1"));
	}

	@Test
	public void aSundayOrAHolidayIsRefused() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Time Table");
		Activity t = App.next();
		pickDate(t, next(Calendar.SUNDAY));
		assertTrue(App.text(t).endsWith("Selected date is Sunday\nOK\n"));
		App.click(t, "OK");
		Calendar holiday = Data.day("today-9");
		String name = "Founders Day";
		// A holiday that falls on a Sunday would get the Sunday message, so in that case the later
		// holiday at today+11 is picked.
		if (holiday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			holiday = Data.day("today+11");
			name = "Harvest Festival";
		}
		pickDate(t, holiday);
		assertTrue(App.text(t).endsWith("Selected date is " + name + "\nOK\n"));
	}

	// ---- exam schedule and marks, parent

	/** The child's attendance so far this academic year: working days, present days. */
	private static int[] daysSoFar() throws Exception {
		int[] n = new int[2];
		// Counts from the first day of the academic year through today, inclusive: working days
		// are P and A days, so holidays and Sundays are excluded.
		for (Calendar d = Data.academicYear()[0]; !d.after(Data.today()); d.add(Calendar.DAY_OF_MONTH, 1)) {
			n[0] += "PA".contains(String.valueOf(day(d))) ? 1 : 0;
			n[1] += "P".equals(day(d)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void scheduleShowsAnExamsScheduleAndItsMarksWithTheFooter() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Examination");
		Activity s = App.next();
		assertTrue(s instanceof Schedule);
		App.pick(s, "spinner_schedule", "SA1");
		assertEquals(Arrays.asList(Data.format("dd MMM yyyy", Data.day("today-20")) + "\n09:30 AM to 12:30 PM\nEnglish",
				Data.format("dd MMM yyyy", Data.day("today-19")) + "\n09:30 AM to 12:30 PM\nMathematics",
				Data.format("dd MMM yyyy", Data.day("today-18")) + "\n09:30 AM to 12:30 PM\nScience",
				Data.format("dd MMM yyyy", Data.day("today-17")) + "\n09:30 AM to 12:30 PM\nSocial Studies"), App.items(s, "schedule_listview"));
		// Tapping the header switches from the schedule to the marks.
		App.tap(s, "ll_mheader");
		App.tap(s, "radio1");
		App.pick(s, "spinner_marks", "SA1");
		int[] days = daysSoFar();
		// The percentage is the total of 68, 74, 71 and 65, which is 278, out of 320, giving
		// 86.875, shown as 86.88.
		assertTrue(App.text(s), App.text(s).contains("English\n80\n68\nA2\n9\nMathematics\n80\n74\nA1\n10\nScience\n80\n71\nA2\n9\n"
				+ "Social Studies\n80\n65\nA2\n9\nResult\nPercentage\n86.88\nResult\nPass\nRank\n2\nGrade\nA2\nGPA\n9.3\n"
				+ "Attendance\nWorking Days\n" + days[0] + "\nPresent Days\n" + days[1] + "\n"));
	}

	@Test
	public void anAbsentPaperShowsABAndFailsWithNoRank() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Examination");
		Activity s = App.next();
		App.tap(s, "ll_mheader");
		App.pick(s, "spinner_marks", "FA2");
		// An absent paper shows AB with grade E and point 0, and it makes the result Fail with no
		// rank.
		assertTrue(App.text(s), App.text(s).contains("Science\n20\nAB\nE\n0\nSocial Studies\n20\n16\nB1\n8\nResult\nPercentage\n67.50\nResult\nFail\nRank\nNA\n"));
	}

	@Test
	public void aCbseSchoolShowsTheScheduleBasicMarksWithAttendanceAndTheTermReport() throws Exception {
		// Setting the board type before login makes the Examination tile open CCESchedule in place
		// of Schedule.
		Data.school().put("boardtype", "CBSE");
		App.click(App.login("9000000001", "ASHA RAO"), "Examination");
		Activity s = App.next();
		assertTrue(s instanceof CCESchedule);
		App.pick(s, "spinner_schedule", "FA1");
		assertEquals(Data.format("dd MMM yyyy", Data.day("today-64")) + "\n09:30 AM to 10:30 AM\nEnglish", App.items(s, "schedule_listview").get(0));
		App.tap(s, "ll_mheader");
		App.pick(s, "spinner_marks", "SA1");
		int[] days = daysSoFar();
		assertTrue(App.text(s), App.text(s).contains("English\n80\n68\nA2\nMathematics\n80\n74\nA1\nScience\n80\n71\nA2\nSocial Studies\n80\n65\nA2\n"
				+ "Attendance\nAbsent Days\n" + (days[0] - days[1]) + "\nWorking Days\n" + days[0] + "\nPresent Days\n" + days[1] + "\n"));
		App.click(s, "Mathematics");
		// Clicking a subject shows that paper's total, grade and grade point.
		assertTrue(App.text(s).endsWith("Subject\nMathematics\nTotal\n74/80\nGrade\nA1\nGradePoint\n10\n"));
		App.click(s, "Subject");
		App.tap(s, "radio1");
		App.pick(s, "spinner_marks", "Term 1");
		// The Term 1 total adds FA1, FA2 and SA1; the absent FA2 paper in Science adds 0, so 16 +
		// 0 + 71 = 87.
		assertTrue(App.text(s), App.text(s).contains("FA1\nFA2\nSA1\nTotal (FA1+FA2+SA1)\nEnglish\n17\n18\n68\n103\nMathematics\n19\n20\n74\n113\nScience\n16\nAB\n71\n87\n"));
	}

	// ---- teacher: CCE exams, marks entry, co-scholastic marks; nothing in the code starts them, so they are started as the host does

	/** Logs in as the class teacher and starts that screen, then picks Class 5 and section A. */
	private static Activity teacherOpens(Class<? extends Activity> screen) throws Exception {
		// The screen is started from the teacher's home screen and shows the lists of the class
		// and section picked.
		Activity a = App.start(new Intent(App.login("9000000002"), screen));
		App.pick(a, "auto_class", "Class 5");
		App.pick(a, "auto_section", "A");
		return a;
	}

	/** The marks field of that row of the students' list, scrolled to. */
	private static EditText marks(Activity a, int row) {
		ListView list = (ListView) App.view(a, "listView1");
		// setSelection scrolls the row into view, and settle lays it out; getChildAt then needs
		// the index relative to the first visible row, since the list only holds views for rows on
		// screen.
		list.setSelection(row);
		App.settle();
		return (EditText) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.text_marks);
	}

	/** Presses OK on the screen's own message dialog (each save task shows the progress dialog over it); returns its message. */
	private static String ok(Dialog d) {
		// textView1 holds the message and textView2 acts as its OK button.
		String message = ((TextView) d.findViewById(R.id.textView1)).getText().toString();
		d.findViewById(R.id.textView2).performClick();
		App.settle();
		return message;
	}

	@Test
	public void cceExamsShowsTheScheduleOfAClassSectionsExam() throws Exception {
		Activity a = teacherOpens(CCEExams.class);
		assertEquals("CCE Exams Schedule", ((TextView) App.view(a, "title")).getText().toString());
		assertEquals(2, ((AutoCompleteTextView) App.view(a, "auto_class")).getAdapter().getCount()); // Class 5 and 6; Class 3 is not CCE
		App.pick(a, "auto_exam", "SA1");
		// Each row's date and time are joined with no separator, and "--" fills the last column.
		assertEquals(Arrays.asList("1\nEnglish\n" + Data.format("dd MMM yyyy", Data.day("today-20")) + "09:30 AM-12:30 PM\n80\n--",
				"2\nMathematics\n" + Data.format("dd MMM yyyy", Data.day("today-19")) + "09:30 AM-12:30 PM\n80\n--",
				"3\nScience\n" + Data.format("dd MMM yyyy", Data.day("today-18")) + "09:30 AM-12:30 PM\n80\n--",
				"4\nSocial Studies\n" + Data.format("dd MMM yyyy", Data.day("today-17")) + "09:30 AM-12:30 PM\n80\n--"), App.items(a, "listView1"));
	}

	@Test
	public void marksEntrySavesMarksWithinTheMaximumAndThenShowsThem() throws Exception {
		Activity a = teacherOpens(CCEExamMarksUpdate.class);
		App.pick(a, "auto_exam", "SA1");
		App.pick(a, "auto_subjects", "Science");
		assertEquals(Arrays.asList("1\nGV2019014\nASHA RAO", "2\nGV2019020\nDEV SHARMA", "3\nGV2019027\nKAVYA NAIR", "4\nGV2019033\nROHAN DAS"),
				App.items(a, "listView1"));
		assertEquals("Max Marks:80.00", ((TextView) App.view(a, "text_max_marks")).getText().toString());
		// Hints show the marks already saved; a student with no saved mark shows 0.0.
		assertEquals("71.0", marks(a, 0).getHint().toString());
		assertEquals("0.0", marks(a, 3).getHint().toString());
		marks(a, 0).setText("0");
		marks(a, 1).setText("62");
		marks(a, 3).setText("48");
		App.click(a, "Save");
		assertEquals("Marks Updated Successfully", ok(((CCEExamMarksUpdate) a).m_AlertDialog));
		assertTrue(a.isFinishing());
		// The SA1 Science mark of this student is in the third of that user's examMarks records,
		// and 0 replaces the saved 71.
		assertEquals("0", Data.where("examMarks", "UserId", "GV13101").get(2).getJSONObject("Marks").getString("SCI"));
		assertEquals("62", Data.where("examMarks", "UserId", "GV13102").get(0).getJSONObject("Marks").getString("SCI"));
		// A student with no saved mark gets a new record holding only the Science mark.
		assertEquals("{\"SCI\":\"48\"}", String.valueOf(Data.where("examMarks", "UserId", "GV13104").get(0).get("Marks")));
		a = teacherOpens(CCEExamMarksUpdate.class);
		App.pick(a, "auto_exam", "SA1");
		App.pick(a, "auto_subjects", "Science");
		// The row left empty keeps its saved 75.0.
		assertEquals(Arrays.asList("0.0", "62.0", "75.0", "48.0"), Arrays.asList(marks(a, 0).getHint().toString(),
				marks(a, 1).getHint().toString(), marks(a, 2).getHint().toString(), marks(a, 3).getHint().toString()));
	}

	@Test
	public void aMarkAboveThePapersMaximumIsRefused() throws Exception {
		Activity a = teacherOpens(CCEExamMarksUpdate.class);
		App.pick(a, "auto_exam", "SA1");
		App.pick(a, "auto_subjects", "Science");
		marks(a, 3).setText("85");
		assertEquals("Entered marks greater than Max marks", App.toast());
		// The refused 85 is cut back to its first character, leaving "8".
		assertEquals("8", marks(a, 3).getText().toString());
		// another exam's paper has its own maximum
		App.pick(a, "auto_exam", "FA1");
		App.pick(a, "auto_subjects", "Science");
		// FA1 papers have a maximum of 20, so the same check refuses 25 and leaves "2".
		assertEquals("Max Marks:20.00", ((TextView) App.view(a, "text_max_marks")).getText().toString());
		assertEquals("16.0", marks(a, 0).getHint().toString());
		marks(a, 0).setText("25");
		assertEquals("2", marks(a, 0).getText().toString());
	}

	@Test
	public void coScholasticMarksAreSavedAndThenShown() throws Exception {
		Activity a = teacherOpens(CoScholasticMarks.class);
		App.pick(a, "auto_exam", "Life Skills");
		App.pick(a, "auto_subjects", "Thinking Skills");
		assertEquals(Arrays.asList("GV13101\nGV2019014\nASHA RAO", "GV13102\nGV2019020\nDEV SHARMA", "GV13103\nGV2019027\nKAVYA NAIR",
				"GV13104\nGV2019033\nROHAN DAS"), App.items(a, "listView1"));
		assertTrue(App.text(a).contains("Thinking Skills\n"));
		assertEquals("4.0", marks(a, 0).getHint().toString());
		marks(a, 2).setText("9");
		// 9 is above the co-scholastic maximum and is refused as it is typed, so nothing is saved
		// for that row.
		assertEquals("Entered marks greater than Max marks", App.toast());
		marks(a, 3).setText("5");
		App.click(a, "Save");
		assertEquals("Co-Scholastic Marks updated successfully", ok(((CoScholasticMarks) a).m_AlertDialog));
		assertTrue(a.isFinishing());
		assertEquals("5", Data.where("coMarks", "UserId", "GV13104").get(0).getString("Marks"));
		a = teacherOpens(CoScholasticMarks.class);
		App.pick(a, "auto_exam", "Life Skills");
		App.pick(a, "auto_subjects", "Thinking Skills");
		// The refused row still shows 0.0, and the rows left untouched keep their saved marks.
		assertEquals(Arrays.asList("4.0", "3.0", "0.0", "5.0"), Arrays.asList(marks(a, 0).getHint().toString(),
				marks(a, 1).getHint().toString(), marks(a, 2).getHint().toString(), marks(a, 3).getHint().toString()));
	}
}
