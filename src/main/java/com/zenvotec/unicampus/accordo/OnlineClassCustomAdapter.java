/*
 * Turns a list of OnlineModelClass entries into rows that show subject, teacher, timings and start
 * date, each with a join button and an attendance button. On every getView call it reads the
 * MODULE app setting to decide whether the attendance button is shown at all. It also converts the
 * entry's 12-hour start and end times and the current clock to 24-hour times of day, and enables
 * both buttons only while now lies between start and end, inclusive. The buttons open Attendance
 * or MarkAttendanceStudent with the entry's details as intent extras. getDateDiff is a standalone
 * helper that counts whole days between two formatted dates.
 */
package com.zenvotec.unicampus.accordo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OnlineClassCustomAdapter extends BaseAdapter{

    Context context;

    /**
     * current, startime and stoptime are overwritten on every getView call and read only within
     * that same call.
     */
    private Date current;
    private Date startime;
    private Date currentTime;
    /**
     * Rebuilt on each getView call before parseDate runs, and parseDate depends on it having been
     * set.
     */
    SimpleDateFormat inputParser;
    AppSettings m_appSettings;
    int nModule = 0;
    private Date stoptime;


    ArrayList<OnlineModelClass> arrayList;
    public OnlineClassCustomAdapter(Context context, ArrayList<OnlineModelClass> arrayList) {
        this.context = context;

        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so visibility, enabled state, background and click listeners are all
        // set below on every call; otherwise a reused row would keep the previous item's state.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }

        final TextView txtView = (TextView) convertView.findViewById(R.id.tv_subject);
        TextView techerNameTxt = (TextView) convertView.findViewById(R.id.tv_techer);
        TextView timingstxt = (TextView) convertView.findViewById(R.id.tv_timings);
        TextView dateTxt = (TextView) convertView.findViewById(R.id.tv_date);
        final Button joinclass = (Button) convertView.findViewById(R.id.btn_joinclass);
        final Button takeAttendanceBtn = (Button) convertView.findViewById(R.id.btn_take_Online_Attendance);

        m_appSettings = new AppSettings(context);
        nModule = m_appSettings.getModule("MODULE");
        // Module 6 is the only value that shows the attendance button; every other value hides it.
        if (nModule == 6)
        {
            takeAttendanceBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            takeAttendanceBtn.setVisibility(View.GONE);
        }

        txtView.setText(arrayList.get(position).getSubjectName());
        techerNameTxt.setText(arrayList.get(position).getName());
        timingstxt.setText(arrayList.get(position).getEventTime());
        // Shows the first ten characters of the start date, so the value must be at least ten
        // characters long or substring throws.
        dateTxt.setText(arrayList.get(position).getEventStartDate().substring(0,10));

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        inputParser = new SimpleDateFormat("HH:mm", Locale.US);
        formatter.format(calendar.getTime());


        String eventDate = arrayList.get(position).getEventStartDate();
        final int currentHour = calendar.get(Calendar.HOUR);
        final int currentMinute = calendar.get(Calendar.MINUTE);

        String stime = arrayList.get(position).getEventStartTime();
        String endtime = arrayList.get(position).getEventEndTime();
        Log.d("start_stop_AP",stime+endtime);
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String hour24 = "";
        String stopServiceTime = "";
        String timeNow = "";
        try {
            // Converts 12-hour text to 24-hour text, so "02:30 PM" becomes "14:30". A value that
            // does not match "hh:mm a" throws ParseException and lands in the catch.
            hour24 = sdf.format(simpleDateFormat.parse(stime));
            stopServiceTime = sdf.format(simpleDateFormat.parse(endtime));
            long milliSeconds= System.currentTimeMillis();
            SimpleDateFormat formatters = new SimpleDateFormat("HH:mm");
            timeNow = formatters.format(milliSeconds);
            // All three values go through the same "HH:mm" parser, so they fall on one reference
            // day and compare by time of day alone. For example, at 14:40 a class from 14:00 to
            // 15:00 is running.
            current = parseDate(timeNow);
            startime = parseDate(hour24);
            stoptime = parseDate(stopServiceTime);

            Log.d("start_stop_AP_2",hour24+" "+stopServiceTime+" "+timeNow);

        } catch (ParseException e) {
            e.printStackTrace();
            // A null current forces the disabled branch below, so a row with unreadable times is
            // never joinable.
            current = null;
        }

        // Buttons are only active while the class is running
        if(current != null && current.compareTo(startime) >= 0 && current.compareTo(stoptime) <= 0) {

            joinclass.setEnabled(true);
            takeAttendanceBtn.setEnabled(true);
            // ContextCompat.getColor is used from Android M on, where Resources.getColor without a
            // theme is deprecated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                joinclass.setBackgroundColor(ContextCompat.getColor(context, R.color.header_bg));
                takeAttendanceBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.header_bg));
            }
            else
            {
                joinclass.setBackgroundColor(context.getResources().getColor(R.color.header_bg));
                takeAttendanceBtn.setBackgroundColor(context.getResources().getColor(R.color.header_bg));
            }
        }
        else
        {
            joinclass.setEnabled(false);
            takeAttendanceBtn.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                joinclass.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                takeAttendanceBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
            else {
                joinclass.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                takeAttendanceBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        }

        takeAttendanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as final and the listener is replaced on each getView call,
                // so a recycled row always opens the entry it currently shows.
                Intent i = new Intent(context, Attendance.class);
                i.putExtra("eventID", arrayList.get(position).getEventID());
                i.putExtra("eventEndTime", arrayList.get(position).getEventEndTime());
                i.putExtra("userId", arrayList.get(position).getUserId());
                context.startActivity(i);
            }
        });

        joinclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlName = arrayList.get(position).getUrlName();
                // Passes the meeting link plus the entry's subject, teacher, times, date and
                // eventID to the join screen.
                Intent i = new Intent(context, MarkAttendanceStudent.class);
                i.putExtra("urlLink", urlName);
                i.putExtra("subject", arrayList.get(position).getSubjectName());
                i.putExtra("teacher", arrayList.get(position).getName());
                i.putExtra("timings", arrayList.get(position).getEventTime());
                i.putExtra("getEventStartTime",arrayList.get(position).getEventStartTime());
                i.putExtra("getEventEndTime",arrayList.get(position).getEventEndTime());
                i.putExtra("getEventStartDate",arrayList.get(position).getEventStartDate());
                i.putExtra("eventID",arrayList.get(position).getEventID());
                context.startActivity(i);
            }
        });
        return convertView;
    }
    /**
     * Never throws: an unparsable string yields Date(0), so the range check still runs against
     * that value instead of failing.
     */
    private Date parseDate(String date) {

        try {
            return inputParser.parse(date);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Returns the number of days between two dates
     */
    public static long getDateDiff(SimpleDateFormat format, String oldDate, String newDate) {
        // Parses both strings with the caller's format and converts the millisecond gap to days,
        // truncating toward zero. A 36-hour gap gives 1, and a newDate earlier than oldDate gives
        // a negative count. Any exception, including a parse error, returns 0, the same value as a
        // same-day difference.
        try {
            return TimeUnit.DAYS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
