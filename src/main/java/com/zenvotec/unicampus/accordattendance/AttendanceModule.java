/*
 * Runs a two-tab attendance screen. The mark tab lists bookmarked class-section pairs and lets the
 * user pick a class and section to open MarkAttendance for a chosen date. The view tab fetches
 * every class's attendance summary for a date, filters it by class and section, and opens
 * AttendanceDetails for a tapped row. Each request goes through setupTask with a numeric case
 * code: 25 for classes, 26 for sections, 27 for bookmarks and 30 for attendance. onTaskComplete
 * parses the JSON reply for that code into the shared lists and maps that the adapters and
 * drop-downs read. Which tab is active is read back from whether lv_bookmark is visible, so the
 * tab handlers and the drop-down handlers depend on those visibility changes staying in step.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own task listener: the AsyncTaskManager built in onCreate is given this activity,
 * and every request this screen starts ends in onTaskComplete.
 */
public class AttendanceModule extends Activity implements ITaskCompleteListener {
    /**
     * Mark-tab picker date. The month is zero-based as Calendar gives it, and it feeds both
     * m_strDate (after adding 1) and the months lookup.
     */
    private int nYear, nMonth, nDay;
    TableRow m_Row, m_Row1;
    /**
     * Tab buttons. Their background colours are the only visual sign of which tab is active.
     */
    private LinearLayout ll_mark, ll_view;
    /**
     * Whether lv_bookmark is visible is how the class and section drop-down handlers tell the mark
     * tab from the view tab.
     */
    ListView lv_bookmark,lv_attendance;
    /**
     * Set to 1 when the mark tab is tapped and to 2 when the view tab is tapped.
     */
    protected int nLayoutId;
    AutoCompleteTextView m_autoClass,m_autoSection;
    /**
     * m_lstClassNames and m_lstSectionNames are the backing lists of the drop-down adapters, so
     * clearing or refilling them changes what the drop-downs offer.
     */
    List<String> m_lstSectionNames,m_LstUserModules,m_lstClassNames,m_lstBookmark;
    /**
     * Class and section maps are keyed by display name. Bookmark maps are keyed by 'ClassName -
     * SectionName', the same text that the bookmark list shows and that its click handler looks
     * up.
     */
    HashMap<String, HashMap<String, String>> m_lstBookmarksItems, m_lstSectionItems, m_lstClassItems;
    KYCTask m_task;
    AsyncTaskManager mAsyncTaskManager = null;
    /**
     * m_hshMap is rebound to the last row parsed in LoadTeachingClasses or onTaskComplete, and the
     * attendance click handler opens details only while it holds an entry. m_hshCurrentMap is the
     * class-section selection that is sent to MarkAttendance.
     */
    HashMap<String, String> m_hshMap = null, m_hshCurrentMap = null;
    /**
     * Each entry has nine colon-joined fields: class name, section name, class id, section id,
     * total, absent, present, percentage and selected date. m_lstAttendance keeps every row from
     * the last fetch, and m_lstSearchAttendance is the filtered subset that the view list shows.
     */
    List<String> m_lstAttendance,m_lstSearchAttendance;
    /**
     * Dates are held as day/month/year with no zero padding and the month counted from 1.
     * m_strTodayDate is fixed in onCreate and is used to label a picked date as Today.
     */
    String m_strTodayDate, m_strDate,strSectionName = "", m_strViewDate,strClassname = "";
    String m_strPartnerID = "";
    String strBookmarkValues = "", m_strUserName = "",m_strAcademicYearID="";
    AppSettings m_appSettings;
    AlertClass m_alert;

    /**
     * Indexed by the zero-based Calendar month, so index 2 gives "Mar" in the displayed date text.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};


    DrawerGarment mDrawerGarment;
    /**
     * First read from the launching intent's MODULE extra. It is then replaced in onCreate by the
     * stored module setting. The value 6 selects the staff menu and title.
     */
    int nModule = 0;
    private EditText m_et_date, m_et_date_view;
    Typeface m_TypeFace;
    TableRow m_classRow,m_sectionRow,m_periodRow;
    /**
     * View-tab picker date, kept apart from nYear, nMonth and nDay so that each tab keeps its own
     * date.
     */
    private int nVYear, nVMonth, nVDay;
    String m_strToDate="", m_strFromDate="";

