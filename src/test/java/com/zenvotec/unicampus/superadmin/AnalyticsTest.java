/*
 * Robolectric tests of the analytics screens, read back as text. After the sync prompt, the super
 * admin's screen has a ViewPager of three tabs; rows() shows one tab, can pick a branch in that
 * tab's filter, and reads the tab's list through its adapter, each row flattened by text() into
 * one spaced line. The admin's screen shows one branch's figures, and My Institute shows totals
 * over all branches.
 */
package com.zenvotec.unicampus.superadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.App;

import standin.Data;

/** The super admin's analytics of every branch with their totals, the admin's own branch, My Institute. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	/** The super admin's Analytics after answering the sync question. */
	private static Activity superAnalytics(String answer) throws Exception {
		// Logs in as the super admin and taps Analytics; the new screen must first ask about
		// syncing, and the answer is tapped.
		App.click(App.login("9000000004"), "Analytics");
		Activity an = App.next();
		assertTrue(App.text(an).contains("Sync the latest analytics data from all branches?"));
		App.click(an, answer);
		return an;
	}

	/** The view of that tab (0 People, 1 Finance, 2 Communication), shown as a swipe to it does. */
	private static View tab(Activity an, int position) {
		ViewPager pager = (ViewPager) App.view(an, "pager");
		pager.setCurrentItem(position);
		App.settle();
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so the
		// shown tab's fragment is found by that tag.
		return ((FragmentActivity) an).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
	}

	/** The rows of a tab's list and its totals footer while shown, one line each; first picks a branch in the tab's
	 * filter as App.pick does (each tab has its own drop-down of the same id). */
	private static List<String> rows(Activity an, int position, String branch) {
		View tab = tab(an, position);
		if (branch != null) {
			AutoCompleteTextView filter = (AutoCompleteTextView) tab.findViewById(App.view(an, "auto_branches").getId());
			filter.showDropDown();
			App.settle();
			for (int i = 0; i < filter.getAdapter().getCount(); i++)
				if (branch.equals(filter.getAdapter().getItem(i)))
					filter.setListSelection(i);
			filter.performCompletion();
			App.settle();
		}
		ListView list = (ListView) tab.findViewById(App.view(an, "list_people").getId());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from the adapter with no recycled view, so rows off screen are read too; a
			// row that is not VISIBLE is skipped.
			View row = list.getAdapter().getView(i, null, list);
			if (row.getVisibility() == View.VISIBLE)
				rows.add(text(row));
		}
		return rows;
	}

	/** The texts of a view's shown text views, spaced. */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String text = "";
		// Visible children are joined with one space and trimmed, so a child with no text adds
		// nothing: "A", "" and "B" give "A B"; a view that is neither gives "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE)
				text = (text + " " + text(((ViewGroup) v).getChildAt(i))).trim();
		return text;
	}

	@Test
	public void theSuperAdminSeesEachBranchAndTheTotalsAfterTheSync() throws Exception {
		Activity an = superAnalytics("Yes");
		List<String> people = rows(an, 0, null);
		assertEquals(Arrays.asList("Green Valley Public School 7 0 100.00 4 3 75.00", "Green Valley School Hebbal 412 19 95.39 36 34 94.44",
				"Green Valley School Whitefield 268 12 95.52 24 23 95.83"), people.subList(0, 3));
		// The totals are the branch sums: students 7+412+268=687, absent 0+19+12=31, staff
		// 4+36+24=64, present staff 3+34+23=60.
		assertTotals(people.get(3), "Total Students : 687", "Total Absent Students : 31", "Total Staff : 64", "Present Staff : 60");
		List<String> finance = rows(an, 1, null);
		assertEquals(Arrays.asList("Green Valley Public School 56000 46000 184500 1265000", "Green Valley School Hebbal 812000 2140000 356000 1780000",
				"Green Valley School Whitefield 430500 1395000 221000 940000"), finance.subList(0, 3));
		// Dues 56000+812000+430500=1298500; payments 46000+2140000+1395000=3581000.
		assertTotals(finance.get(3), "Fee Dues : 1298500", "Fee Payments : 3581000", "Expenses : 761500", "Account Balance : 3985000");
		List<String> communication = rows(an, 2, null);
		assertEquals(Arrays.asList("Green Valley Public School 40 14 6", "Green Valley School Hebbal 1200 22 11", "Green Valley School Whitefield 650 9 4"),
				communication.subList(0, 3));
		// SMS 40+1200+650=1890, enquiries 14+22+9=45, admissions 6+11+4=21.
		assertTotals(communication.get(3), "SMS Balance : 1890", "Enquiries : 45", "New Admissions : 21");
		// a rotation makes the screen anew: it asks again and shows the tabs
		Activity turned = App.controller(an).recreate().get();
		App.settle();
		App.click(turned, "No");
		// Answering No to the question on the new screen still shows the same People rows.
		assertEquals(people, rows(turned, 0, null));
	}

	private static void assertTotals(String footer, String... totals) {
		// The footer must start with "Total " and contain each figure in any order; it is the
		// message shown on failure.
		assertTrue(footer, footer.startsWith("Total "));
		for (String total : totals)
			assertTrue(footer, footer.contains(total));
	}

	@Test
	public void theBranchFilterOfEachTabNarrowsItsRows() throws Exception {
		Activity an = superAnalytics("No");
		assertEquals(Arrays.asList("Green Valley School Hebbal 412 19 95.39 36 34 94.44"), rows(an, 0, "Green Valley School Hebbal"));
		// "All Branches" gives back the three branch rows plus the totals row.
		assertEquals(4, rows(an, 0, "All Branches").size());
		assertEquals(Arrays.asList("Green Valley Public School 56000 46000 184500 1265000"), rows(an, 1, "Green Valley Public School"));
		assertEquals(Arrays.asList("Green Valley School Whitefield 650 9 4"), rows(an, 2, "Green Valley School Whitefield"));
	}

	@Test
	public void theAdminSeesTheFiguresOfTheirBranch() throws Exception {
		// One absence today for GV13104 gives the admin's branch 1 absent out of 7, so 6/7 present
		// is 85.71; staff 3/4 is 75.00.
		Data.list("absences").put(Data.row("UserId", "GV13104", "Date", "today", "Reason", "Fever"));
		App.click(App.login("9000000003"), "Analytics");
		assertTrue(App.text(App.next()).contains("Branch Name\nGreen Valley Public School\nTotal Students\n7\nAbsent Students\n1\n"
				+ "Student Present %\n85.71\nTotal Staff\n4\nPresent Staff\n3\nStaff Present %\n75.00\nFee Dues\n56000\nFee Payments\n46000\n"
				+ "Expenses\n184500\nAccount Balance\n1265000\nSMS Balance\n40\nEnquiries\n14\nNew Admissions\n6\n"));
	}

	@Test
	public void myInstituteCountsEveryBranch() throws Exception {
		App.click(App.login("9000000004"), "My Institute");
		// Students present are 687 minus the 31 absent, 656; three branches are counted.
		assertTrue(App.text(App.next()).contains("Total Branches\n3\nTotal Students\n687\nTotal Staff\n64\nStaff Present\n60\n"
				+ "Students Present\n656\nStaff on Leave\n4\nStudents on Leave\n31\n"));
	}
}
