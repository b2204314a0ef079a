/*
 * Builds a month grid in code and keeps it in step with m_nMonth and m_nYear. onCreateView reads
 * the arguments, creates the header, the week-day row and 42 day cells, then fills them through
 * showMonth and refreshView. The prev/next buttons and sideways flings go through moveMonth, which
 * steps the month, redraws and tells the listener. Each redraw stores the date behind every cell
 * in m_CellDates, and the click handlers read it through the cell's tag. Dates outside
 * m_MinDate..m_MaxDate are greyed and ignored on tap.
 */
package com.zenvotec.unicampus.accordo;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calendar.shared.CalendarListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * A month calendar: the month title between prev/next buttons, the week day
 * names and 6 rows of 7 day cells. Arguments: "month" (1-12), "year",
 * "enableSwipe" (fling left/right changes the month), "sixWeeksInCalendar"
 * (always 6 rows, else only the rows the month needs). Tells its
 * CalendarListener the month shown and the day tapped.
 */
public class CalendarFragment extends Fragment {

	private static final String[] WEEK_DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	/**
	 * m_nMonth is 1-based (1-12), unlike Calendar.MONTH, so every Calendar call subtracts 1 from
	 * it or adds 1 to the result.
	 */
	int m_nMonth, m_nYear;
	boolean m_bEnableSwipe = true, m_bSixWeeks = true;
	Date m_MinDate, m_MaxDate;
	CalendarListener m_Listener;
	/**
	 * Background resource ids are keyed by the day's yyyyMMdd text. Any two Dates on the same day
	 * in the default time zone therefore share one entry.
	 */
	HashMap<String, Integer> m_hshBackgrounds = new HashMap<String, Integer>();
	SimpleDateFormat m_KeyFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat m_TitleFormat = new SimpleDateFormat("MMMM yyyy");

	TextView m_tvTitle;
	/**
	 * Cell i sits in row i / 7 and column i % 7. m_CellDates[i] holds the day it shows and is
	 * refilled on each refreshView.
	 */
	LinearLayout[] m_Rows = new LinearLayout[6];
	TextView[] m_Cells = new TextView[42];
	Date[] m_CellDates = new Date[42];
	GestureDetector m_Gesture;

	public void setCaldroidListener(CalendarListener listener) {
		m_Listener = listener;
	}

	public void setMinDate(Date date) {
		m_MinDate = date;
	}

	public void setMaxDate(Date date) {
		m_MaxDate = date;
	}

	// colours a day cell with a colour or drawable resource
	public void setBackgroundResourceForDate(int nResId, Date date) {
		// A null date is ignored, and a later call for the same day replaces the earlier resource.
		// The colour shows only at the next refreshView.
		if (date != null)
			m_hshBackgrounds.put(m_KeyFormat.format(date), nResId);
	}

	public void refreshMonthTitleTextView(String strTitle, Typeface typeFace) {
		// Before onCreateView the title view does not exist, so this does nothing. The next
		// showMonth overwrites this text but keeps the typeface.
		if (m_tvTitle != null) {
			m_tvTitle.setText(strTitle);
			m_tvTitle.setTypeface(typeFace);
		}
	}

	/**
	 * Only the month, year and the two flags are saved. The min/max dates, backgrounds and
	 * listener are not.
	 */
	public void saveStatesToKey(Bundle outState, String strKey) {
		Bundle bundle = new Bundle();
		bundle.putInt("month", m_nMonth);
		bundle.putInt("year", m_nYear);
		bundle.putBoolean("enableSwipe", m_bEnableSwipe);
		bundle.putBoolean("sixWeeksInCalendar", m_bSixWeeks);
		outState.putBundle(strKey, bundle);
	}

