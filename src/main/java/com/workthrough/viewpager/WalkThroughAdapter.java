/*
 * Supplies the pages of a swipeable intro. The pager asks getCount for the number of pages and
 * getItem for each position, and getItem puts that position's text into a new PageFragment's
 * arguments under "TEXT". Each PageFragment builds its view in code from those arguments, so the
 * text comes back when the framework re-creates the fragment.
 */
package com.workthrough.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The five intro pages of WalkThrough, each a short text about the app.
 */
public class WalkThroughAdapter extends FragmentPagerAdapter {

	/**
	 * Each entry is one page, so the array's length is the page count. A blank line separates a
	 * page's heading from its body.
	 */
	private static final String[] PAGES = {
			"Welcome to Unicampus\n\nYour school in your pocket: one app for students, parents, teachers and the school office.",
			"Alerts and Home Work\n\nRead the messages of the school and the home work of your class as soon as they are posted.",
			"Attendance and Time Table\n\nSee the days present and absent month by month, and the time table of the week.",
			"Fees and Examinations\n\nCheck the fee details and dues, the exam schedule and the marks.",
			"Events and Online Classes\n\nFollow the school events, join the online classes and send your feedback." };

	public WalkThroughAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment page = new PageFragment();
		Bundle args = new Bundle();
		// Positions run from 0 to getCount() - 1. The text is placed in the arguments, not in a
		// field, because the framework keeps arguments when it re-creates the fragment.
		args.putString("TEXT", PAGES[position]);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView tv = new TextView(getActivity());
			tv.setText(getArguments().getString("TEXT"));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			// The text size is 18 sp, while the padding of 40 is in pixels.
			tv.setTextSize(18);
			tv.setPadding(40, 40, 40, 40);
			return tv;
		}
	}
}
