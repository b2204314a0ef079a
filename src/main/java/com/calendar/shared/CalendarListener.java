package com.calendar.shared;

import android.view.View;

import java.util.Date;

/**
 * Callbacks of the month calendar (accordo.CalendarFragment).
 */
public interface CalendarListener {

	// a day cell was tapped
	void onSelectDate(Date date, View view);

	// a day cell was long pressed
	void onLongClickDate(Date date, View view);

	// the calendar shows another month; month is 1-based
	void onChangeMonth(int month, int year);

	// the calendar's views are made
	void onCaldroidViewCreated();
}