    /**
     * Parsed from the FromDate and ToDate settings. m_FromDate is the earliest day that either
     * picker offers.
     */
    Date m_FromDate, m_ToDate;
    LinearLayout ll_Abscent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance_module);
        // The font must be loaded before initialize(), because initialize applies m_TypeFace to
        // every fixed label.
        m_TypeFace = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light_1.ttf");
        // Keeps the soft keyboard hidden on entry. The class and section fields are also given
        // InputType.TYPE_NULL further down, so touching them opens a drop-down rather than
        // accepting typed text.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initialize();

        m_appSettings = new AppSettings(AttendanceModule.this);
        m_alert = new AlertClass(AttendanceModule.this);

        m_lstSectionNames = new ArrayList<String>();
        m_lstClassNames = new ArrayList<String>();
        m_lstBookmark = new ArrayList<String>();
        m_lstAttendance = new ArrayList<String>();
        m_lstSearchAttendance = new ArrayList<String>();
        // Both settings go through convertStringToDate. It expects a two-digit day, an English
        // month abbreviation and a four-digit year, and it leaves the date null when parsing
        // fails.
        m_strToDate = m_appSettings.getAppSetting("ToDate");
        m_strFromDate = m_appSettings.getAppSetting("FromDate");

         m_FromDate = convertStringToDate(m_strFromDate);
         m_ToDate = convertStringToDate(m_strToDate);

        m_lstBookmarksItems = new HashMap<String, HashMap<String, String>>();
        m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
        m_lstClassItems = new HashMap<String, HashMap<String, String>>();

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Passes whatever the previous instance retained to the manager, which reports finished
        // tasks to this activity.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");

        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

        // Both tabs start on the current day.
        final Calendar c = Calendar.getInstance();
        nYear = c.get(Calendar.YEAR);
        nMonth = c.get(Calendar.MONTH);
        nDay = c.get(Calendar.DAY_OF_MONTH);


        nVYear = c.get(Calendar.YEAR);
        nVMonth = c.get(Calendar.MONTH);
        nVDay = c.get(Calendar.DAY_OF_MONTH);

        m_classRow = (TableRow) findViewById(R.id.tableRow2);
        m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
        m_periodRow = (TableRow) findViewById(R.id.tableRow4);

        m_periodRow.setVisibility(View.GONE);

        // The intent's MODULE value only decides the header text. nModule is overwritten from
        // settings a few lines below, before the drawer menu is built.
        Bundle m_bunde = getIntent().getExtras();
        if (m_bunde != null) {
            nModule = m_bunde.getInt("MODULE");
        }

        // The title, header and home views are looked up through a second R class, so those ids
        // must exist in the inflated layout.
        final TextView header = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
        if (nModule == 6) {
            header.setText(getString(R.string.attendance_staff));
        } else {
            header.setText(getString(R.string.attendance));
        }
        header.setTypeface(m_TypeFace);

        mDrawerGarment = new DrawerGarment(AttendanceModule.this, R.layout.menuslide);
        ListView mDrawerList = (ListView) findViewById(R.id.list1);
        nModule = m_appSettings.getModule("MODULE");
        List<String> m_lstNames = new ArrayList<String>();
        List<Integer> m_lstImages = new ArrayList<Integer>();

        m_LstUserModules = new ArrayList<String>();

        // Must run after m_LstUserModules is created on the line above, since getUserModules adds
        // into that list.
        getUserModules();


        // Builds the drawer entries from the module names the user holds. Module 0 gets up to
        // eight optional entries plus account and logout. Staff (6) get events and attendance when
        // allowed, plus homework, account and logout. Any other module gets events and fee
        // management when allowed, plus logout. Names and images are always added in pairs so the
        // adapter can match them by index.
        if (m_LstUserModules != null) {
            if (nModule == 0) {
                if (m_LstUserModules.contains("Alerts")) {
                    m_lstNames.add(getString(R.string.txt_dash_al));
                    m_lstImages.add(R.drawable.alerts_ic);
                }

                if (m_LstUserModules.contains("Home Work")) {
                    m_lstNames.add(getString(R.string.txt_dash_hw));
                    m_lstImages.add(R.drawable.home_work_ic);
                }

                if (m_LstUserModules.contains("Fee Details")) {
                    m_lstNames.add(getString(R.string.txt_dash_fd));
                    m_lstImages.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    m_lstNames.add(getString(R.string.txt_dash_ev));
                    m_lstImages.add(R.drawable.events_ic);
                }


                if (m_LstUserModules.contains("Attendance")) {
                    m_lstNames.add(getString(R.string.txt_dash_at));
                    m_lstImages.add(R.drawable.attendance_ic);
                }

                if (m_LstUserModules.contains("Time Table")) {
                    m_lstNames.add(getString(R.string.txt_dash_tt));
                    m_lstImages.add(R.drawable.time_table_ic);
                }

                if (m_LstUserModules.contains("Examination")) {
                    m_lstNames.add(getString(R.string.txt_dash_ex));
                    m_lstImages.add(R.drawable.exams_ic);
                }

                if (m_LstUserModules.contains("Feed Back")) {
                    m_lstNames.add(getString(R.string.txt_dash_fb));
                    m_lstImages.add(R.drawable.feedback_ic);
                }

                m_lstNames.add(getString(R.string.txt_dash_ma));
                m_lstImages.add(R.drawable.my_account_ic);

                m_lstNames.add(getString(R.string.txt_dash_lg));
                m_lstImages.add(R.drawable.logout_ic);

            }
            else if (nModule == 6) {

                //staff
                if (m_LstUserModules.contains("Events")) {
                    m_lstNames.add(getString(R.string.txt_dash_ev));
                    m_lstImages.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    m_lstNames.add(getString(R.string.txt_dash_sat));
                    m_lstImages.add(R.drawable.attendance_ic);
                }

                m_lstNames.add(getString(R.string.txt_dash_hw));
                m_lstImages.add(R.drawable.home_work_ic);


                m_lstNames.add(getString(R.string.txt_dash_ma));
                m_lstImages.add(R.drawable.my_account_ic);

                m_lstNames.add(getString(R.string.txt_dash_lg));
                m_lstImages.add(R.drawable.logout_ic);
            } else {

                if (m_LstUserModules.contains("Events")) {
                    m_lstNames.add(getString(R.string.txt_dash_ev));
                    m_lstImages.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Fee Management")) {
                    m_lstNames.add(getString(R.string.txt_dash_fm));
                    m_lstImages.add(R.drawable.fee_ic);
                }

                m_lstNames.add(getString(R.string.txt_dash_lg));
                m_lstImages.add(R.drawable.logout_ic);

            }
        }

        // The click listener is handed the drawer and the staff attendance label; what each entry
        // does is decided inside ClickItemListener.
        mDrawerList.setAdapter(new ImageAndTextAdapter(AttendanceModule.this, R.layout.custom_listview, m_lstNames, m_lstImages));
        mDrawerList.setOnItemClickListener(
                new ClickItemListener(AttendanceModule.this, false, mDrawerGarment, 1, getString(R.string.txt_dash_sat)));
        final ViewGroup group = (ViewGroup) findViewById(R.id.tabBar);

        ViewGroup header_View = (ViewGroup) group
                .findViewById(com.paytm.pgsdk.R.id.header);
        ImageView menu = (ImageView) header_View.findViewById(R.id.menu);
        TextView options = (TextView) findViewById(R.id.options);

        m_TypeFace = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light_1.ttf");

        options.setTypeface(m_TypeFace);
        header.setTypeface(m_TypeFace);

        ImageView home = (ImageView) findViewById(com.paytm.pgsdk.R.id.home);
        // The home icon and the back key both finish the screen with the same slide-to-the-right
        // transition.
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // The menu icon in the header is the only control shown here that opens the drawer.
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });
        m_Row1 = (TableRow) findViewById(R.id.tableRow1);

        // The view-date row starts hidden because the screen opens in mark mode.
        m_Row = (TableRow) findViewById(R.id.tableRow0);
        m_Row.setVisibility(View.GONE);

        ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
        ll_view = (LinearLayout) findViewById(R.id.ll_view);
        ll_mark.setBackgroundResource(R.color.header_bg);
        ll_view.setBackgroundResource(R.color.gray);

        // Mark tab: resets the mark date to today, shows the bookmark list, clears both drop-downs
        // and hides the period row. The Today label comes from comparing with m_strTodayDate,
        // which was fixed in onCreate. If midnight has passed since then, the reset date no longer
        // matches and is shown without the Today prefix.
        ll_mark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {



                m_Row.setVisibility(View.GONE);
                m_Row1.setVisibility(View.VISIBLE);
                m_et_date.setVisibility(View.VISIBLE);
                m_et_date_view.setVisibility(View.GONE);

                final Calendar c = Calendar.getInstance();
                nYear = c.get(Calendar.YEAR);
                nMonth = c.get(Calendar.MONTH);
                nDay = c.get(Calendar.DAY_OF_MONTH);

                m_strDate = nDay + "/"
                        + (nMonth + 1) + "/"
                        + nYear;

                if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
                    String strDate = nDay + "-" + months[nMonth]
                            + "-" + nYear;
                    m_et_date.setText("Today ( " + strDate + " )");
                } else {
                    m_et_date.setText(nDay + "-" + months[nMonth]
                            + "-" + nYear);
                }

                // Making lv_bookmark visible switches the class and section handlers into mark
                // mode.
                nLayoutId = 1;
                ll_mark.setBackgroundResource(R.color.green);
                ll_view.setBackgroundResource(R.color.gray);
                lv_bookmark.setVisibility(View.VISIBLE);
                lv_attendance.setVisibility(View.GONE);
                ll_Abscent.setVisibility(View.GONE);

                if(m_autoClass != null){
                    m_autoClass.setText("");
                }
                if(m_autoSection != null){
                    m_autoSection.setText("");
                }

                m_periodRow.setVisibility(View.GONE);

            }
        });
        // View tab: resets the view date to today, shows the class and section rows and requests
        // attendance for all classes. The list is hidden again at the end, and it only reappears
        // when ViewAttendanceList runs on the case-30 reply or after a filter.
        ll_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                m_Row.setVisibility(View.VISIBLE);
                m_Row1.setVisibility(View.GONE);

                final Calendar c = Calendar.getInstance();
                nVYear = c.get(Calendar.YEAR);
                nVMonth = c.get(Calendar.MONTH);
                nVDay = c.get(Calendar.DAY_OF_MONTH);

                m_strViewDate = nVDay + "/"
                        + (nVMonth + 1) + "/"
                        + nVYear;

                if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
                    String strDate = nVDay + "-" + months[nVMonth]
                            + "-" + nVYear;
                    m_et_date_view.setText("Today ( " + strDate + " )");
                } else {
                    m_et_date_view.setText(nVDay + "-" + months[nVMonth]
                            + "-" + nVYear);
                }

                m_et_date.setVisibility(View.GONE);
                m_et_date_view.setVisibility(View.VISIBLE);

                nLayoutId = 2;
                ll_mark.setBackgroundResource(R.color.gray);
                ll_view.setBackgroundResource(R.color.green);
                lv_bookmark.setVisibility(View.GONE);
                lv_attendance.setVisibility(View.VISIBLE);
                ll_Abscent.setVisibility(View.VISIBLE);
                m_classRow.setVisibility(View.VISIBLE);
                m_sectionRow.setVisibility(View.VISIBLE);
                m_periodRow.setVisibility(View.GONE);
                if(m_autoClass != null){
                    m_autoClass.setText("");
                }
                if(m_autoSection != null){
                    m_autoSection.setText("");
                }
                lv_attendance.setVisibility(View.GONE);

                // The attendance request depends on m_strViewDate, which was set just above, so
                // the date must be updated before this call.
                if (NetWorkStatus.getNetWorkStatus()) {
                    GetAllClassesAttendance();
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });

        // Assigned after the tab listeners are attached but before LoadTeachingClasses, because
        // its spinnerValues call configures this field. The tab listeners themselves only run
        // later, on taps.
        m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
        m_autoClass.setInputType(InputType.TYPE_NULL);
        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
        m_autoSection.setInputType(InputType.TYPE_NULL);


        // Example: nDay 7 and nMonth 2 give '7/3/' followed by the year, while the field shows
        // '7-Mar-' followed by the year inside 'Today ( ... )'.
        m_strDate = nDay + "/"
                + (nMonth + 1) + "/"
                + nYear;
        m_strViewDate = m_strTodayDate = m_strDate;


        m_et_date = (EditText) findViewById(R.id.et_date);
        String strDate = nDay + "-" + months[nMonth]
                + "-" + nYear;
        m_et_date.setText("Today ( " + strDate + " )");
        m_et_date.setTypeface(m_TypeFace);
        m_et_date.clearFocus();
        // Fires on every touch event, not only on a completed tap, and returns false so the field
        // still handles the touch itself. Because showDialog keeps the dialog it creates, repeated
        // touches show the same picker.
        m_et_date.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(DATE_PICKER_ID);
                return false;
            }
        });

        m_et_date_view = (EditText) findViewById(R.id.et_date_view);
        m_et_date_view.setVisibility(View.GONE);
        strDate = nDay + "-" + months[nMonth]
                + "-" + nYear;
        m_et_date_view.setText("Today ( " + strDate + " )");
        m_et_date_view.setTypeface(m_TypeFace);
        m_et_date_view.clearFocus();
        // Same pattern for the view-date field, but it opens the picker bound to the view-tab date
        // and listener.
        m_et_date_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(DATE_PICKER_ID_VIEW);
                return false;
            }
        });

        // Starts in mark mode, with the bookmarks shown and the attendance list and its header
        // hidden.
        lv_bookmark = (ListView) findViewById(R.id.lv_bookmark);
        lv_bookmark.setVisibility(View.VISIBLE);
        lv_attendance = (ListView) findViewById(R.id.lv_abscentlist);
        lv_attendance.setVisibility(View.GONE);

        ll_Abscent = (LinearLayout) findViewById(R.id.ll_abscent);
        ll_Abscent.setVisibility(View.GONE);
        // Bookmarks arrive asynchronously as case 27. LoadTeachingClasses reads settings at once,
        // so the class drop-down is configured before that reply.
        if (NetWorkStatus.getNetWorkStatus()) {
            GetBookMarks(m_strPartnerID, m_strUserName, "a");
        } else {
            ShowToast(getString(R.string.netwrk_alert));
        }
        LoadTeachingClasses();

    }


    /**
     * Reads the '<user>_MODULES' setting and splits it on colons, trimming each part, so 'Events :
     * Attendance' yields Events and Attendance. Text without a colon is added whole and untrimmed.
     * Null or empty text leaves the list empty. The list must already exist, since only the clear
     * step checks for null.
     */
    public void getUserModules() {

        if(m_LstUserModules != null){
            m_LstUserModules.clear();
        }

        String strUserModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");

        if (strUserModules != null && !strUserModules.equalsIgnoreCase("")) {
            if (strUserModules.contains(":")) {
                String[] arrModules = strUserModules.trim().split(":");
                if (arrModules != null && arrModules.length > 0) {
                    for (String strModule : arrModules) {
                        m_LstUserModules.add(strModule.trim());
                    }
                }
            } else {
                m_LstUserModules.add(strUserModules);
            }
        }
    }
    /**
     * Applies the light font to the fixed labels, so m_TypeFace must already be loaded. The class
     * column header is also set to the literal text 'Class'.
     */
    public void initialize() {
        TextView tv_heading = (TextView) findViewById(R.id.textView1);
        tv_heading.setTypeface(m_TypeFace);

        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setTypeface(m_TypeFace);

        TextView tv_date_view = (TextView) findViewById(R.id.tv_view_date);
        tv_date_view.setTypeface(m_TypeFace);

        TextView tv_class = (TextView) findViewById(R.id.tv_class);
        tv_class.setTypeface(m_TypeFace);

        TextView tv_section = (TextView) findViewById(R.id.tv_section);
        tv_section.setTypeface(m_TypeFace);

        TextView tv_period = (TextView) findViewById(R.id.tv_period);
        tv_period.setTypeface(m_TypeFace);


        TextView tv_mark = (TextView) findViewById(R.id.tv_mark);
        tv_mark.setTypeface(m_TypeFace);


        TextView tv_view = (TextView) findViewById(R.id.tv_view);
        tv_view.setTypeface(m_TypeFace);


        TextView tv_getclass = (TextView) findViewById(R.id.tv_getclass);
        tv_getclass.setText("Class");
        tv_getclass.setTypeface(m_TypeFace);

        TextView tv_getsection = (TextView) findViewById(R.id.tv_getsection);
        tv_getsection.setTypeface(m_TypeFace);

        TextView tv_getTotal = (TextView) findViewById(R.id.tv_getTotal);
        tv_getTotal.setTypeface(m_TypeFace);

        TextView tv_getPresent = (TextView) findViewById(R.id.tv_getPresent);
        tv_getPresent.setTypeface(m_TypeFace);

        TextView tv_getAbsent = (TextView) findViewById(R.id.tv_getAbsent);
        tv_getAbsent.setTypeface(m_TypeFace);

    }


    /**
     * Request code 1 is used when launching both MarkAttendance and AttendanceDetails. On
     * RESULT_OK the screen goes back to its starting look: drop-downs empty, bookmark list
     * showing, mark button on the header background and view button gray. It then fetches the
     * bookmarks again. The date rows, the date fields and nLayoutId are left as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                if(m_autoClass != null){
                    m_autoClass.setText("");
                }
                if(m_autoSection != null){
                    m_autoSection.setText("");
                }

                if(lv_bookmark != null){
                    lv_bookmark.setVisibility(View.VISIBLE);
                }
                if(lv_attendance != null){
                    lv_attendance.setVisibility(View.GONE);
                }
                if(ll_Abscent != null){
                    ll_Abscent.setVisibility(View.GONE);
                }

                if(ll_mark != null){
                    ll_mark.setBackgroundResource(R.color.header_bg);
                }
                if(ll_view != null){
                    ll_view.setBackgroundResource(R.color.gray);
                }

                // The status check uses the static getNetWorkStatus, as the other handlers do.
                NetWorkStatus network = new NetWorkStatus(AttendanceModule.this);
                if (NetWorkStatus.getNetWorkStatus()) {
                    GetBookMarks(m_strPartnerID, m_strUserName, "a");
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }

            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("RESULT", "CANCELLED");
        }
    }

    /**
     * Back finishes the screen with the slide-out transition and then passes the key on to the
     * superclass. Every other key returns false, so it is not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return super.onKeyDown(keyCode, event);
        }
        return value;

    }

    /**
     * Ids passed to showDialog; each one selects one picker in onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111;
    static final int DATE_PICKER_ID_VIEW = 2222;

    /**
     * Builds the picker for the given id, starting from that tab's current date. The lower bound
     * is m_FromDate and the upper bound is the current moment. Because the framework keeps a
     * dialog after onCreateDialog first builds it, the starting date and both bounds are taken
     * only on first creation.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {


        Dialog dialog = null;
        switch (id) {
            case DATE_PICKER_ID:
                dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
                break;
            case DATE_PICKER_ID_VIEW:
                dialog = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth, nVDay);
                break;
        }

        long minDate = m_FromDate.getTime();
        long maxDate = m_ToDate.getTime();
        ((DatePickerDialog)dialog).getDatePicker().setMinDate(minDate);
        Date date = Calendar.getInstance().getTime();

        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        // Dates after today cannot be picked
        ((DatePickerDialog)dialog).getDatePicker().setMaxDate(date.getTime());

        return dialog;
    }

    /**
     * Stores the picked mark date and relabels whichever date field is showing. It fetches
     * nothing; the date is only read when MarkAttendance is opened from a bookmark or from a
     * section choice.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {

            nYear = arg1;
            nMonth = arg2;
            nDay = arg3;

            EditText m_datePicker;
            if (m_et_date.getVisibility() == View.VISIBLE) {
                m_datePicker = m_et_date;
            } else {
                m_datePicker = m_et_date_view;
            }
            // Same day/month/year form as onCreate, so a pick of the current day matches
            // m_strTodayDate and gets the Today prefix.
            m_strDate = nDay + "/"
                    + (nMonth + 1) + "/"
                    + nYear;
            if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
                String strDate = nDay + "-" + months[nMonth]
                        + "-" + nYear;
                m_datePicker.setText("Today ( " + strDate + " )");
            } else {
                m_datePicker.setText(nDay + "-" + months[nMonth]
                        + "-" + nYear);
            }
        }
    };


    /**
     * Stores the picked view date, relabels the view field and fetches attendance again for that
     * date. The case-30 reply fills both attendance lists with every matching class, whatever the
     * drop-downs still show.
     */
    private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {

            nVYear = arg1;
            nVMonth = arg2;
            nVDay = arg3;

            m_strViewDate = nVDay + "/"
                    + (nVMonth + 1) + "/"
                    + nVYear;
            if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
                String strDate = nVDay + "-" + months[nVMonth]
                        + "-" + nVYear;
                m_et_date_view.setText("Today ( " + strDate + " )");
            } else {
                m_et_date_view.setText(nVDay + "-" + months[nVMonth]
                        + "-" + nVYear);
            }

            if (NetWorkStatus.getNetWorkStatus()) {
                GetAllClassesAttendance();
            } else {
                ShowToast(getString(R.string.netwrk_alert));
            }
        }
    };

    /**
     * Parses strDate as 'dd MMM yyyy' and divides the millisecond gap to toDate by 86,400,000,
     * which truncates toward zero. The result is true when that count is zero or below. For
     * example, a gap of 12 hours gives 0 and true, while a gap of 36 hours gives 1 and false.
     * Unparseable text returns false.
     */
    public boolean diffDays(String strDate, Date toDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        long diff;
        try {
            Date d1 = myFormat.parse(strDate);
            diff = (d1.getTime() - toDate.getTime()) / (1000 * 60 * 60 * 24);
            if(diff <= 0){
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Uses the same 'dd MMM yyyy' English pattern. On a parse failure it prints the exception and
     * returns null, so callers get null instead of an exception.
     */
    public Date convertStringToDate(String strDate){
        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        Date date = null;
        try {
            date = myFormat.parse(strDate);

        } catch (Exception e) {
            System.out.println(e);
        }

        return date;
    }

    /**
     * Fills the class drop-down from the TeachingClassIds and TeachingClassNames settings, which
     * are comma-separated lists. One trailing comma is stripped from each. For example, ids '4,9,'
     * and names 'VI,VII,' give VI mapped to {ClassId 4, ClassName VI} and VII mapped to {ClassId
     * 9, ClassName VII}.
     */
    public void LoadTeachingClasses(){

        String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
        String strClassNames = m_appSettings.getAppSetting("TeachingClassNames");

        if (strClassIds != null && !strClassIds.equalsIgnoreCase("")) {
            if (strClassIds.endsWith(",")) {
                strClassIds = strClassIds.substring(0, strClassIds.length() - 1);
            }
        }

        if (strClassNames != null && !strClassNames.equalsIgnoreCase("")) {
            if (strClassNames.endsWith(",")) {
                strClassNames = strClassNames.substring(0, strClassNames.length() - 1);
            }
        }

        // Returns with a toast when either setting is missing, so spinnerValues is not called and
        // the class field keeps no adapter.
        if(strClassIds == null || strClassIds.equalsIgnoreCase("") || strClassNames == null || strClassNames.equalsIgnoreCase("")){
            m_alert.ShowToast("No Teaching Classes for this Staff");
            return;
        }

        if(strClassIds != null && !strClassIds.equalsIgnoreCase("") && strClassNames != null && !strClassNames.equalsIgnoreCase("")){
            String[] arrClasIds = strClassIds.split(",");
            String[] arrClassNames = strClassNames.split(",");

            if(arrClasIds != null && arrClasIds.length > 0 && arrClassNames != null && arrClassNames.length > 0){
                // The loop counts ids and reads the names at the same position, so both settings
                // must list the same number of classes in the same order. When a name repeats, the
                // first id given for it is kept.
                for(int i = 0; i < arrClasIds.length;i++){
                    m_hshMap = new HashMap<String, String>();
                    m_hshMap.put("ClassId", arrClasIds[i].trim());
                    m_hshMap.put("ClassName", arrClassNames[i].trim());
                    if (!m_lstClassNames.contains(arrClassNames[i].trim())) {
                        m_lstClassNames.add(arrClassNames[i].trim());
                        m_lstClassItems.put(arrClassNames[i].trim(), m_hshMap);
                    }
                }
            }
            spinnerValues();
        }

    }
    /**
     * Requests the partner's classes as case 25; that reply replaces the class list and the class
     * map.
     */
    private void GetClasses(String strPartnerId) {
        Map<String, String> m_params = new HashMap<String, String>();
        m_params.put("PartnerID",strPartnerId);

        String[] taskParams = new String[]{"25", m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?", m_params.toString()};

        setupTask(taskParams);
    }

    /**
     * taskParams holds the case code, the URL built from the SettingURL setting, and the parameter
     * map in HashMap text form such as '{PartnerID=...}'. The newest task is kept in m_task, and
     * onTaskComplete dispatches on its m_nCase.
     */
    public void setupTask(String[] taskParams) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(this.getResources(), taskParams);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * A cancelled task only shows a toast. Otherwise the reply text is normalised and, when it is
     * valid JSON, parsed by case code. Any exception, including a missing JSON key, is printed,
     * and the lists are left as far as they had been filled.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            ShowToast(getString(R.string.task_cancelled));
            return;
        } else {
            try {
                int nCase = ((KYCTask) task).m_nCase;
                String strResponse = task.get().toString();
                strResponse = m_appSettings.convertStandardJSONString(strResponse);
                if (strResponse.equalsIgnoreCase(null) || strResponse.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else {

                    if (m_appSettings.isJSONValid(strResponse)) {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // Case 25: replaces the classes with the rows of Table1. Every column is
                        // copied as text, and the first row for each ClassName wins.
                        if (nCase == 25) {
                            if(m_lstClassNames != null){
                                m_lstClassNames.clear();
                            }
                            if(m_lstClassItems != null){
                                m_lstClassItems.clear();
                            }

                            JSONArray jArray = jsonObject.getJSONArray("Table1");
                            for (int j = 0; j < jArray.length(); j++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject jsonObject_Partners = jArray.getJSONObject(j);
                                Iterator<String> iter = jsonObject_Partners.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = jsonObject_Partners.getString(key);
                                    m_hshMap.put(key, value.toString());

                                }
                                if (!m_lstClassNames.contains(jsonObject_Partners.getString("ClassName"))) {
                                    m_lstClassNames.add(jsonObject_Partners.getString("ClassName"));
                                    m_lstClassItems.put(jsonObject_Partners.getString("ClassName"), m_hshMap);
                                }
                            }
                            spinnerValues();
                        } else if (nCase == 26) {
                            // Case 26: same handling for sections keyed by SectionName.
                            // spinnerSectionValues then rebinds the section drop-down to the new
                            // list.
                            if(m_lstSectionNames != null){
                                m_lstSectionNames.clear();
                            }

                            if(m_lstSectionItems !=null){
                                m_lstSectionItems.clear();
                            }
                            JSONArray jArray = jsonObject.getJSONArray("Table1");
                            for (int j = 0; j < jArray.length(); j++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject jsonObject_Partners = jArray.getJSONObject(j);
                                Iterator<String> iter = jsonObject_Partners.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = jsonObject_Partners.getString(key);
                                    m_hshMap.put(key, value.toString());

                                }
                                if (!m_lstSectionNames.contains(jsonObject_Partners.getString("SectionName"))) {
                                    m_lstSectionNames.add(jsonObject_Partners.getString("SectionName"));
                                    m_lstSectionItems.put(jsonObject_Partners.getString("SectionName"), m_hshMap);
                                }
                            }
                            spinnerSectionValues();
                        }
                        else if(nCase == 27)
                        {
                            // Case 27: bookmarks from Table. Each row gets IsBookmark set to
                            // 'true', which BookmarkAdapter shows as a filled star, and each is
                            // listed and keyed as 'ClassName - SectionName'. The list view is only
                            // rebound when at least one bookmark came back.
                            if(m_lstBookmark !=null){
                                m_lstBookmark.clear();
                            }

                            if(m_lstBookmarksItems != null){
                                m_lstBookmarksItems.clear();
                            }
                            JSONArray jArray = jsonObject.getJSONArray("Table");

                            for (int j = 0; j < jArray.length(); j++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject jsonObject_Partners = jArray.getJSONObject(j);
                                Iterator<String> iter = jsonObject_Partners.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = jsonObject_Partners.getString(key);
                                    m_hshMap.put(key, value.toString());

                                }
                                m_hshMap.put("IsBookmark","true");
                                if (!m_lstBookmarksItems.containsKey(jsonObject_Partners.getString("ClassName"))) {
                                    m_lstBookmark.add(jsonObject_Partners.getString("ClassName") + " - " + jsonObject_Partners.getString("SectionName"));
                                    m_lstBookmarksItems.put(jsonObject_Partners.getString("ClassName") + " - " + jsonObject_Partners.getString("SectionName"), m_hshMap);
                                }
                            }
                            if((m_lstBookmark != null) && (m_lstBookmark.size()>0))
                                ViewBookmarkList(m_lstBookmark);
                        }
                        else if(nCase == 30){

                            // Case 30: rows whose ClassName is not in m_lstClassNames are skipped.
                            // With VI and VII loaded, a VIII row is dropped, and a VI row becomes
                            // 'VI:A:4:11:40:3:37:92.5:' followed by its SelectedDate. Both lists
                            // receive the same text, so the view starts unfiltered.
                            if(m_lstAttendance != null){
                                m_lstAttendance.clear();
                            }

                            if(m_lstSearchAttendance != null){
                                m_lstSearchAttendance.clear();
                            }

                            JSONArray jArray = jsonObject.getJSONArray("Table");

                            for (int j = 0; j < jArray.length(); j++) {

                                JSONObject jsonObject_Partners = jArray.getJSONObject(j);

                                if (!m_lstClassNames.contains(jsonObject_Partners.getString("ClassName"))) {
                                    continue;
                                }
                                m_lstAttendance.add(jsonObject_Partners.getString("ClassName") + ":" +
                                        jsonObject_Partners.getString("SectionName") + ":" +
                                        jsonObject_Partners.getString("classid") + ":" +
                                        jsonObject_Partners.getString("SectionID") + ":" +
                                        jsonObject_Partners.getString("Total") + ":" +
                                        jsonObject_Partners.getString("Absent") + ":" +
                                        jsonObject_Partners.getString("Present") + ":" +
                                        jsonObject_Partners.getString("Percentage") + ":" +
                                        jsonObject_Partners.getString("SelectedDate"));

                                m_lstSearchAttendance.add(jsonObject_Partners.getString("ClassName") + ":" +
                                        jsonObject_Partners.getString("SectionName") + ":" +
                                        jsonObject_Partners.getString("classid") + ":" +
                                        jsonObject_Partners.getString("SectionID") + ":" +
                                        jsonObject_Partners.getString("Total") + ":" +
                                        jsonObject_Partners.getString("Absent") + ":" +
                                        jsonObject_Partners.getString("Present") + ":" +
                                        jsonObject_Partners.getString("Percentage") + ":" +
                                        jsonObject_Partners.getString("SelectedDate"));

                            }

                            // An empty result shows the same message whether the server sent
                            // nothing or none of its classes are teaching classes.
                            if (m_lstAttendance.size() > 0){
                                ViewAttendanceList();

                            }else {
                                m_alert.ShowToast("No Teaching Classes for this Staff");
                            }



                        }
                    } else {

                        // Text that is not JSON is shown as a hint to choose a class and section
                        // for bookmarks, and as a raw alert for the other cases.
                        if (nCase == 27){
                            m_alert.ShowToast("Please Select Class and Section to mark Attendance");
                        }else{
                            m_alert.showAlert("Alert", strResponse);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds a new adapter on each call, and the adapter reads the shared bookmark list and map
     * live. A tap looks up the map by the tapped label and opens MarkAttendance with the mark-tab
     * date and request code 1. The map must hold ClassName, SectionName, ClassID, SectionID and
     * IsBookmark, or reading it throws.
     */
    private void ViewBookmarkList(final List<String> m_lstBookmark) {
        lv_bookmark.setAdapter(new BookmarkAdapter());
        lv_bookmark.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                m_hshCurrentMap = m_lstBookmarksItems.get(m_lstBookmark.get(arg2));
                if (m_hshCurrentMap != null) {
                    Intent intent = new Intent(AttendanceModule.this, MarkAttendance.class);
                    intent.putExtra("ClassName", m_hshCurrentMap.get("ClassName").toString());
                    intent.putExtra("SectionName", m_hshCurrentMap.get("SectionName").toString());
                    intent.putExtra("ClassId", m_hshCurrentMap.get("ClassID").toString());
                    intent.putExtra("SectionId", m_hshCurrentMap.get("SectionID").toString());
                    intent.putExtra("IsBookmark", m_hshCurrentMap.get("IsBookmark").toString());
                    intent.putExtra("MODULE", nModule);
                    intent.putExtra("DATE", m_strDate);
                    intent.putExtra("Action", "None");
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    /**
     * getItem and getItemId return the position itself. Each row is inflated afresh instead of
     * reusing arg1. The star is filled when the stored IsBookmark is 'true', which bookmarks from
     * the server carry; selections added locally carry 'false'.
     */
    public class BookmarkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_lstBookmark.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = getLayoutInflater().inflate(R.layout.bookmark_row, arg2, false);
            final TextView tv_classname = (TextView) view.findViewById(R.id.tv_classname);
            final ImageView tv_isbookmark = (ImageView) view.findViewById(R.id.ratingBar1);
            final HashMap<String, String> m_bookmarkHmap = m_lstBookmarksItems.get(m_lstBookmark.get(arg0));
            tv_classname.setText(m_lstBookmark.get(arg0));
            tv_classname.setTypeface(m_TypeFace);
            if (m_bookmarkHmap.get("IsBookmark").equalsIgnoreCase("true")) {
                tv_isbookmark.setBackgroundResource(R.drawable.star_filled);
            } else {
                tv_isbookmark.setBackgroundResource(R.drawable.star);
            }
            return view;
        }

    }

    /**
     * Shows and rebinds the attendance list. A tap reads the nine fields of the tapped filtered
     * row and opens AttendanceDetails with the view-tab date and that pair's bookmark flag.
     */
    private void ViewAttendanceList() {
        lv_attendance.setVisibility(View.VISIBLE);
        lv_attendance.setAdapter(new AttendanceAdapter());
        lv_attendance.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String strClassList = m_lstSearchAttendance.get(arg2);
                String[] arrClassInfo = strClassList.split(":");

                // Details open only while m_hshMap holds entries, and that field holds whichever
                // row was parsed last.
                if (m_hshMap != null && m_hshMap.size() > 0) {
                    Intent intent = new Intent(AttendanceModule.this, AttendanceDetails.class);

                    // A field that itself contains a colon splits into more than nine parts, and
                    // the tap then does nothing.
                    if (arrClassInfo.length == 9) {
                        intent.putExtra("SectionId", arrClassInfo[3]);
                        intent.putExtra("ClassId", arrClassInfo[2]);
                        intent.putExtra("ClassName", arrClassInfo[0]);
                        intent.putExtra("SectionName", arrClassInfo[1]);
                        intent.putExtra("MODULE", nModule);
                        intent.putExtra("DATE", m_strViewDate);
                        intent.putExtra("IsBookmark",IsBookmark(arrClassInfo[0] + " - " +arrClassInfo[1]));
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    /**
     * Returns the IsBookmark text stored under 'Class - Section', which is 'true' for bookmarks
     * from the server and 'false' for local selections, or empty text when there is no such
     * bookmark.
     */
    public String IsBookmark(String SectionName)
    {
        HashMap<String, String>  lstTemp = null;
        String strBookmark="";
        if(m_lstBookmarksItems != null){
            lstTemp = m_lstBookmarksItems.get(SectionName);
            if(lstTemp != null){
                strBookmark = lstTemp.get("IsBookmark");

            }
        }
        return strBookmark;
    }
    /**
     * Lists m_lstSearchAttendance. It shows fields 0 class, 1 section, 4 total, 6 present and 5
     * absent. A row that does not split into exactly nine parts keeps the layout's own text.
     */
    public class AttendanceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_lstSearchAttendance.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = getLayoutInflater().inflate(R.layout.abscent_row, null, true);
            final TextView tv_classname = (TextView) view.findViewById(R.id.tv_getclass);
            final TextView tv_sectionname = (TextView) view.findViewById(R.id.tv_getsection);
            final TextView tv_total = (TextView) view.findViewById(R.id.tv_getTotal);
            final TextView tv_present = (TextView) view.findViewById(R.id.tv_getPresent);
            final TextView tv_absent = (TextView) view.findViewById(R.id.tv_getAbsent);

            String strClassValues = m_lstSearchAttendance.get(arg0);
            String[] arrClassValues = strClassValues.split(":");

            if (arrClassValues.length == 9) {
                tv_classname.setText(arrClassValues[0]);
                tv_classname.setTypeface(m_TypeFace);

                tv_sectionname.setText(arrClassValues[1]);
                tv_sectionname.setTypeface(m_TypeFace);

                tv_total.setText(arrClassValues[4]);
                tv_total.setTypeface(m_TypeFace);

                tv_present.setText(arrClassValues[6]);
                tv_present.setTypeface(m_TypeFace);

                tv_absent.setText(arrClassValues[5]);
                tv_absent.setTypeface(m_TypeFace);
            }

            return view;
        }

    }

    /**
     * Binds the class drop-down to m_lstClassNames with a threshold of one character. Every touch
     * opens the full list, since the field takes no typed input.
     */
    public void spinnerValues() {
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
        m_autoClass.setAdapter(arrAdapter);
        arrAdapter.notifyDataSetChanged();
        arrAdapter.setNotifyOnChange(true);
        m_autoClass.setThreshold(1);
        m_autoClass.setSingleLine();
        m_autoClass.setAdapter(arrAdapter);
        m_autoClass.setTypeface(m_TypeFace);
        m_autoClass.setTextColor(com.paytm.pgsdk.R.color.black);

        m_autoClass.setFocusableInTouchMode(true);
        m_autoClass.setInputType(InputType.TYPE_NULL);

        m_autoClass.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                m_autoClass.showDropDown();
                return false;
            }
        });

        m_autoClass.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    final AdapterView<?> arg0,
                    View arg1, int arg2,
                    long arg3) {

                // In mark mode a new selection map is started with ClassID and ClassName, taken
                // from the class map's ClassId and ClassName keys. In view mode the attendance
                // list is filtered to the class. In both modes the sections for the class are then
                // requested as case 26, without a ClassId when the name is not in the map.
                strClassname = m_lstClassNames.get(arg2);
                if(m_autoSection != null){
                    m_autoSection.setText("");
                }

                HashMap<String, String> hashClassValues = null;
                if(lv_bookmark.getVisibility() == View.VISIBLE)
                {
                    m_hshCurrentMap = new HashMap<>();
                    if (m_hshCurrentMap != null) {
                        m_hshCurrentMap.clear();
                        if (m_lstClassItems.containsKey(strClassname)) {
                            hashClassValues = m_lstClassItems.get(strClassname);

                            m_hshCurrentMap.put("ClassID", hashClassValues.get("ClassId").toString());
                            m_hshCurrentMap.put("ClassName", hashClassValues.get("ClassName").toString());

                        }
                    }
                } else{
                    if (m_lstClassItems.containsKey(strClassname)) {
                        hashClassValues = m_lstClassItems.get(strClassname);
                    }


                    LoadAttendanceList(strClassname);
                }

                if (NetWorkStatus.getNetWorkStatus()) {
                    Map<String, String> m_params = new HashMap<String, String>();
                    if (hashClassValues != null)
                        m_params.put("ClassId", hashClassValues.get("ClassId"));
                    m_params.put("PartnerID", m_strPartnerID);

                    String[] taskParams = new String[]{"26", m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", m_params.toString()};

                    setupTask(taskParams);
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

    /**
     * Binds the section drop-down to m_lstSectionNames in the same way. It is called after each
     * case-26 reply, so the list matches the class chosen last.
     */
    public void spinnerSectionValues() {

        ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
        m_autoSection.setThreshold(1);
        m_autoSection.setSingleLine();
        m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoSection.setAdapter(arrAdapter);
        m_autoSection.setTypeface(m_TypeFace);
        m_autoSection.setTextColor(com.paytm.pgsdk.R.color.black);

        m_autoSection.setFocusableInTouchMode(true);
        m_autoSection.setInputType(InputType.TYPE_NULL);


        m_autoSection.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                m_autoSection.showDropDown();
                return false;
            }
        });

        m_autoSection.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    final AdapterView<?> arg0,
                    View arg1, int arg2,
                    long arg3) {

                strSectionName = m_lstSectionNames.get(arg2);

                // Mark mode: completes the selection map with SectionID, SectionName and
                // IsBookmark 'false', and adds it as a local bookmark under 'Class - Section'
                // unless that label is already listed. It then opens MarkAttendance. The same map
                // object is stored, sent and still held by m_hshCurrentMap.
                if(lv_bookmark.getVisibility() == View.VISIBLE)
                {
                    if (m_hshCurrentMap != null) {
                        m_hshCurrentMap.put("SectionID", m_lstSectionItems.get(strSectionName).get("SectionId").toString());
                        m_hshCurrentMap.put("SectionName", m_lstSectionItems.get(strSectionName).get("SectionName").toString());
                        m_hshCurrentMap.put("IsBookmark", "false");

                    }

                    if (m_lstBookmarksItems != null && m_lstBookmark != null) {
                        if(!m_lstBookmark.contains(strClassname+" - "+strSectionName)) {
                            m_lstBookmark.add(strClassname + " - " + strSectionName);
                            m_lstBookmarksItems.put(strClassname + " - " + strSectionName, m_hshCurrentMap);
                        }

                    }

                    if (m_lstBookmark.isEmpty() == false)
                        ViewBookmarkList(m_lstBookmark);

                    if(m_hshCurrentMap != null){
                        Intent intent = new Intent(AttendanceModule.this, MarkAttendance.class);
                        intent.putExtra("ClassName", m_hshCurrentMap.get("ClassName").toString());
                        intent.putExtra("SectionName", m_hshCurrentMap.get("SectionName").toString());
                        intent.putExtra("ClassId", m_hshCurrentMap.get("ClassID").toString());
                        intent.putExtra("SectionId", m_hshCurrentMap.get("SectionID").toString());
                        intent.putExtra("IsBookmark", m_hshCurrentMap.get("IsBookmark").toString());
                        intent.putExtra("MODULE", nModule);
                        intent.putExtra("DATE", m_strDate);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }


                }else {
                    // View mode: filters by 'Class:Section', taking the class from the class
                    // field's current text. Because LoadAttendanceList appends a colon, 'VI:A'
                    // matches 'VI:A:...' but not 'VI:AB:...'.
                    if(m_autoClass != null){
                        strClassname = m_autoClass.getText().toString();
                    }

                    LoadAttendanceList(strClassname+":"+strSectionName);
                }
            }
        });
    }

    /**
     * Rebuilds m_lstSearchAttendance from m_lstAttendance by prefix, adding ':' so that class 'VI'
     * does not match 'VII:...'. A non-empty result shows the list. An empty one hides it and
     * leaves the old adapter bound.
     */
    public void LoadAttendanceList(String strClassName){

        m_lstSearchAttendance.clear();

        for(String strValue :m_lstAttendance){
            if(strValue.startsWith(strClassName + ":")){
                m_lstSearchAttendance.add(strValue);
            }
        }

        if(m_lstSearchAttendance.size() > 0){
            ViewAttendanceList();
        }else{
            lv_attendance.setVisibility(View.GONE);
        }
    }

    /**
     * Requests attendance for all classes as case 30. It sends m_strViewDate in its unpadded
     * day/month/year form, along with the partner and academic year ids stored in onCreate.
     */
    protected void GetAllClassesAttendance() {
        Map<String, String> m_params = new HashMap<String, String>();
        m_params.put("Date", m_strViewDate);
        m_params.put("PartnerID", m_strPartnerID);
        m_params.put("AcademicYearID",m_strAcademicYearID);


        String[] taskParams = new String[]{"30", m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?", m_params.toString()};

        setupTask(taskParams);
    }
    /**
     * Requests bookmarks as case 27. The values sent come from the fields m_strUserName and
     * m_strPartnerID plus the fixed type 'a'.
     */
    private void GetBookMarks(String strpartnerId, String strUserId,String strType) {
        Map<String, String> m_params = new HashMap<String, String>();
        m_params.put("UserId", m_strUserName);
        m_params.put("PartnerID", m_strPartnerID);
        m_params.put("type", "a");

        String[] taskParams = new String[]{"27", m_appSettings.getAppSetting("SettingURL") + "GetBookMarks/?", m_params.toString()};

        setupTask(taskParams);
    }
    /**
     * Shows a short toast using the activity as its context.
     */
    public void ShowToast(String toastMessage) {
        Context applicationContext = AttendanceModule.this;
        Toast toast = Toast.makeText(applicationContext, toastMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

}
