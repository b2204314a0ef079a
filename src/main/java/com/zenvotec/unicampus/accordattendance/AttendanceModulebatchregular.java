/*
 * Android screen where staff choose what to mark attendance for and then open the marking screen
 * or ask for a subject-wise absentee report. In regular mode the choices run department, semester,
 * class, section, subject, period; in batch mode they run semester, batch, period. Every server
 * call goes through setupTask as a KYCTask tagged with a numeric case. onTaskComplete parses the
 * JSON reply for that case into a name list and a name-keyed map of row fields, then binds the
 * list to the matching AutoCompleteTextView. Each drop-down click copies IDs from its map into the
 * m_str...ID fields and starts the next request, so choices must be made in order. Two date fields
 * set m_strDate and m_strViewDate as month/day/year strings, limited by the FromDate and ToDate
 * settings.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceModulebatchregular extends Activity implements ITaskCompleteListener {
    /**
     * Module names parsed by getUserModules from the "<user>_MODULES" setting; onCreate checks it
     * to decide which drawer entries to show.
     */
    List<String> m_LstUserModules;
    private EditText m_et_date;
    private EditText m_et_date_view;
    AlertClass m_alert;
    AppSettings m_appSettings;
    AsyncTaskManager mAsyncTaskManager = null;
    DrawerGarment mDrawerGarment;
    /**
     * Rows from a case 30 reply, each a colon-joined string of seven fields: class, section, class
     * ID, subject, total periods, section ID, subject ID.
     */
    List<String> m_lstAttendance;
    List<String> m_lstBatch;
    List<String> m_lstBatchPeriods;
    List<String> m_lstBookmark;
    List<String> m_lstClassNames;
    List<String> m_lstDepartment;
    List<String> m_lstDeptClasses;
    List<String> m_lstDeptPeriods;
    List<String> m_lstDeptSection;
    List<String> m_lstDeptSubject;
    /**
     * Subset of m_lstAttendance that is displayed; LoadAttendanceList rebuilds it from a substring
     * match, and ViewAttendanceList and AttendanceAdapter read from it by index.
     */
    List<String> m_lstSearchAttendance;
    List<String> m_lstSectionNames;
    List<String> m_lstSemester;
    List<String> m_lst_teachingclasses;
    ListView lv_attendance;
    LinearLayout ll_Abscent;
    KYCTask m_task;
    /**
     * Scratch map that every parse loop reassigns for each JSON row, so after any reply it holds
     * the last row parsed; ViewAttendanceList tests it before opening details.
     */
    HashMap<String, String> m_hshMap;
    HashMap<String, String> m_hshCurrentMap;
    HashMap<String, String> m_hshDeptMap;
    /**
     * Each ...Items map pairs with a same-named name list: the key is the display name shown in a
     * drop-down and the value holds every field of that server row, which click handlers read IDs
     * from.
     */
    HashMap<String, HashMap<String, String>> m_lstBatchItems;
    HashMap<String, HashMap<String, String>> m_lstBatchPeriodsItems;
    HashMap<String, HashMap<String, String>> m_lstBookmarksItems;
    HashMap<String, HashMap<String, String>> m_lstClassItems;
    HashMap<String, HashMap<String, String>> m_lstDepartmentItems;
    HashMap<String, HashMap<String, String>> m_lstDeptClassesItems;
    HashMap<String, HashMap<String, String>> m_lstDeptPeriodsItems;
    HashMap<String, HashMap<String, String>> m_lstDeptSectionItems;
    HashMap<String, HashMap<String, String>> m_lstDeptSubjectItems;
    /**
     * Selection fields filled from server lists; onCreate sets their input type to TYPE_NULL so
     * values come only from the drop-downs.
     */
    AutoCompleteTextView m_autoDept, m_autoClass, m_autoSection, m_autoBatch, m_autoPeriod, m_autoSemister, m_autoSubject;
    HashMap<String, HashMap<String, String>> m_lstSectionItems;
    HashMap<String, HashMap<String, String>> m_lstSemesterItems;
    Typeface m_TypeFace;
    TableRow m_Row;
    TableRow m_Row1, m_classRow, m_sectionRow, m_batchRow, m_periodRow;
    ArrayAdapter<String> class_adapter, Section_Adapter;
    /**
     * Earliest and latest dates the pickers allow, parsed from the FromDate and ToDate settings;
     * they are null if parsing fails.
     */
    Date m_FromDate, m_ToDate;
    String strSectionName = "", strClassname = "";
    /**
     * m_strDate is the marking date and also the report start date, in month/day/year form without
     * zero padding, built from the zero-based nMonth plus one.
     */
    String m_strUserName = "", m_strPartnerID = "", m_strAcademicYearID = "", m_strDeptID = "", m_strDate;
    /**
     * m_strTodayDate is fixed in onCreate and compared with picked dates to decide whether a label
     * reads "Today ( ... )"; m_strViewDate is the report end date.
     */
    String m_strTodayDate, m_strViewDate;
    String strBookmarkValues = "";
    /**
     * Indexed by the zero-based Calendar.MONTH value, so index 0 is "Jan" and index 11 is "Dec".
     */
    String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Set to 1 when the mark tab is chosen and to 2 when the view tab is chosen.
     */
    protected int nLayoutId;
    int nModule = 0;
    String m_strToDate = "", m_strFromDate = "";
    /**
     * True for regular (department) mode and false for batch mode; the drop-down loaders and click
     * handlers branch on it.
     */
    boolean bDept = true;
    TableRow ll_dept, ll_semister, tableRow5;
    String m_strSemesterID = "", m_strSectionID = "", m_strClassID = "", m_strPeriodID = "", m_strSubjectId = "", m_strBatchId = "";
    /**
     * True after the view tab is clicked; a regular-mode period click then requests the report
     * instead of opening the marking screen.
     */
    boolean bView = false;
    private RadioGroup rg_Option;
    private LinearLayout ll_view, ll_mark;
    /**
     * Year, zero-based month and day behind the marking date; the nV fields below hold the report
     * end date the same way.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    private int nVYear;
    private int nVMonth;
    private int nVDay;
    /**
     * Dialog IDs passed to showDialog and switched on in onCreateDialog to choose the picker and
     * its listener.
     */
    static final int DATE_PICKER_ID = 1111;
    static final int DATE_PICKER_ID_VIEW = 2222;

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance_mod_dept);

        // The typeface is created before initialize runs, because initialize applies it to the
        // labels and radio buttons.
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        getWindow().setSoftInputMode(

                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Finds the static labels and the radio group, and installs the regular/batch switch; it
        // needs the layout set above.
        initialize();

        m_appSettings = new AppSettings(AttendanceModulebatchregular.this);

        m_alert = new AlertClass(AttendanceModulebatchregular.this);

        m_lstSectionNames = new ArrayList<String>();
        m_lstClassNames = new ArrayList<String>();
        m_lstBookmark = new ArrayList<String>();
        m_lstAttendance = new ArrayList<String>();
        m_lstSearchAttendance = new ArrayList<String>();

        m_lstDepartment = new ArrayList<String>();
        m_lstDeptClasses = new ArrayList<String>();
        m_lstSemester = new ArrayList<String>();
        m_lstDeptSection = new ArrayList<String>();
        m_lstDeptPeriods = new ArrayList<String>();
        m_lstDeptSubject = new ArrayList<String>();

        m_lstBatch = new ArrayList<String>();
        m_lstBatchPeriods = new ArrayList<String>();
        m_lstBatchPeriodsItems = new HashMap<String, HashMap<String, String>>();
        m_lstBatchItems = new HashMap<String, HashMap<String, String>>();

        m_lstBookmarksItems = new HashMap<String, HashMap<String, String>>();
        m_lstDepartmentItems = new HashMap<String, HashMap<String, String>>();
        m_lstDeptClassesItems = new HashMap<String, HashMap<String, String>>();
        m_lstSemesterItems = new HashMap<String, HashMap<String, String>>();
        m_lstDeptSectionItems = new HashMap<String, HashMap<String, String>>();
        m_lstDeptPeriodsItems = new HashMap<String, HashMap<String, String>>();
        m_lstDeptSubjectItems = new HashMap<String, HashMap<String, String>>();
        m_hshDeptMap = new HashMap<String, String>();
        m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
        m_lstClassItems = new HashMap<String, HashMap<String, String>>();

        // The task manager reports finished requests back to onTaskComplete on this activity;
        // handleRetainedTask picks up a request kept over a configuration change.
        mAsyncTaskManager = new AsyncTaskManager(AttendanceModulebatchregular.this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());



        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        // The marking date and the report end date both start at today.
        final Calendar c = Calendar.getInstance();
        nYear = c.get(Calendar.YEAR);
        nMonth = c.get(Calendar.MONTH);
        nDay = c.get(Calendar.DAY_OF_MONTH);


        nVYear = c.get(Calendar.YEAR);
        nVMonth = c.get(Calendar.MONTH);
        nVDay = c.get(Calendar.DAY_OF_MONTH);


        // Rows whose visibility changes between mark, view, regular and batch modes.
        m_classRow = (TableRow) findViewById(R.id.tableRow2);
        m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
        m_periodRow = (TableRow) findViewById(R.id.tableRow4);
        m_batchRow = (TableRow) findViewById(R.id.tableRow8);


        m_strToDate = m_appSettings.getAppSetting("ToDate");
        m_strFromDate = m_appSettings.getAppSetting("FromDate");

        // Both bounds use the "dd MMM yyyy" format; onCreateDialog reads them as picker limits.
        m_FromDate = convertStringToDate(m_strFromDate);

        m_ToDate = convertStringToDate(m_strToDate);

        // The MODULE extra only chooses the header text; before the drawer menu is built it is
        // replaced by the value stored in AppSettings.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            nModule = b.getInt("MODULE");
        }


        TextView tvHeader = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
        // Module 6 shows the staff attendance title; any other value shows the plain attendance
        // title.
        if (nModule == 6)
            tvHeader.setText(getString(R.string.attendance_staff));
        else
            tvHeader.setText(getString(R.string.attendance));

        //drawer
        tvHeader.setTypeface(m_TypeFace);
        mDrawerGarment = new DrawerGarment(AttendanceModulebatchregular.this, R.layout.menuslide);
        ListView menu = (ListView) findViewById(R.id.list1);
        // From here nModule is the stored module value, and it picks one of the three menu layouts
        // below.
        nModule = m_appSettings.getModule("MODULE");
        List<String> lsttxt = new ArrayList<String>();
        List<Integer> lstImage = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
        // Fills m_LstUserModules from settings, so the contains checks below see the user's
        // enabled modules.
        getUserModules();
        if (m_LstUserModules != null) {
            // Module 0 menu: each enabled module adds a label and an icon at the same index in
            // both lists, and My Account and Logout are added at the end whatever is enabled.
            if (nModule == 0) {
                if (m_LstUserModules.contains("Alerts")) {
                    lsttxt.add(getString(R.string.txt_dash_al));
                    lstImage.add(R.drawable.alerts_ic);

                }
                if (m_LstUserModules.contains("Home Work")) {
                    lsttxt.add(getString(R.string.txt_dash_hw));
                    lstImage.add(R.drawable.home_work_ic);

                }
                if (m_LstUserModules.contains("Fee Details")) {
                    lsttxt.add(getString(R.string.txt_dash_fd));
                    lstImage.add(R.drawable.fee_ic);

                }
                if (m_LstUserModules.contains("Events")) {
                    lsttxt.add(getString(R.string.txt_dash_ev));
                    lstImage.add(R.drawable.events_ic);

                }
                if (m_LstUserModules.contains("Attendance")) {
                    lsttxt.add(getString(R.string.txt_dash_at));
                    lstImage.add(R.drawable.attendance_ic);

                }
                if (m_LstUserModules.contains("Time Table")) {
                    lsttxt.add(getString(R.string.txt_dash_tt));
                    lstImage.add(R.drawable.time_table_ic);

                }
                if (m_LstUserModules.contains("Examination")) {
                    lsttxt.add(getString(R.string.txt_dash_ex));
                    lstImage.add(R.drawable.exams_ic);

                }
                if (m_LstUserModules.contains("Feed Back")) {
                    lsttxt.add(getString(R.string.txt_dash_fb));
                    lstImage.add(R.drawable.feedback_ic);

                }
                lsttxt.add(getString(R.string.txt_dash_ma));
                lstImage.add(R.drawable.my_account_ic);
                lsttxt.add(getString(R.string.txt_dash_lg));
                lstImage.add(R.drawable.logout_ic);
            } else if (nModule == 6) {
                if (m_LstUserModules.contains("Events")) {
                    lsttxt.add(getString(R.string.txt_dash_ev));
                    lstImage.add(R.drawable.events_ic);

                }
                if (m_LstUserModules.contains("Attendance")) {
                    lsttxt.add(getString(R.string.txt_dash_sat));
                    lstImage.add(R.drawable.attendance_ic);

                }
                lsttxt.add(getString(R.string.txt_dash_hw));
                lstImage.add(R.drawable.home_work_ic);

                lsttxt.add(getString(R.string.txt_dash_ma));
                lstImage.add(R.drawable.my_account_ic);
                lsttxt.add(getString(R.string.txt_dash_lg));
                lstImage.add(R.drawable.logout_ic);
            } else {
                if (m_LstUserModules.contains("Events")) {
                    lsttxt.add(getString(R.string.txt_dash_ev));
                    lstImage.add(R.drawable.events_ic);

                }
                if (m_LstUserModules.contains("Fee Management")) {
                    lsttxt.add(getString(R.string.txt_dash_fm));
                    lstImage.add(R.drawable.fee_ic);

                }
                lsttxt.add(getString(R.string.txt_dash_lg));
                lstImage.add(R.drawable.logout_ic);
            }
        }

        // The adapter pairs lsttxt and lstImage by position, so both lists must stay the same
        // length and order.
        ImageAndTextAdapter adapter = new ImageAndTextAdapter(AttendanceModulebatchregular.this, R.layout.custom_listview, lsttxt, lstImage);
        menu.setAdapter(adapter);
        menu.setOnItemClickListener(new ClickItemListener(AttendanceModulebatchregular.this, false, mDrawerGarment, 1, getString(R.string.txt_dash_sat)));

        //HEADER
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tabBar);
        viewGroup = (ViewGroup) viewGroup.findViewById(com.paytm.pgsdk.R.id.header);
        ImageView imgMenu = (ImageView) viewGroup.findViewById(R.id.menu);


        TextView Options = (TextView) findViewById(R.id.options);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        Options.setTypeface(m_TypeFace);
        tvHeader.setTypeface(m_TypeFace);

        ImageView imgHome = (ImageView) findViewById(com.paytm.pgsdk.R.id.home);
        imgHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        imgMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDrawerGarment.openDrawer();

            }
        });


        m_Row1 = (TableRow) findViewById(R.id.tableRow1);
        m_Row = (TableRow) findViewById(R.id.tableRow0);
        // The report date row stays hidden until the view tab is chosen.
        m_Row.setVisibility(View.GONE);

        ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
        ll_view = (LinearLayout) findViewById(R.id.ll_view);
        ll_mark.setBackgroundResource(R.color.header_bg);
        ll_view.setBackgroundResource(R.color.gray);


        //Select Attendance and Mark Attendance
        ll_mark.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                bView = false;
                rg_Option.setVisibility(View.VISIBLE);
                m_Row.setVisibility(View.GONE);
                m_Row1.setVisibility(View.VISIBLE);
                m_et_date.setVisibility(View.VISIBLE);
                m_et_date_view.setVisibility(View.GONE);

                // Example: nMonth 2 and nDay 5 give m_strDate "3/5/" followed by the year, and the
                // label "5-Mar-" followed by the year, wrapped in "Today ( ... )" when that
                // matches m_strTodayDate.
                Calendar c = Calendar.getInstance();
                nYear = c.get(Calendar.YEAR);
                nMonth = c.get(Calendar.MONTH);
                nDay = c.get(Calendar.DAY_OF_MONTH);

                m_strDate = (nMonth + 1) + "/" + nDay + "/" + nYear;
                if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
                    m_et_date.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear + " )");

                } else {
                    m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);

                }

                nLayoutId = 1;
                ll_mark.setBackgroundResource(R.color.green);
                ll_view.setBackgroundResource(R.color.gray);
                lv_attendance.setVisibility(View.GONE);
                ll_Abscent.setVisibility(View.GONE);

                // Regular mode shows department, semester, class, section, subject and period rows
                // and hides batch; batch mode shows semester, batch and period only.
                if (bDept) {
                    ll_semister.setVisibility(View.VISIBLE);
                    ll_dept.setVisibility(View.VISIBLE);
                    m_periodRow.setVisibility(View.VISIBLE);
                    tableRow5.setVisibility(View.VISIBLE);
                    m_batchRow.setVisibility(View.GONE);

                    m_classRow.setVisibility(View.VISIBLE);
                    m_sectionRow.setVisibility(View.VISIBLE);
                    if (m_autoClass != null)
                        m_autoClass.setText("");
                    if (m_autoSection != null)
                        m_autoSection.setText("");

                    if (m_autoDept != null)
                        m_autoDept.setText("");
                    if (m_autoPeriod != null)
                        m_autoPeriod.setText("");
                    if (m_autoSemister != null)
                        m_autoSemister.setText("");
                    if (m_autoSubject != null)
                        m_autoSubject.setText("");
                } else {

                    ll_dept.setVisibility(View.GONE);
                    ll_semister.setVisibility(View.VISIBLE);
                    m_periodRow.setVisibility(View.VISIBLE);
                    tableRow5.setVisibility(View.GONE);

                    m_classRow.setVisibility(View.GONE);
                    m_sectionRow.setVisibility(View.GONE);
                    m_batchRow.setVisibility(View.VISIBLE);
                    if (m_autoPeriod != null)
                        m_autoPeriod.setText("");
                    if (m_autoSemister != null)
                        m_autoSemister.setText("");
                    if (m_autoBatch != null)
                        m_autoBatch.setText("");
                }

            }
        });

        //View Attendance List
        ll_view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                bView = true;
                m_Row.setVisibility(View.VISIBLE);
                m_Row1.setVisibility(View.VISIBLE);

                Calendar c = Calendar.getInstance();
                nVYear = c.get(Calendar.YEAR);
                nVMonth = c.get(Calendar.MONTH);
                nVDay = c.get(Calendar.DAY_OF_MONTH);

                // The report end date is reset to today.
                m_strViewDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

                if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {

                    m_et_date_view.setText("Today ( " + nVDay + "-" + months[nVMonth] + "-" + nVYear + " )");
                } else {
                    m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);

                }

                // m_strDate, the report start date, is also reset to today, so by default the
                // report covers a single day.
                m_strDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;
                if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {

                    m_et_date.setText("Today ( " + nVDay + "-" + months[nVMonth] + "-" + nVYear + " )");
                } else {
                    m_et_date.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear + " )");

                }
                m_et_date.setVisibility(View.VISIBLE);
                m_et_date_view.setVisibility(View.VISIBLE);
                nLayoutId = 2;
                ll_mark.setBackgroundResource(R.color.gray);
                ll_view.setBackgroundResource(R.color.green);
                lv_attendance.setVisibility(View.VISIBLE);
                ll_Abscent.setVisibility(View.VISIBLE);
                ll_semister.setVisibility(View.VISIBLE);
                ll_dept.setVisibility(View.VISIBLE);
                m_periodRow.setVisibility(View.VISIBLE);
                tableRow5.setVisibility(View.VISIBLE);
                m_batchRow.setVisibility(View.GONE);

                m_classRow.setVisibility(View.VISIBLE);
                m_sectionRow.setVisibility(View.VISIBLE);
                // The list view stays hidden; ViewAttendanceList draws result rows into a separate
                // container when a case 30 reply arrives.
                lv_attendance.setVisibility(View.GONE);
                rg_Option.setVisibility(View.GONE);
            }
        });


        // TYPE_NULL stops the soft keyboard from opening, so text changes only when a drop-down
        // item is picked or code sets it.
        m_autoDept = (AutoCompleteTextView) findViewById(R.id.auto_dept);
        m_autoDept.setInputType(InputType.TYPE_NULL);
        m_autoDept.setTypeface(m_TypeFace);

        m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
        m_autoClass.setInputType(InputType.TYPE_NULL);
        m_autoClass.setTypeface(m_TypeFace);


        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        m_autoSection.setTypeface(m_TypeFace);

        m_autoPeriod = (AutoCompleteTextView) findViewById(R.id.auto_period);
        m_autoPeriod.setTypeface(m_TypeFace);
        m_autoPeriod.setInputType(InputType.TYPE_NULL);

        m_autoBatch = (AutoCompleteTextView) findViewById(R.id.auto_batch);
        m_autoBatch.setTypeface(m_TypeFace);
        m_autoBatch.setInputType(InputType.TYPE_NULL);


        m_autoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
        m_autoSubject.setTypeface(m_TypeFace);
        m_autoSubject.setInputType(InputType.TYPE_NULL);

        m_autoSemister = (AutoCompleteTextView) findViewById(R.id.auto_semister);
        m_autoSemister.setInputType(InputType.TYPE_NULL);
        m_autoSemister.setTypeface(m_TypeFace);

        // Today's date in the same unpadded month/day/year form that the pickers produce, so plain
        // string comparison can spot today.
        m_strDate = (nMonth + 1) + "/" + nDay + "/" + nYear;

        m_strTodayDate = m_strDate;

        m_strViewDate = m_strTodayDate;
        m_et_date = (EditText) findViewById(R.id.et_date);
        m_et_date.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear + " )");
        m_et_date.setTypeface(m_TypeFace);
        m_et_date.clearFocus();
        // Any touch opens the marking-date picker; returning false lets the EditText process the
        // touch as well.
        m_et_date.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showDialog(DATE_PICKER_ID);
                return false;
            }
        });

        m_et_date_view = (EditText) findViewById(R.id.et_date_view);
        m_et_date_view.setVisibility(View.GONE);
        m_et_date_view.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear + " )");
        m_et_date_view.setTypeface(m_TypeFace);
        m_et_date_view.clearFocus();
        // Opens the report end-date picker, which has its own listener and stored date.
        m_et_date_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showDialog(DATE_PICKER_ID_VIEW);
                return false;
            }
        });


        lv_attendance = (ListView) findViewById(R.id.lv_abscentlist);
        lv_attendance.setVisibility(View.GONE);
        ll_Abscent = (LinearLayout) findViewById(R.id.ll_abscent);
        ll_Abscent.setVisibility(View.GONE);

        // Loading the department list starts the regular-mode chain; without a network only a
        // toast appears.
        if (NetWorkStatus.getNetWorkStatus()) {
            GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);
        } else {
            ShowToast(getString(R.string.netwrk_alert));
        }

    }


    /**
     * Asks for absentee totals per subject between m_strDate and m_strViewDate for the chosen
     * class, section and semester; the reply comes back as case 30 and is drawn by
     * ViewAttendanceList.
     */
    protected void GetSubjectWiseAbsenteesforReport() {
        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("StartDt", m_strDate);


        m_hshFromParams.put("EndDt", m_strViewDate);

        m_hshFromParams.put("ClassID", m_strClassID);


        m_hshFromParams.put("SectionID", m_strSectionID);
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("AcademicYearID", m_strAcademicYearID);
        m_hshFromParams.put("SemesterID", m_strSemesterID);


        // The task array holds the case code, the endpoint URL built on the SettingURL setting,
        // and the parameters as HashMap.toString text.
        setupTask(new String[]{"30", m_appSettings.getAppSetting("SettingURL") + "GetSubjectWiseAbsenteesforReport/?", m_hshFromParams.toString()});
    }

    /**
     * Requests departments as case 44; onTaskComplete then binds them to the department field
     * through ViewDepartmentList.
     */
    private void GetDeptarmentList(String m_strPartnerID, String m_strAcademicYearID) {
        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("AcademicYearId", m_strAcademicYearID);
        setupTask(new String[]{"44", m_appSettings.getAppSetting("SettingURL") + "GetDepartments/?", m_hshFromParams.toString()});

    }

    /**
     * Splits the stored module string on colons and trims each part; for example "Alerts: Events"
     * becomes "Alerts" and "Events", a string with no colon becomes one entry, and a null or empty
     * setting leaves the list empty.
     */
    public void getUserModules() {
        if (m_LstUserModules != null)
            m_LstUserModules.clear();
        String m_strModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (m_strModules != null && !m_strModules.equalsIgnoreCase("")) {
            if (m_strModules.contains(":")) {
                String[] strSplit = m_strModules.trim().split(":");
                if (strSplit != null && strSplit.length > 0) {
                    for (String str : strSplit) {
                        m_LstUserModules.add(str.trim());
                    }
                }
            } else {
                m_LstUserModules.add(m_strModules);
            }
        }

    }

    /**
     * Applies the typeface to the static labels and wires the regular/batch radio group that
     * switches bDept and restarts the right request chain.
     */
    public void initialize() {
        TextView tvTitle = (TextView) findViewById(R.id.textView1);
        tvTitle.setTypeface(m_TypeFace);

        TextView date = (TextView) findViewById(R.id.tv_date);
        date.setTypeface(m_TypeFace);

        TextView view_date = (TextView) findViewById(R.id.tv_view_date);
        view_date.setTypeface(m_TypeFace);

        TextView classs = (TextView) findViewById(R.id.tv_class);
        classs.setTypeface(m_TypeFace);

        TextView section = (TextView) findViewById(R.id.tv_section);
        section.setTypeface(m_TypeFace);

        TextView period = (TextView) findViewById(R.id.tv_period);
        period.setTypeface(m_TypeFace);

        TextView mark = (TextView) findViewById(R.id.tv_mark);
        mark.setTypeface(m_TypeFace);

        TextView view = (TextView) findViewById(R.id.tv_view);
        view.setTypeface(m_TypeFace);

        TextView classname = (TextView) findViewById(R.id.tv_getclass);
        classname.setText("Section");
        classname.setTypeface(m_TypeFace);

        TextView sectionname = (TextView) findViewById(R.id.tv_getsection);
        sectionname.setTypeface(m_TypeFace);

        TextView total = (TextView) findViewById(R.id.tv_getTotal);
        total.setTypeface(m_TypeFace);


        TextView dept = (TextView) findViewById(R.id.tv_dept);
        dept.setTypeface(m_TypeFace);
        TextView semister = (TextView) findViewById(R.id.tv_semister);
        semister.setTypeface(m_TypeFace);

        TextView subject = (TextView) findViewById(R.id.tv_subject);
        subject.setTypeface(m_TypeFace);

        TextView batch = (TextView) findViewById(R.id.tv_batch);
        batch.setTypeface(m_TypeFace);

        ll_dept = (TableRow) findViewById(R.id.ll_dept);
        ll_semister = (TableRow) findViewById(R.id.ll_semister);
        tableRow5 = (TableRow) findViewById(R.id.tableRow5);

        rg_Option = (RadioGroup) findViewById(R.id.rg_option);
        RadioButton rb_regular = (RadioButton) findViewById(R.id.rd_regular);
        RadioButton rb_batch = (RadioButton) findViewById(R.id.rd_batch);

        rb_regular.setTypeface(m_TypeFace);
        rb_batch.setTypeface(m_TypeFace);
        rg_Option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Selecting regular mode clears the old class adapter and every regular field, then
            // reloads departments, since each later list depends on the department chosen.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rd_regular) {
                    bDept = true;

                    if (class_adapter != null) {
                        class_adapter.clear();
                    }

                    m_autoClass.setText("");
                    m_autoSection.setText("");
                    m_autoDept.setText("");
                    m_autoPeriod.setText("");
                    m_autoSemister.setText("");
                    m_autoSubject.setText("");
                    if (NetWorkStatus.getNetWorkStatus()) {
                        GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);
                    } else {
                        ShowToast(getString(R.string.netwrk_alert));
                    }
                    ll_semister.setVisibility(View.VISIBLE);
                    ll_dept.setVisibility(View.VISIBLE);
                    m_periodRow.setVisibility(View.VISIBLE);
                    tableRow5.setVisibility(View.VISIBLE);
                    m_batchRow.setVisibility(View.GONE);

                    m_classRow.setVisibility(View.VISIBLE);
                    m_sectionRow.setVisibility(View.VISIBLE);
                }
                // Selecting batch mode hides department, class, section and subject rows, shows
                // the batch row, and requests semesters; bDept is false before that reply is
                // bound, so a semester click then loads batches.
                if (checkedId == R.id.rd_batch) {


                    ll_dept.setVisibility(View.GONE);
                    ll_semister.setVisibility(View.VISIBLE);
                    m_periodRow.setVisibility(View.VISIBLE);
                    tableRow5.setVisibility(View.GONE);

                    m_classRow.setVisibility(View.GONE);
                    m_sectionRow.setVisibility(View.GONE);
                    m_batchRow.setVisibility(View.VISIBLE);
                    m_autoPeriod.setText("");
                    m_autoSemister.setText("");
                    m_autoBatch.setText("");
                    bDept = false;
                    if (NetWorkStatus.getNetWorkStatus()) {
                        GetSemesterList(m_strPartnerID);
                    } else {
                        ShowToast(getString(R.string.netwrk_alert));
                    }

                }

            }
        });

    }


    /**
     * Requests semesters as case 47; the reply is bound by LoadDeptSemester, whose click handler
     * continues into teaching classes or batches depending on bDept.
     */
    protected void GetSemesterList(String m_strPartnerID) {
        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("PartnerID", m_strPartnerID);

        setupTask(new String[]{"47", m_appSettings.getAppSetting("SettingURL") + "GetSemesters/?", m_hshFromParams.toString()});
    }

    /**
     * Request code 1 is used by both marking-screen launches; a successful return clears class and
     * section, hides report output and resets tab colours.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (m_autoClass != null) {
                    m_autoClass.setText("");
                }
                if (m_autoSection != null) {
                    m_autoSection.setText("");
                }
                if (lv_attendance != null) {
                    lv_attendance.setVisibility(View.GONE);
                }
                if (ll_Abscent != null)
                    ll_Abscent.setVisibility(View.GONE);
                if (ll_mark != null) {
                    ll_mark.setBackgroundResource(R.color.header_bg);
                }
                if (ll_view != null) {
                    ll_view.setBackgroundResource(R.color.gray);
                }

                NetWorkStatus networkstatus = new NetWorkStatus(AttendanceModulebatchregular.this);

            }


        }
        // A cancelled result is only logged.
        if (resultCode == RESULT_CANCELED) {
            Log.d("RESULT", "CANCELLED");
        }
    }

    /**
     * Back closes the screen with a slide animation; other keys return false here without calling
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            bReturn = super.onKeyDown(keyCode, event);
        }

        return bReturn;
    }

    /**
     * Marking-date listener: stores the picked parts, rebuilds m_strDate and relabels the field,
     * using the "Today" form when the pick equals m_strTodayDate.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            nYear = selectedYear;
            nMonth = selectedMonth;
            nDay = selectedDay;
            EditText editText;


            // In mark mode only m_et_date is visible; in view mode both are visible, so m_et_date
            // is chosen whenever it is shown.
            if (m_et_date.getVisibility() == View.VISIBLE) {
                editText = m_et_date;
            } else {
                editText = m_et_date_view;
            }

            m_et_date.setError(null);
            m_strDate = (nMonth + 1) + "/" + nDay + "/" + nYear;
            if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {

                editText.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear + " )");
            } else {
                editText.setText(nDay + "-" + months[nMonth] + "-" + nYear);

            }

        }
    };

    /**
     * Report end-date listener: stores the picked parts in the nV fields, rebuilds m_strViewDate,
     * and relabels only m_et_date_view.
     */
    private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            nVYear = selectedYear;
            nVMonth = selectedMonth;
            nVDay = selectedDay;
            m_et_date_view.setError(null);

            m_strViewDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

            if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {

                m_et_date_view.setText("Today ( " + nVDay + "-" + months[nVMonth] + "-" + nVYear + " )");
            } else {
                m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);

            }
        }
    };

    /**
     * Chooses the picker and listener by dialog ID and seeds it with the stored date; both pickers
     * are limited to the span from m_FromDate to m_ToDate in epoch milliseconds.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null;
        switch (id) {
            case DATE_PICKER_ID:
                dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
                break;
            case DATE_PICKER_ID_VIEW:
                dialog = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth, nVDay);
                break;
            default:
                break;
        }

        long startDate = m_FromDate.getTime();
        long endDate = m_ToDate.getTime();
        dialog.getDatePicker().setMinDate(startDate);
        dialog.getDatePicker().setMaxDate(endDate);
        return dialog;
    }


    /**
     * List adapter over m_lstSearchAttendance that inflates a new row on every call; only entries
     * that split into exactly seven colon fields get their texts set.
     */
    public class AttendanceAdapter extends BaseAdapter {

        public int getCount() {
            return m_lstSearchAttendance.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = getLayoutInflater();
            View text = inflater.inflate(R.layout.abscent_row, null, true);

            TextView tv_class = (TextView) text.findViewById(R.id.tv_getclass);
            TextView tv_section = (TextView) text.findViewById(R.id.tv_getsection);
            TextView tv_total = (TextView) text.findViewById(R.id.tv_getTotal);


            String strNewValues = m_lstSearchAttendance.get(position);

            String[] strSplit = strNewValues.split(":");

            // Field 0 is the class name, field 3 the subject name and field 4 total periods; a
            // name that itself holds a colon changes the count, and the row keeps its layout
            // texts.
            if (strSplit.length == 7) {
                tv_class.setText(strSplit[0]);
                tv_class.setTypeface(m_TypeFace);
                tv_section.setText(strSplit[3]);
                tv_section.setTypeface(m_TypeFace);
                tv_total.setText(strSplit[4]);
                tv_total.setTypeface(m_TypeFace);
            }
            return text;
        }
    }

    /**
     * Returns true when the parsed date is not a whole day or more after fromDate; for example 12
     * hours later gives 0 days and true, 36 hours later gives 1 and false, and a parse error gives
     * false.
     */
    public boolean diffDays(String m_strToDate, Date fromDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        boolean result;
        try {

            Date toDate = sdf.parse(m_strToDate);
            long diff = toDate.getTime() - fromDate.getTime();

            // Division by 86,400,000 milliseconds truncates toward zero, so any gap below one full
            // day in either direction counts as 0.
            result = ((diff / (1000 * 60 * 60 * 24)) <= 0);
        } catch (Exception e) {
            return false;
        }
        return result;

    }

    /**
     * Parses a "dd MMM yyyy" string with English month names; on any exception it prints the error
     * and returns null.
     */
    public Date convertStringToDate(String string) {
        Date d = null;
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        try {
            d = format.parse(string);
        } catch (Exception e) {
            System.out.println(e);
        }
        return d;
    }

    /**
     * Adapter over m_lstBookmark: each row shows the "Class - Section" key and a filled star when
     * that entry's IsBookmark field equals "true".
     */
    public class BookmarkAdapter extends BaseAdapter {

        public int getCount() {
            return m_lstBookmark.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = getLayoutInflater().inflate(R.layout.bookmark_row, parent, false);
            TextView tv_classname;
            ImageView ratingBar1;

            HashMap<String, String> m_hshValues = new HashMap<String, String>();


            tv_classname = (TextView) row.findViewById(R.id.tv_classname);
            ratingBar1 = (ImageView) row.findViewById(R.id.ratingBar1);


            m_hshValues = m_lstBookmarksItems.get(m_lstBookmark.get(position));

            tv_classname.setText(m_lstBookmark.get(position));
            tv_classname.setTypeface(m_TypeFace);

            if (m_hshValues.get("IsBookmark").equalsIgnoreCase("true")) {
                ratingBar1.setBackgroundResource(R.drawable.star_filled);
            } else {
                ratingBar1.setBackgroundResource(R.drawable.star);
            }

            return row;
        }
    }

    /**
     * Builds the regular-mode class list from two comma-separated settings paired by index; for
     * example ids "12,15," and names "A,B," become A with id 12 and B with id 15 after the
     * trailing commas are removed.
     */
    public void LoadTeachingClasses() {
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


        // When either setting is missing or empty, a toast replaces the list and the class field
        // keeps its previous adapter.
        if (strClassIds != null && !strClassIds.equalsIgnoreCase("") && strClassNames != null && !strClassNames.equalsIgnoreCase("")) {

            String StrSplit[] = strClassIds.split(",");
            String SplitNames[] = strClassNames.split(",");
            if (StrSplit != null)
                if (StrSplit.length > 0 && SplitNames != null && SplitNames.length > 0) {
                    m_lst_teachingclasses = new ArrayList<String>();
                    for (int i = 0; i < StrSplit.length; i++) {
                        m_hshMap = new HashMap<String, String>();
                        m_hshMap.put("ClassId", StrSplit[i].trim());
                        m_hshMap.put("ClassName", SplitNames[i].trim());
                        // m_lstClassNames and m_lstClassItems are not cleared between calls, so a
                        // name keeps the id stored the first time it was seen; the second check
                        // below is what puts an already-known name into the freshly created
                        // teaching list.
                        if (!m_lstClassNames.contains(SplitNames[i].trim())) {
                            m_lstClassNames.add(SplitNames[i].trim());
                            m_lst_teachingclasses.add(SplitNames[i].trim());
                            m_lstClassItems.put(SplitNames[i].trim(), m_hshMap);
                        }
                        if (m_lst_teachingclasses != null && !m_lst_teachingclasses.contains(SplitNames[i].trim())) {
                            m_lst_teachingclasses.add(SplitNames[i].trim());
                        }
                    }
                    // Binds the new teaching list to the class field, whose click handler then
                    // asks for sections.
                    spinnerValues();
                }
        } else {
            m_alert.ShowToast("No Teaching Classes for this Staff");
        }
    }


    /**
     * Requests every class for the partner as case 25; that reply only refills the class name list
     * and map and binds nothing.
     */
    private void GetClasses(String m_strPartnerID) {
        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        setupTask(new String[]{"25", m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?", m_hshFromParams.toString()});
    }

    /**
     * Resets any previous task in the manager before starting the new one, so each request
     * replaces the last and onTaskComplete sees one reply at a time.
     */
    public void setupTask(String[] task) {

        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), task);
        mAsyncTaskManager.setupTask(m_task);

    }

    /**
     * Shared callback for all requests: the KYCTask case code picks which list and map to refill
     * and which loader to call next.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {


        if (task.isCancelled())
        {
            ShowToast(getString(R.string.task_cancelled));

        } else // task is not cancelled we can do task with task result
        {

            try {

                int nCase = ((KYCTask) task).m_nCase;
                // The raw result is normalised by AppSettings before the empty and JSON checks; an
                // empty reply shows a server-problem alert.
                String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
                if (strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else if (m_appSettings.isJSONValid(strResult)) {

                    JSONObject objects = new JSONObject(strResult);
                    // Every case clears its list and map first, so a reply replaces the earlier
                    // values instead of adding to them; each row's fields are copied as strings
                    // into a fresh m_hshMap.
                    if (nCase == 25) {
                        if (m_lstClassNames != null)
                            m_lstClassNames.clear();
                        if (m_lstClassItems != null)
                            m_lstClassItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table1");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();

                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstClassNames.contains(object.getString("ClassName"))) {
                                m_lstClassNames.add(object.getString("ClassName"));
                                m_lstClassItems.put(object.getString("ClassName"), m_hshMap);
                            }
                        }
                    }
                    // Section reply: keeps the first row for each section name and then calls
                    // spinnerSectionValues, which binds only in batch mode.
                    if (nCase == 26) {

                        if (m_lstSectionNames != null)
                            m_lstSectionNames.clear();
                        if (m_lstSectionItems != null)
                            m_lstSectionItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table1");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();

                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstSectionNames.contains(object.getString("SectionName"))) {
                                m_lstSectionNames.add(object.getString("SectionName"));
                                m_lstSectionItems.put(object.getString("SectionName"), m_hshMap);
                            }
                        }
                        spinnerSectionValues();
                    }
                    // Bookmark reply: each row is stored under "ClassName - SectionName" and
                    // marked IsBookmark "true".
                    if (nCase == 27) {
                        if (m_lstBookmark != null)
                            m_lstBookmark.clear();
                        if (m_lstBookmarksItems != null)
                            m_lstBookmarksItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();

                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            m_hshMap.put("IsBookmark", "true");
                            if (!m_lstBookmarksItems.containsKey(object.getString("ClassName"))) {
                                m_lstBookmark.add(object.getString("ClassName") + " - " + object.getString("SectionName"));
                                m_lstBookmarksItems.put(object.getString("ClassName") + " - " + object.getString("SectionName"), m_hshMap);
                            }

                        }
                    }
                    // Report reply: each row becomes one seven-field colon string, for example
                    // "II:A:12:Maths:4:7:33", stored in both the full list and the displayed list.
                    if (nCase == 30) {

                        if (m_lstAttendance != null)
                            m_lstAttendance.clear();
                        if (m_lstSearchAttendance != null)
                            m_lstSearchAttendance.clear();

                        JSONArray jsonArray = objects.getJSONArray("Table");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            m_lstAttendance.add(object.getString("ClassName") + ":" + object.getString("SectionName")+":"+object.getString("ClassId")+":"
                                    +object.getString("SubjectName")+":"+object.getString("TotalPeriods")+":"+object.getString("SectionId")+":"+object.getString("subjectID"));
                            m_lstSearchAttendance.add(object.getString("ClassName") + ":" + object.getString("SectionName")+":"+object.getString("ClassId")+":"
                                    +object.getString("SubjectName")+":"+object.getString("TotalPeriods")+":"+object.getString("SectionId")+":"+object.getString("subjectID"));

                        }
                        // With at least one row the results are drawn; with none, a toast appears
                        // and the old rows stay on screen.
                        if (m_lstAttendance.size() > 0) {
                            ViewAttendanceList();
                        } else {
                            m_alert.ShowToast("No Teaching Classes for this Staff");
                        }
                    }
                    // Department reply: names feed the drop-down and each row's fields are stored
                    // under its name, where the click handler reads DeptID.
                    if (nCase == 44) {
                        if (m_lstDepartment != null)
                            m_lstDepartment.clear();
                        if (m_lstDepartmentItems != null)
                            m_lstDepartmentItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstDepartmentItems.containsKey(object.getString("DeptID"))) {
                                m_lstDepartment.add(object.getString("DeptName"));
                                m_lstDepartmentItems.put(object.getString("DeptName"), m_hshMap);
                            }
                        }
                        if (m_lstDepartment != null && m_lstDepartment.size() > 0) {
                            ViewDepartmentList(m_lstDepartment);
                        }
                    }
                    // College class reply: names are bound through LoadDeptClasses, whose click
                    // reads ClassID from the name-keyed map.
                    if (nCase == 45) {
                        if (m_lstDeptClasses != null)
                            m_lstDeptClasses.clear();
                        if (m_lstDeptClassesItems != null)
                            m_lstDeptClassesItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstDeptClassesItems.containsKey(object.getString("ClassID"))) {
                                m_lstDeptClasses.add(object.getString("ClassName"));
                                m_lstDeptClassesItems.put(object.getString("ClassName"), m_hshMap);
                            }
                        }
                        if (m_lstDeptClasses != null && m_lstDeptClasses.size() > 0) {
                            LoadDeptClasses(m_lstDeptClasses);
                        }
                    }
                    // Semester reply: the map is keyed by SemisterName, and the click handler
                    // reads SemisterId from it.
                    if (nCase == 47) {
                        if (m_lstSemester != null)
                            m_lstSemester.clear();
                        if (m_lstSemesterItems != null)
                            m_lstSemesterItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstSemesterItems.containsKey(object.getString("SemisterId"))) {
                                m_lstSemester.add(object.getString("SemisterName"));
                                m_lstSemesterItems.put(object.getString("SemisterName"), m_hshMap);
                            }
                        }
                        if (m_lstSemester != null && m_lstSemester.size() > 0) {
                            LoadDeptSemester(m_lstSemester);
                        }
                    }
                    // Section reply for the regular chain: the map is keyed by SectionName, and
                    // the click reads SectionID from it.
                    if (nCase == 48) {
                        if (m_lstDeptSection != null)
                            m_lstDeptSection.clear();
                        if (m_lstDeptSectionItems != null)
                            m_lstDeptSectionItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstDeptSectionItems.containsKey(object.getString("SectionID"))) {
                                m_lstDeptSection.add(object.getString("SectionName"));
                                m_lstDeptSectionItems.put(object.getString("SectionName"), m_hshMap);
                            }
                        }
                        if (m_lstDeptSection != null && m_lstDeptSection.size() > 0) {
                            LoadDeptSection(m_lstDeptSection);
                        }
                    }
                    // Period reply for the regular chain: keyed by periodName, with the click
                    // reading PeriodId.
                    if (nCase == 49) {
                        if (m_lstDeptPeriods != null)
                            m_lstDeptPeriods.clear();
                        if (m_lstDeptPeriodsItems != null)
                            m_lstDeptPeriodsItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstDeptPeriodsItems.containsKey(object.getString("PeriodId"))) {
                                m_lstDeptPeriods.add(object.getString("periodName"));
                                m_lstDeptPeriodsItems.put(object.getString("periodName"), m_hshMap);
                            }
                        }
                        if (m_lstDeptPeriods != null && m_lstDeptPeriods.size() > 0) {
                            LoadDeptPeriods(m_lstDeptPeriods);
                        }
                    }

                    // Subject reply: keyed by SubjectName, with the click reading SubjectId.
                    if (nCase == 50) {
                        if (m_lstDeptSubject != null)
                            m_lstDeptSubject.clear();
                        if (m_lstDeptSubjectItems != null)
                            m_lstDeptSubjectItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstDeptSubjectItems.containsKey(object.getString("SubjectId"))) {
                                m_lstDeptSubject.add(object.getString("SubjectName"));
                                m_lstDeptSubjectItems.put(object.getString("SubjectName"), m_hshMap);
                            }
                        }
                        if (m_lstDeptSubject != null && m_lstDeptSubject.size() > 0) {
                            LoadDeptSubject(m_lstDeptSubject);
                        }
                    }

                    // Batch reply: keyed by BatchName, with the click reading BatchId and
                    // SubjectID.
                    if (nCase == 51) {
                        if (m_lstBatch != null)
                            m_lstBatch.clear();
                        if (m_lstBatchItems != null)
                            m_lstBatchItems.clear();
                        JSONArray jobj = objects.getJSONArray("Table");
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstBatchItems.containsKey(object.getString("BatchId"))) {
                                m_lstBatch.add(object.getString("BatchName"));
                                m_lstBatchItems.put(object.getString("BatchName"), m_hshMap);
                            }
                        }
                        if (m_lstBatch != null && m_lstBatch.size() > 0) {
                            LoadBatches(m_lstBatch);
                        }
                    }

                    if (nCase == 52) {
                        if (m_lstBatchPeriods != null)
                            m_lstBatchPeriods.clear();
                        if (m_lstBatchPeriodsItems != null)
                            m_lstBatchPeriodsItems.clear();
                        // Uses the array under the first key of the reply object, whatever its
                        // name, rather than a fixed table name.
                        JSONArray jobj = objects.getJSONArray(((String) objects.keys().next()));
                        for (int i = 0; i < jobj.length(); i++) {
                            m_hshMap = new HashMap<String, String>();
                            JSONObject object = jobj.getJSONObject(i);
                            Iterator<String> iter = object.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = object.getString(key);
                                m_hshMap.put(key, value);
                            }
                            if (!m_lstBatchPeriodsItems.containsKey(object.getString("PeriodID"))) {
                                m_lstBatchPeriods.add(object.getString("PeriodName"));
                                m_lstBatchPeriodsItems.put(object.getString("PeriodName"), m_hshMap);
                            }
                        }
                        if (m_lstBatchPeriods != null && m_lstBatchPeriods.size() > 0) {
                            LoadBatchePeroids(m_lstBatchPeriods);
                        }
                    }


                } else {
                    // A non-JSON bookmark reply becomes a prompt to pick class and section; any
                    // other non-JSON reply is shown as is in an alert.
                    if (nCase == 27) {
                        m_alert.ShowToast("Please Select Class and Section to mark Attendance");
                    } else {
                        m_alert.showAlert("Alert", strResult);
                    }
                }
            } catch (Exception e) {
                // Parse errors, such as a missing field or table, are only printed; the lists may
                // then stay cleared or partly filled.
                e.printStackTrace();
            }

        }

    }

    /**
     * Binds batch periods only in batch mode; picking a period opens MarkAttendanceBatchRegular
     * with the batch, subject, semester and marking date chosen earlier.
     */
    private void LoadBatchePeroids(List<String> lstBatchPeriods2) {
        ArrayAdapter<String> m_adapterPeriod = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstBatchPeriods2);
        if (!bDept) {
            m_autoPeriod.setAdapter(m_adapterPeriod);
            m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The click position indexes m_lstBatchPeriods, which is the list behind this
                    // adapter, and the name found there is the key into the period map.
                    HashMap<String, String> m_hshValues = m_lstBatchPeriodsItems.get(m_lstBatchPeriods.get(position));
                    if (m_hshValues != null) {
                        m_strPeriodID = m_hshValues.get("PeriodID");

                        Intent i = new Intent(AttendanceModulebatchregular.this, MarkAttendanceBatchRegular.class);
                        i.putExtra("Department", bDept);
                        i.putExtra("LoginUserId", m_strUserName);
                        i.putExtra("PatnerUserId", m_appSettings.getAppSetting("PartnerUserId"));
                        i.putExtra("PeriodsID", m_strPeriodID);
                        i.putExtra("AttDate", m_strDate);
                        i.putExtra("SubjectID", m_strSubjectId);
                        i.putExtra("PartnerID", m_strPartnerID);
                        i.putExtra("AcademicYearId", m_strAcademicYearID);
                        i.putExtra("SemesterID", m_strSemesterID);
                        i.putExtra("BatchID", m_strBatchId);
                        // Request code 1 makes onActivityResult clear the class and section fields
                        // when marking returns OK.
                        startActivityForResult(i, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            // Opening the drop-down on touch is the only way to pick, since the field takes no
            // typed input.
            m_autoPeriod.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    m_autoPeriod.showDropDown();
                    return false;
                }
            });
        }
    }

    /**
     * Binds batches; a click stores the batch and subject IDs from that row and requests its
     * periods for the current marking date.
     */
    private void LoadBatches(List<String> lstBatch2) {
        ArrayAdapter<String> m_adapterBatch = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstBatch2);
        m_autoBatch.setAdapter(m_adapterBatch);
        m_autoBatch.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String, String> m_hshValues = m_lstBatchItems.get(m_lstBatch.get(position));
                if (m_hshValues != null) {
                    m_strBatchId = m_hshValues.get("BatchId");
                    m_strSubjectId = m_hshValues.get("SubjectID");
                    GetBatchPeriods(m_strBatchId, m_strSubjectId, m_strDate, m_strPartnerID, m_strAcademicYearID, m_strSemesterID);
                }

            }
        });
        m_autoBatch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                m_autoBatch.showDropDown();
                return false;
            }
        });
    }

    /**
     * Requests a batch's periods as case 52, taking every value from the m_str fields that
     * LoadBatches and the semester click have set.
     */
    protected void GetBatchPeriods(String BatchId, String SubjectId, String AttDate, String PartnerId, String AcademicYearID, String SemesterID) {

        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("BatchId", m_strBatchId);
        m_hshFromParams.put("SubjectId", m_strSubjectId);
        m_hshFromParams.put("AttDate", m_strDate);
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("AcademicYearID", m_strAcademicYearID);
        m_hshFromParams.put("SemesterID", m_strSemesterID);


        setupTask(new String[]{"52", m_appSettings.getAppSetting("SettingURL") + "GetPeriodsOfBatch/?", m_hshFromParams.toString()});

    }

    /**
     * Binds subjects; a click stores SubjectId and requests periods for the class, section and
     * semester already chosen.
     */
    private void LoadDeptSubject(List<String> lstDeptSubject2) {
        ArrayAdapter<String> m_ArrayDeptSubject = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptSubject2);

        m_autoSubject.setAdapter(m_ArrayDeptSubject);
        m_autoSubject.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HashMap<String, String> m_hshValues = m_lstDeptSubjectItems.get(m_lstDeptSubject.get(position));
                if (m_hshValues != null) {
                    m_strSubjectId = m_hshValues.get("SubjectId");


                    GetDeptPeriods(m_strClassID, m_strSectionID, m_strPartnerID, m_strAcademicYearID, m_strSemesterID);
                }
            }
        });
        m_autoSubject.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_autoSubject.showDropDown();
                return false;
            }
        });
    }

    /**
     * Binds regular-mode periods; a click stores PeriodId and then, in regular mode only, runs the
     * report in view mode or opens the marking screen in mark mode.
     */
    private void LoadDeptPeriods(List<String> lstDeptPeriods2) {
        ArrayAdapter<String> m_ArrayDeptPeriods = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptPeriods2);
        m_autoPeriod.setAdapter(m_ArrayDeptPeriods);
        m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                HashMap<String, String> m_hshValues = m_lstDeptPeriodsItems.get(m_lstDeptPeriods.get(position));
                if (m_hshValues != null) {
                    m_strPeriodID = m_hshValues.get("PeriodId");
                    System.out.println("Period ID" + m_strPeriodID);
                    if (bDept) {
                        if (bView) {
                            GetSubjectWiseAbsenteesforReport();
                        } else {

                            System.out.println("Attendence data   " + m_appSettings.getAppSetting("PartnerUserId"));
                            Intent i = new Intent(AttendanceModulebatchregular.this, MarkAttendanceBatchRegular.class);
                            i.putExtra("Department", bDept);
                            i.putExtra("LoginUserId", m_strUserName);
                            i.putExtra("PatnerUserId", m_appSettings.getAppSetting("PartnerUserId"));
                            i.putExtra("PeriodsID", m_strPeriodID);
                            // The section ID is sent under the YearID extra, the same key
                            // GetDeptSubject and GetDeptPeriods use for it in their requests.
                            i.putExtra("ClassID", m_strClassID);
                            i.putExtra("AttDate", m_strDate);
                            i.putExtra("YearID", m_strSectionID);
                            i.putExtra("SubjectID", m_strSubjectId);
                            i.putExtra("PartnerID", m_strPartnerID);
                            i.putExtra("AcademicYearId", m_strAcademicYearID);
                            i.putExtra("SemesterID", m_strSemesterID);
                            i.putExtra("DepartmentID", m_strDeptID);

                            startActivityForResult(i, 1);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }

                    }
                }
            }
        });
        m_autoPeriod.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_autoPeriod.showDropDown();
                return false;
            }
        });
    }

    /**
     * Empties the previous section adapter, then builds a new one on the current list; it is bound
     * only in regular mode.
     */
    private void LoadDeptSection(List<String> lstDeptSection2) {
        if (Section_Adapter != null) {
            Section_Adapter.clear();
        }
        Section_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstDeptSection2);
        if (bDept) {
            m_autoSection.setAdapter(Section_Adapter);
            m_autoSection.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // A section click stores SectionID and requests the subjects, passing the
                    // section ID as YearID.
                    HashMap<String, String> m_hshValues = m_lstDeptSectionItems.get(m_lstDeptSection.get(position));
                    if (m_hshValues != null) {
                        m_strSectionID = m_hshValues.get("SectionID");
                        GetDeptSubject(m_strPartnerID, m_strSectionID);
                    }

                }
            });
            m_autoSection.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    m_autoSection.showDropDown();
                    return false;
                }
            });
        }
    }

    /**
     * Binds semesters; a click stores SemisterId, clears the class field, then loads teaching
     * classes in regular mode or requests batches in batch mode.
     */
    private void LoadDeptSemester(List<String> lstSemester2) {
        ArrayAdapter<String> m_ArrayDeptSemester = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstSemester2);
        m_autoSemister.setAdapter(m_ArrayDeptSemester);
        m_autoSemister.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                HashMap<String, String> m_hshValues = m_lstSemesterItems.get(m_lstSemester.get(position));
                // If the name has no map entry, m_strSemesterID keeps its previous value and the
                // next step uses it.
                if (m_hshValues != null) {
                    m_strSemesterID = m_hshValues.get("SemisterId");
                }

                m_autoClass.setText("");
                if (bDept) {
                    LoadTeachingClasses();
                } else {
                    GetBatchList(m_strPartnerID, m_strAcademicYearID, m_strSemesterID);
                }
            }
        });
        m_autoSemister.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_autoSemister.showDropDown();
                return false;
            }
        });
    }

    /**
     * Requests batches for the partner, academic year and chosen semester as case 51, with the
     * values read from the fields.
     */
    protected void GetBatchList(String PartnerId, String AcademicYearID, String SemesterID) {

        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("AcademicYearID", m_strAcademicYearID);
        m_hshFromParams.put("SemesterID", m_strSemesterID);


        setupTask(new String[]{"51", m_appSettings.getAppSetting("SettingURL") + "GetBatches/?", m_hshFromParams.toString()});


    }

    /**
     * Binds the college class list to the class field in regular mode; a click stores ClassID and
     * requests the sections for that class and semester.
     */
    private void LoadDeptClasses(List<String> lstDeptClasses2) {
        class_adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptClasses2);
        if (bDept) {
            m_autoClass.setAdapter(class_adapter);
            m_autoClass.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    HashMap<String, String> m_hshValues = m_lstDeptClassesItems.get(m_lstDeptClasses.get(position));
                    if (m_hshValues != null) {
                        m_strClassID = m_hshValues.get("ClassID");


                        GetSectionsFromDept(m_strPartnerID, m_strClassID, m_strSemesterID);
                    }
                }
            });
            m_autoClass.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    m_autoClass.showDropDown();
                    return false;
                }
            });
        }
    }


    /**
     * Requests subjects as case 50; the section ID travels under the YearID key.
     */
    protected void GetDeptSubject(String partnerId, String sectionId) {


        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("YearID", sectionId);


        setupTask(new String[]{"50", m_appSettings.getAppSetting("SettingURL") + "GetCollegeSubjects/?", m_hshFromParams.toString()});
    }


    /**
     * Stores the class ID in the field before the request, so later steps such as GetDeptPeriods
     * and the marking intent use the class just picked.
     */
    protected void GetSectionsFromDept(String partnerId, String m_strClassID, String semesterId) {

        this.m_strClassID = m_strClassID;


        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();

        m_hshFromParams.put("ClassID", m_strClassID);
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("SemesterID", m_strSemesterID);


        setupTask(new String[]{"48", m_appSettings.getAppSetting("SettingURL") + "GetCollegeYears/?", m_hshFromParams.toString()});
    }

    /**
     * Requests periods as case 49 for the marking date; ClassID comes from the field, while the
     * other values come from parameters that share the field names.
     */
    protected void GetDeptPeriods(String classId, String m_strSectionID, String m_strPartnerID, String m_strAcademicYearID, String m_strSemesterID) {

        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("ClassID", m_strClassID);
        m_hshFromParams.put("YearID", m_strSectionID);
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("AcademicYearId", m_strAcademicYearID);
        m_hshFromParams.put("SemesterID", m_strSemesterID);
        m_hshFromParams.put("AttDate", m_strDate);

        setupTask(new String[]{"49", m_appSettings.getAppSetting("SettingURL") + "GetPeriods/?", m_hshFromParams.toString()});


    }


    /**
     * Binds departments; a click stores DeptID, clears every later field and requests the semester
     * list.
     */
    private void ViewDepartmentList(List<String> lstDepartment2) {
        ArrayAdapter<String> ViewDeptList = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDepartment2);
        m_autoDept.setAdapter(ViewDeptList);
        m_autoDept.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                m_hshDeptMap = m_lstDepartmentItems.get(m_lstDepartment.get(position));
                if (m_hshDeptMap != null) {
                    m_strDeptID = m_hshDeptMap.get("DeptID");
                    m_autoClass.setText("");
                    m_autoSection.setText("");
                    m_autoPeriod.setText("");
                    m_autoSemister.setText("");
                    m_autoSubject.setText("");
                    GetSemesterList(m_strPartnerID);
                }


            }
        });
        m_autoDept.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_autoDept.showDropDown();
                return false;
            }
        });
    }

    /**
     * Requests the classes of one department as case 45, whose reply is bound by LoadDeptClasses.
     */
    protected void GetClassesFromDept(String PartnerId, String DeptID) {


        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("PartnerID", PartnerId);
        m_hshFromParams.put("DepartmentID", DeptID);


        setupTask(new String[]{"45", m_appSettings.getAppSetting("SettingURL") + "GetCollegeClasses/?", m_hshFromParams.toString()});
    }

    /**
     * Rebuilds the result container from m_lstSearchAttendance with one inflated row per entry,
     * tagging each row with its index so a click can find its entry.
     */
    private void ViewAttendanceList() {
        LinearLayout ll = null;

        lv_attendance.setVisibility(View.GONE);

        ll = (LinearLayout) findViewById(R.id.ll_abscentlist);
        ll.removeAllViews();
        if (m_lstSearchAttendance.size() > 0) {
            for (int i = 0; i < m_lstSearchAttendance.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View ll1 = inflater.inflate(R.layout.abscent_row, null, true);
                ll1.setTag("" + i);
                TextView tv_classname = (TextView) ll1.findViewById(R.id.tv_getclass);
                TextView tv_Sectionname = (TextView) ll1.findViewById(R.id.tv_getsection);
                TextView tv_total = (TextView) ll1.findViewById(R.id.tv_getTotal);

                LinearLayout ll_getPresent = (LinearLayout) ll1.findViewById(R.id.ll_getPresent);
                LinearLayout ll_getAbsent = (LinearLayout) ll1.findViewById(R.id.ll_getAbsent);
                // Present and absent sub-panels are hidden; each row shows class, subject and
                // total periods only.
                ll_getPresent.setVisibility(View.GONE);
                ll_getAbsent.setVisibility(View.GONE);
                try {


                    String strNewValues = m_lstSearchAttendance.get(i);

                    String[] strSplit = strNewValues.split(":");


                    if (strSplit.length == 7) {
                        tv_classname.setText(strSplit[0]);
                        tv_classname.setTypeface(m_TypeFace);
                        tv_Sectionname.setText(strSplit[3]);
                        tv_Sectionname.setTypeface(m_TypeFace);
                        tv_total.setText(strSplit[4]);
                        tv_total.setTypeface(m_TypeFace);
                    }
                    tv_classname.setTypeface(m_TypeFace);
                    tv_Sectionname.setTypeface(m_TypeFace);
                    tv_total.setTypeface(m_TypeFace);

                    ll1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tag holds the row index as text; it is parsed back to pick the
                            // matching entry in the displayed list.
                            int values = Integer.parseInt((String) ll1.getTag());
                            System.out.println("Values : : " + values);
                            System.out.println("m_lstSearchAttendance : : " + m_lstSearchAttendance);
                            String[] values1 = m_lstSearchAttendance.get(values).split(":");
                            System.out.println("Values : : " + values1);
                            // Details open only when m_hshMap holds at least one entry and the
                            // entry has seven fields; fields 0, 1, 2, 5 and 6 supply class name,
                            // section name, class ID, section ID and subject ID.
                            if (m_hshMap != null && m_hshMap.size() > 0) {
                                Intent i = new Intent(AttendanceModulebatchregular.this, AttendanceDetails.class);
                                i.putExtra("PartnerID", m_strPartnerID);
                                // The details screen gets the same date range the report used,
                                // m_strDate as start and m_strViewDate as end.
                                i.putExtra("StartDt", m_strDate);
                                i.putExtra("EndDt", m_strViewDate);
                                i.putExtra("AcademicYearId", m_strAcademicYearID);
                                i.putExtra("SemesterID", m_strSemesterID);
                                i.putExtra("facultyUserid", m_strUserName);

                                if (values1.length == 7) {
                                    i.putExtra("ClassName", values1[0]);
                                    i.putExtra("SectionName", values1[1]);
                                    i.putExtra("SectionId", values1[5]);
                                    i.putExtra("ClassId", values1[2]);
                                    System.out.println("ClassID" + values1[2]);
                                    i.putExtra("SubjectsId", values1[6]);


                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            }

                        }
                    });


                    ll.addView(ll1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ll.removeAllViews();
        }
    }

    /**
     * Returns the IsBookmark field stored for a "Class - Section" key, or an empty string when
     * that key has no entry.
     */
    public String IsBookmark(String strClass) {
        String strIsBookMark = "";
        if (m_lstBookmarksItems != null) {
            HashMap<String, String> hshMap = m_lstBookmarksItems.get(strClass);
            if (hshMap != null) {
                strIsBookMark = hshMap.get("IsBookmark");
            }
        }

        return strIsBookMark;
    }

    /**
     * Replaces the class adapter with one over m_lst_teachingclasses and sets a click handler that
     * turns the picked name into a ClassId using m_lstClassItems.
     */
    public void spinnerValues() {

        if (class_adapter != null) {
            class_adapter.clear();
        }

        class_adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, m_lst_teachingclasses);
        if (!bDept || bDept) {

            m_autoClass.setAdapter(class_adapter);

            class_adapter.notifyDataSetChanged();
            class_adapter.setNotifyOnChange(true);
            // A threshold of 1 together with TYPE_NULL keeps the field as a pick list opened on
            // touch.
            m_autoClass.setThreshold(1);
            m_autoClass.setSingleLine();

            m_autoClass.setAdapter(class_adapter);
            m_autoClass.setTypeface(m_TypeFace);
            m_autoClass.setFocusableInTouchMode(true);
            m_autoClass.setInputType(InputType.TYPE_NULL);
            m_autoClass.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    m_autoClass.showDropDown();
                    return false;
                }
            });
            m_autoClass.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    strClassname = m_lst_teachingclasses.get(position);
                    if (m_autoSection != null) {
                        m_autoSection.setText("");
                    }
                    HashMap<String, String> hshMap = null;
                    if (m_lstClassItems.containsKey(strClassname)) {
                        hshMap = m_lstClassItems.get(strClassname);
                    }
                    if (NetWorkStatus.getNetWorkStatus()) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The ClassId from the settings-built map becomes m_strClassID inside
                        // GetSectionsFromDept, and sections for it are requested as case 48.
                        GetSectionsFromDept(m_strPartnerID, hshMap.get("ClassId"), m_strSemesterID);
                    } else {
                        ShowToast(getString(R.string.netwrk_alert));
                    }
                }
            });
        }
    }

    /**
     * Empties the previous section adapter; only in batch mode is a new one built on
     * m_lstSectionNames and bound, with a click storing the chosen section name.
     */
    public void spinnerSectionValues() {
        if (Section_Adapter != null) {
            Section_Adapter.clear();
        }
        if (!bDept) {
            Section_Adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);

            m_autoSection.setThreshold(1);
            m_autoSection.setSingleLine();
            m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            m_autoSection.setAdapter(Section_Adapter);
            m_autoSection.setTypeface(m_TypeFace);
            m_autoSection.setTextColor(com.paytm.pgsdk.R.color.black);
            m_autoSection.setFocusableInTouchMode(true);
            m_autoSection.setInputType(InputType.TYPE_NULL);
            m_autoSection.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    m_autoSection.showDropDown();
                    return false;
                }
            });
            m_autoSection.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    strSectionName = m_lstSectionNames.get(position);
                }
            });
        }
    }

    /**
     * Keeps the rows that contain the query as a substring; for example "Maths" keeps every row
     * whose colon string includes it, and an empty query keeps all rows.
     */
    public void LoadAttendanceList(String strQuery) {
        m_lstSearchAttendance.clear();
        for (String str : m_lstAttendance) {
            if (str.contains(strQuery)) {
                m_lstSearchAttendance.add(str);
            }
        }
        // With matches the container is redrawn; with none only the list view is hidden, so rows
        // drawn earlier stay visible.
        if (m_lstSearchAttendance.size() > 0) {
            ViewAttendanceList();
        } else {
            lv_attendance.setVisibility(View.GONE);
        }
    }

    /**
     * Requests attendance for all classes on the report end date; it uses case 30, so the reply is
     * parsed and drawn like the subject report.
     */
    protected void GetAllClassesAttendance() {


        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("Date", m_strViewDate);
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("AcademicYearID", m_strAcademicYearID);

        setupTask(new String[]{"30", m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?", m_hshFromParams.toString()});
    }

    /**
     * Requests the user's bookmarks as case 27 with type "a", filling m_lstBookmark and the
     * bookmark map that BookmarkAdapter and IsBookmark read.
     */
    private void GetBookMarks(String UserId, String PartnerId, String AcademicYearID) {

        HashMap<String, String> m_hshFromParams = new HashMap<String, String>();
        m_hshFromParams.put("UserId", m_strUserName);
        m_hshFromParams.put("PartnerID", m_strPartnerID);
        m_hshFromParams.put("type", "a");

        setupTask(new String[]{"27", m_appSettings.getAppSetting("SettingURL") + "GetBookMarks/?", m_hshFromParams.toString()});

    }

    /**
     * Short toast used for network and task-cancel messages.
     */
    public void ShowToast(String strMessage) {
        Toast toast1 = Toast.makeText(AttendanceModulebatchregular.this, strMessage, Toast.LENGTH_SHORT);
        toast1.show();
    }
}