	public void restoreStatesFromKey(Bundle savedInstanceState, String strKey) {
		// The saved bundle becomes the arguments, so the next onCreateView starts at the restored
		// month.
		if (savedInstanceState != null && savedInstanceState.containsKey(strKey))
			setArguments(savedInstanceState.getBundle(strKey));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Today's month and year are the defaults when the arguments are absent or lack these
		// keys.
		Calendar today = Calendar.getInstance();
		m_nMonth = today.get(Calendar.MONTH) + 1;
		m_nYear = today.get(Calendar.YEAR);
		Bundle args = getArguments();
		if (args != null) {
			m_nMonth = args.getInt("month", m_nMonth);
			m_nYear = args.getInt("year", m_nYear);
			m_bEnableSwipe = args.getBoolean("enableSwipe", true);
			m_bSixWeeks = args.getBoolean("sixWeeksInCalendar", true);
		}

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		// title with prev / next
		LinearLayout header = new LinearLayout(getActivity());
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button btnPrev = new Button(getActivity());
		btnPrev.setText("<");
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		Button btnNext = new Button(getActivity());
		btnNext.setText(">");
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		m_tvTitle = new TextView(getActivity());
		m_tvTitle.setGravity(Gravity.CENTER);
		m_tvTitle.setTextSize(18);
		m_tvTitle.setTextColor(Color.BLACK);
		header.addView(btnPrev);
		// Zero width with weight 1 gives the title all the space between the two buttons.
		header.addView(m_tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(btnNext);
		layout.addView(header);

		LinearLayout weekDays = new LinearLayout(getActivity());
		for (String strDay : WEEK_DAYS) {
			TextView tv = new TextView(getActivity());
			tv.setText(strDay);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			weekDays.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(weekDays);

		m_Gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when it is faster sideways than up or down. A leftward fling
				// (negative velocity) moves forward one month.
				if (!m_bEnableSwipe || Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				moveMonth(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		View.OnTouchListener swipe = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the fling handler returns true, the event is consumed and the cell never
				// sees it. Otherwise the cell's click and long-click handling runs as usual.
				return m_Gesture.onTouchEvent(event);
			}
		};

		// 6 rows of 7 day cells; the tag of a cell is its index
		for (int nRow = 0; nRow < 6; nRow++) {
			m_Rows[nRow] = new LinearLayout(getActivity());
			for (int nCol = 0; nCol < 7; nCol++) {
				TextView cell = new TextView(getActivity());
				cell.setGravity(Gravity.CENTER);
				// The tag is the index into m_Cells and m_CellDates; for example, row 2, column 3
				// gives 2 * 7 + 3 = 17.
				cell.setTag(nRow * 7 + nCol);
				cell.setOnTouchListener(swipe);
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Date date = m_CellDates[(Integer) v.getTag()];
						// Greyed days of the previous or next month still reach the listener if
						// they are within range.
						if (m_Listener != null && isInRange(date))
							m_Listener.onSelectDate(date, v);
					}
				});
				cell.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						Date date = m_CellDates[(Integer) v.getTag()];
						if (m_Listener != null && isInRange(date))
							m_Listener.onLongClickDate(date, v);
						// This returns true even when no listener is told, so a long press never
						// also fires a click.
						return true;
					}
				});
				m_Cells[nRow * 7 + nCol] = cell;
				m_Rows[nRow].addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// Zero height with weight 1 splits the height equally among the rows that are not
			// GONE.
			layout.addView(m_Rows[nRow], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}

		showMonth();
		// The calls run in this order: cells drawn, then onCaldroidViewCreated, then onChangeMonth
		// for the first month shown.
		if (m_Listener != null)
			m_Listener.onCaldroidViewCreated();
		notifyMonth();
		return layout;
	}

	void moveMonth(int nStep) {
		// Working from the 1st of the month lets Calendar roll the year; for example, month 12
		// plus 1 gives month 1 of the next year.
		Calendar cal = new GregorianCalendar(m_nYear, m_nMonth - 1, 1);
		cal.add(Calendar.MONTH, nStep);
		m_nMonth = cal.get(Calendar.MONTH) + 1;
		m_nYear = cal.get(Calendar.YEAR);
		showMonth();
		notifyMonth();
	}

	void showMonth() {
		m_tvTitle.setText(m_TitleFormat.format(new GregorianCalendar(m_nYear, m_nMonth - 1, 1).getTime()));
		refreshView();
	}

	void notifyMonth() {
		if (m_Listener != null)
			m_Listener.onChangeMonth(m_nMonth, m_nYear);
	}

	boolean isInRange(Date date) {
		// Both bounds are inclusive and are compared with the exact instant, and a null bound
		// means no limit. Cell dates fall at midnight, so a min date set later in its day excludes
		// that day.
		return (m_MinDate == null || !date.before(m_MinDate)) && (m_MaxDate == null || !date.after(m_MaxDate));
	}

	// redraws the day cells of the month shown, with their colours
	public void refreshView() {
		// Before onCreateView no cells exist, so a call does nothing.
		if (m_tvTitle == null)
			return;
		Calendar cal = new GregorianCalendar(m_nYear, m_nMonth - 1, 1);
		// This counts the leading days from the previous month. A month starting on Wednesday
		// gives 4 - 1 = 3.
		int nLead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Without six fixed weeks, the row count is the rounded-up value of (lead + days) / 7. For
		// example, a lead of 3 and 31 days gives (3 + 31 + 6) / 7 = 5.
		int nRows = m_bSixWeeks ? 6 : (nLead + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		// The grid starts on the Sunday on or before the 1st.
		cal.add(Calendar.DAY_OF_MONTH, -nLead);
		// All 42 cells are filled, including those in hidden rows.
		for (int i = 0; i < 42; i++) {
			Date date = cal.getTime();
			TextView cell = m_Cells[i];
			m_CellDates[i] = date;
			cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			boolean bThisMonth = cal.get(Calendar.MONTH) == m_nMonth - 1;
			// Days of other months and days out of range are drawn light grey.
			cell.setTextColor(bThisMonth && isInRange(date) ? Color.BLACK : Color.LTGRAY);
			Integer nRes = m_hshBackgrounds.get(m_KeyFormat.format(date));
			// Resource 0 clears a background left over from the month shown before.
			cell.setBackgroundResource(nRes != null ? nRes : 0);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Rows past nRows are GONE, so the grid shrinks to the weeks the month needs.
		for (int nRow = 0; nRow < 6; nRow++)
			m_Rows[nRow].setVisibility(nRow < nRows ? View.VISIBLE : View.GONE);
	}
}
