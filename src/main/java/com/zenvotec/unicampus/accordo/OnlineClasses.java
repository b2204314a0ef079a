/*
 * Shows the online classes that start today. A side-drawer menu is built from the saved MODULE
 * value and the user's module list. When MODULE is 0, the class list is requested at once. For any
 * other value, the faculty's subjects are requested and the teaching classes are read from
 * settings, so that a class and then a section can be picked first. Each request goes through
 * setupTask as a KYCTask whose first parameter is a case code, and onTaskComplete routes the reply
 * by that code: 11 fills the subject picker, 26 the section picker and 53 the class list. The
 * picked ClassId and SectionId are written to AppSettings and read back by
 * GetOnlineClassesOfStudent, so a class must be picked before a section triggers the final
 * request.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so the AsyncTaskManager created in onCreate can hand each
 * finished request back to onTaskComplete.
 */
public class OnlineClasses extends Activity implements ITaskCompleteListener,AdapterView.OnItemClickListener {
    AutoCompleteTextView m_autosubject,m_autoClass,m_autoSection;
    TextView tv_nochoose;
    AppSettings m_appSettings;
    KYCTask m_task;
    /**
     * m_strsubjectId is set when a subject is picked in the subject dropdown, and ClearAlldata
     * resets it to empty along with the title and detail strings.
     */
    String m_strAcademicYearID = "",m_strPartnerID = "", m_strURL,m_strUserName = "",m_strImageUrl = "",m_strtitle = "", m_strdetails = "", m_strsubjectId = "";
    EditText et_title,et_details,et_duedate;
    private DrawerGarment mDrawerGarment;
    int nModule;
    ListView listViewOnline;
    /**
     * Holds the most recent reply that parsed as valid JSON. LoadListView reads it, so it must be
     * assigned before case 53 calls LoadListView.
     */
    JSONObject jsonObject;
    ImageLoader imageLoader;
    CircleImageView m_iv_PhotoImg ;
    List<String> m_LstUserModules;OnlineModelClass onlineModelClass;
    AlertClass m_alert;Typeface m_TypeFace;
    AsyncTaskManager mAsyncTaskManager = null;
    /**
     * Scratch map for one row while building class or section entries. A fresh map is created on
     * every loop pass, so each stored entry keeps its own map instead of sharing one.
     */
    HashMap<String, String> m_hshMap;
    /**
     * Class entries are keyed by class name and hold ClassId and ClassName. Section entries are
     * keyed by SectionName and hold every field of that section's row.
     */
    HashMap<String, HashMap<String, String>> m_lstClassItems,m_lstSectionItems;
    /**
     * These name lists, in first-seen order, back the class and section dropdown adapters. A
     * dropdown click position is used as an index into them.
     */
    List<String> m_lstClassNames,m_lstSectionNames;
    private String m_strClassId = "", m_strSectionId = "";
    LinearLayout layout_subjects;
    /**
     * Each subject row's map is stored under every one of that row's field values, so a lookup by
     * subject name finds the row.
     */
    HashMap<String, HashMap<String, String>> list_subhmap;
    /**
     * Rows currently shown in listViewOnline. LoadListView clears and refills this list, and
     * onItemClick indexes into it by position.
     */
    ArrayList<OnlineModelClass> arrayList;
    OnlineClassCustomAdapter onlineClassAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. Android throws if the request
        // comes after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_classes);
        m_TypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Light_1.ttf");
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Re-attaches a request that was still running before a configuration change, using the
        // object returned from onRetainNonConfigurationInstance, so its result still reaches
        // onTaskComplete.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.txt_dash_ol));

        layout_subjects = (LinearLayout)findViewById(R.id.layout_subjects);
        listViewOnline = (ListView)findViewById(R.id.listViewOnline);
        arrayList = new ArrayList<>();
        Log.d("OnlineClasses", m_appSettings.toString());
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

        ListView listView = (ListView) findViewById(R.id.list1);

        // This one value decides both which drawer entries are built below and which requests are
        // started at the end of onCreate.
        nModule = m_appSettings.getModule("MODULE");
        List<String> lst_item_txt = new ArrayList<String>();
        List<Integer> lst_item_icon = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
        TextView txt_subject = ((TextView)findViewById(R.id.tv_subject));
        TextView txt_class = ((TextView)findViewById(R.id.tv_class));
        TextView txt_section = ((TextView)findViewById(R.id.tv_section));
        txt_subject.setTypeface(m_TypeFace);
        txt_class.setTypeface(m_TypeFace);
        txt_section.setTypeface(m_TypeFace);
        // getUserModules adds to m_LstUserModules without creating it, so the list must be
        // allocated first, as is done just above.
        getUserModules();
        if (m_LstUserModules != null) {
            // With MODULE 0 the subject, class and section pickers are hidden. Entries are added
            // only for module names found in the user's list, while online classes, my account and
            // logout are always appended.
            if (nModule == 0) {
                layout_subjects.setVisibility(View.GONE);
                if (m_LstUserModules.contains("Alerts")) {
                    lst_item_txt.add(getString(R.string.txt_dash_al));
                    lst_item_icon.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Home Work")) {
                    lst_item_txt.add(getString(R.string.txt_dash_hw));
                    lst_item_icon.add(R.drawable.home_work_ic);
                }
                if (m_LstUserModules.contains("Fee Details")) {
                    lst_item_txt.add(getString(R.string.txt_dash_fd));
                    lst_item_icon.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    lst_item_txt.add(getString(R.string.txt_dash_ev));
                    lst_item_icon.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    lst_item_txt.add(getString(R.string.txt_dash_at));
                    lst_item_icon.add(R.drawable.attendance_ic);
                }

                if (m_LstUserModules.contains("Time Table")) {
                    lst_item_txt.add(getString(R.string.txt_dash_tt));
                    lst_item_icon.add(R.drawable.time_table_ic);
                }
                if (m_LstUserModules.contains("Examination")) {
                    lst_item_txt.add(getString(R.string.txt_dash_ex));
                    lst_item_icon.add(R.drawable.exams_ic);
                }
                if (m_LstUserModules.contains("Feed Back")) {
                    lst_item_txt.add(getString(R.string.txt_dash_fb));
                    lst_item_icon.add(R.drawable.feedback_ic);
                }

                lst_item_txt.add(getString(R.string.txt_dash_ol));
                lst_item_icon.add(R.drawable.online_class_ic);
                lst_item_txt.add(getString(R.string.txt_dash_ma));
                lst_item_icon.add(R.drawable.my_account_ic);

                lst_item_txt.add(getString(R.string.txt_dash_lg));
                lst_item_icon.add(R.drawable.logout_ic);
            } else if (nModule == 6) {

                // With MODULE 6 the pickers are shown. Events and attendance depend on the module
                // list, and the online classes, home work, account and logout entries are always
                // added.
                layout_subjects.setVisibility(View.VISIBLE);
                if (m_LstUserModules.contains("Events")) {
                    lst_item_txt.add(getString(R.string.txt_dash_ev));
                    lst_item_icon.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    lst_item_txt.add(getString(R.string.txt_dash_sat));
                    lst_item_icon.add(R.drawable.attendance_ic);
                }
                lst_item_txt.add(getString(R.string.txt_dash_ol));
                lst_item_icon.add(R.drawable.online_class_ic);
                lst_item_txt.add(getString(R.string.txt_dash_hw));
                lst_item_icon.add(R.drawable.home_work_ic);
                lst_item_txt.add(getString(R.string.txt_dash_ma));
                lst_item_icon.add(R.drawable.my_account_ic);

                lst_item_txt.add(getString(R.string.txt_dash_lg));
                lst_item_icon.add(R.drawable.logout_ic);
            } else if (nModule == 11) {
                // With MODULE 11 the entries are fixed, except that the institute entry appears
                // only when the ismainbranch setting equals "0", ignoring case. A null setting
                // leaves it out.
                layout_subjects.setVisibility(View.GONE);
                lst_item_txt.add(getString(R.string.analytics));
                lst_item_icon.add(R.drawable.analytics);
                lst_item_txt.add(getString(R.string.txt_dash_ev));
                lst_item_icon.add(R.drawable.events_ic);
                lst_item_txt.add(getString(R.string.txt_dash_ma));
                lst_item_icon.add(R.drawable.my_account_ic);

                String partnerid_type = m_appSettings.getAppSetting("ismainbranch");

                if (partnerid_type != null) {
                    if (partnerid_type.equalsIgnoreCase("0"))
                    {
                        lst_item_txt.add(getString(R.string.myinstitute));
                        lst_item_icon.add(R.drawable.my_institute_32x32);
                    }
                }
                lst_item_txt.add(getString(R.string.txt_dash_fm));
                lst_item_icon.add(R.drawable.fee_ic);

                lst_item_txt.add(getString(R.string.txt_dash_lg));
                lst_item_icon.add(R.drawable.logout_ic);
            } else {
                layout_subjects.setVisibility(View.GONE);
                if (m_LstUserModules.contains("Events")) {
                    lst_item_txt.add(getString(R.string.txt_dash_ev));
                    lst_item_icon.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Fee Management")) {
                    lst_item_txt.add(getString(R.string.txt_dash_fm));
                    lst_item_icon.add(R.drawable.fee_ic);
                }

                lst_item_txt.add(getString(R.string.txt_dash_ma));
                lst_item_icon.add(R.drawable.my_account_ic);

                // Communication and analytics are added only when USER_TYPE is present and is not
                // DRIVER (case-insensitive). A null USER_TYPE leaves both out.
                String partnerid_type = m_appSettings.getAppSetting("USER_TYPE");

                if (partnerid_type != null) {
                    if ((!partnerid_type.equalsIgnoreCase("DRIVER"))) {

                        lst_item_txt.add(getString(R.string.communication));
                        lst_item_icon.add(R.drawable.comunication_32x32);
                        lst_item_txt.add(getString(R.string.analytics));
                        lst_item_icon.add(R.drawable.analytics);
                    }
                }
                lst_item_txt.add(getString(R.string.txt_dash_lg));
                lst_item_icon.add(R.drawable.logout_ic);
            }
        }

        // Text and icon lists are always appended in pairs, so position i in one matches position
        // i in the other inside the adapter.
        ImageAndTextAdapter adapter = new ImageAndTextAdapter(OnlineClasses.this, R.layout.custom_listview, lst_item_txt, lst_item_icon);
        listView.setAdapter(adapter);
        // Taps on drawer entries go to ClickItemListener, which receives this activity, the drawer
        // and this screen's title string.
        listView.setOnItemClickListener(new ClickItemListener(OnlineClasses.this,
                false, mDrawerGarment, 8, getString(R.string.txt_dash_ol)));

        View tabBar = findViewById(R.id.tabBar);
        ViewGroup header = (ViewGroup) tabBar.findViewById(R.id.header);
        ImageView menu = (ImageView) header.findViewById(R.id.menu);
        ImageView home = (ImageView) findViewById(R.id.home);
        TextView txt_options = (TextView)findViewById(R.id.options);
        m_TypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Light_1.ttf");
        txt_options.setTypeface(m_TypeFace);
        title.setTypeface(m_TypeFace);

        // The home icon closes this screen with the same slide-out animation the back key uses.
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });

        // MODULE 0 fetches classes at once, using the ClassId and SectionId already in settings.
        // Other modules first need a subject list from the server and a class list read locally
        // from settings.
        if (nModule == 0) {
            GetOnlineClassesOfStudent();

        } else {
            GetFacultySubjects();
            LoadTeachingClasses();

        }



    }


    /**
     * Builds the request for case 11. Its reply fills list_subhmap and the subject dropdown. The
     * body is the HashMap's toString form, such as {UserId=..., PartnerId=...}, whose key order is
     * not fixed.
     */
    private void GetFacultySubjects() {
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("UserId", m_appSettings.getAppSetting("USERNAME"));

        postDataParams.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
        postDataParams.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));

        // Task parameters are the case code, the endpoint URL with a trailing "?" and the
        // parameter string. The case code is the value onTaskComplete compares against.
        String[] myTaskParams = {"11", m_appSettings.getAppSetting("SettingURL") + "GetFacultySubjects/?", postDataParams.toString()};
        this.setupTask(myTaskParams);

    }

    /**
     * Builds the class picker from two comma-separated settings read in parallel. For example, ids
     * "3,5," and names "IX,X," lose their trailing comma and become entries IX→{ClassId 3,
     * ClassName IX} and X→{ClassId 5, ClassName X}. The id at position i pairs with the name at
     * position i, so both settings must list the same number of entries.
     */
    public void LoadTeachingClasses() {

        String strModule = m_appSettings.getAppSetting("TeachingClassIds");
        String strClass = m_appSettings.getAppSetting("TeachingClassNames");

        if (strModule != null && !(strModule.equalsIgnoreCase(""))) {
            if (strModule.endsWith(","))
                strModule = strModule.substring(0, strModule.length() - 1);
        }

        if (strClass != null && !(strClass.equalsIgnoreCase(""))) {
            if (strClass.endsWith(","))
                strClass = strClass.substring(0, strClass.length() - 1);
        }

        // If either setting is missing or empty, the method returns before spinnerValues runs,
        // leaving m_lstClassNames unset and the class dropdown without an adapter.
        if (strModule == null || (strModule.equalsIgnoreCase("") || strClass == null || (strClass.equalsIgnoreCase("")))) {
            return;
        } else {
            String[] TempModuleId = strModule.split(",");
            String[] TempModuleName = strClass.split(",");

            m_lstClassNames = new ArrayList<String>();
            m_lstClassItems = new HashMap<String, HashMap<String, String>>();

            if (TempModuleId != null && TempModuleId.length > 0 && TempModuleName != null && TempModuleName.length > 0) {
                for (int i = 0; i < TempModuleId.length; i++) {
                    m_hshMap = new HashMap<String, String>();
                    m_hshMap.put("ClassId", TempModuleId[i].trim());
                    m_hshMap.put("ClassName", TempModuleName[i].trim());
                    // When a class name repeats, only its first id is kept, because the dropdown
                    // and the lookup map are both keyed by name.
                    if (!m_lstClassNames.contains(TempModuleName[i].trim())) {
                        m_lstClassNames.add(TempModuleName[i].trim());
                        m_lstClassItems.put(TempModuleName[i].trim(), m_hshMap);
                    }
                }
            }
            spinnerValues();
        }
    }

    /**
     * Turns the class field into a pick-only dropdown. TYPE_NULL keeps the keyboard from opening,
     * and each touch shows the full list. Returning false from onTouch lets the view still handle
     * the touch normally.
     */
    public void spinnerValues() {
        m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
        m_autoClass.setInputType(InputType.TYPE_NULL);
        ArrayAdapter<String> class_adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
        m_autoClass.setAdapter(class_adapter);
        class_adapter.notifyDataSetChanged();
        class_adapter.setNotifyOnChange(true);
        m_autoClass.setThreshold(1);
        m_autoClass.setSingleLine();
        m_autoClass.setAdapter(class_adapter);
        m_autoClass.setTypeface(m_TypeFace);
        m_autoClass.setTextColor(getResources().getColor(R.color.black));
        m_autoClass.setFocusableInTouchMode(true);
        m_autoClass.setInputType(InputType.TYPE_NULL);
        m_autoClass.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                m_autoClass.showDropDown();
                return false;
            }
        });
        m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The click position is used as an index into m_lstClassNames, the list that backs
                // this adapter.
                String strSelectedName = (String) m_lstClassNames.get(index);
                if (m_autoSection != null) {
                    // A new class makes any previously picked section stale, so the section text
                    // is cleared before sections are requested again.
                    m_autoSection.setText("");
                }
                HashMap<String, String> map = null;
                if (m_lstClassItems.containsKey(strSelectedName)) {
                    map = m_lstClassItems.get(strSelectedName);
                }
                m_strClassId = map.get("ClassId");
                if (NetWorkStatus.getNetWorkStatus()) {
                    HashMap<String, String> postDataParams = new HashMap<String, String>();
                    if (map != null) {
                        postDataParams.put("classId", map.get("ClassId"));
                    }
                    // The ClassId stored here is read later by GetOnlineClassesOfStudent, once a
                    // section has been picked.
                    m_appSettings.setAppSetting("ClassId", map.get("ClassId"));
                    postDataParams.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
                    postDataParams.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
                    // Case 26 sends the reply to the section list and the section dropdown.
                    String[] myTaskParams = {"26", m_appSettings.getAppSetting("SettingURL") + "GetClassSections/?", postDataParams.toString()};
                    setupTask(myTaskParams);
                } else {
                    // With no network, only a toast appears, and no section request is made.
                    ShowToast(getString(R.string.netwrk_alert));
                }

            }
        });
    }

    public void ShowToast(String strmsg) {
        Toast.makeText(this, strmsg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Fills the subject dropdown with the given names. A click, rather than a touch, opens the
     * list. Picking a name looks up its row in list_subhmap and keeps that row's SubjectID in
     * m_strsubjectId.
     */
    private void loadSujects(final List<String> list) {
        m_autosubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
        m_autosubject.setInputType(InputType.TYPE_NULL);
        m_autosubject.setTypeface(m_TypeFace);
        m_autosubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_autosubject.showDropDown();
            }
        });
        m_autosubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String strSubjectname = (String)list.get(position);

                // This lookup works because case 11 stored each row under its SubjectName value
                // among its other field values.
                HashMap<String, String> hmp = list_subhmap.get(strSubjectname);
                String subid = hmp.get("SubjectID");

                        m_strsubjectId=subid;


            }
        });

        ArrayAdapter<String> classes_adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, list);
        m_autosubject.setAdapter(classes_adapter);
    }
    /**
     * m_autosubject and m_autoClass are used without null checks, so loadSujects and spinnerValues
     * must already have run. The section field is checked because it exists only after sections
     * have loaded.
     */
    private void ClearAlldata() {
        m_autosubject.setText("");
        m_autoClass.setText("");
        if (m_autoSection != null ) {
            m_autoSection.setText("");
        }
        et_title.setText("");
        et_details.setText("");
        et_duedate.setText("");
        m_strsubjectId = "";
        m_strClassId = "";
        m_strSectionId = "";
        m_strtitle = "";
        m_strdetails = "";
    }

    /**
     * When the drawer is open, back only closes it and the key is consumed. Otherwise the screen
     * finishes with a slide animation. Any other key returns false, so it is not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
                mDrawerGarment.closeDrawer();
                return false;
            }
            else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Closing the drawer here keeps it from staying open when the screen is shown again.
        if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
            mDrawerGarment.closeDrawer();
        }
        super.onStop();
    }


    /**
     * Reads the "<username>_MODULES" setting, where a colon separates module names. For example,
     * "Alerts: Events" gives [Alerts, Events] after trimming, while a value with no colon is added
     * whole and untrimmed. The list is cleared first, so repeated calls do not add duplicates.
     */
    public void getUserModules() {
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }
        String strModule = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (strModule != null && !strModule.equalsIgnoreCase("")) {

            if (strModule.contains(":")) {
                String[] temp = strModule.trim().split(":");
                if (temp != null && temp.length > 0) {
                    for (String temp_lstr : temp) {
                        m_LstUserModules.add((temp_lstr.trim()));
                    }
                }

            } else {
                m_LstUserModules.add((strModule));
            }


        }
    }

    /**
     * Hands the running task to the next instance of this activity after a configuration change.
     * onCreate picks it up through handleRetainedTask.
     */
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    /**
     * Resets the manager before a new KYCTask is built from the parameters and registered. The
     * first parameter is the case code, one of 11, 26 or 53, that onTaskComplete tests.
     */
    public void setupTask(String[] params) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(
                getResources(), params);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * A cancelled task shows a toast. Otherwise the reply is converted to a standard JSON string,
     * and an empty result shows a "Server Problem" alert. A non-empty reply that is not valid JSON
     * is ignored without any message. Any exception during parsing is printed and swallowed,
     * leaving the screen as it was.
     */
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            try {

                int nCase = ((KYCTask) task).m_nCase;
                String strRes = task.get().toString();
                strRes = m_appSettings.convertStandardJSONString(strRes);
                if (strRes == null || strRes.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");

                } else {
                    if (m_appSettings.isJSONValid(strRes)) {
                        jsonObject = new JSONObject(strRes);

                        if (nCase == 11) {
                            // For case 11 each row of "Table" becomes a map of its fields plus
                            // isChecked=false, stored under every field value. For example,
                            // {SubjectID:"4", SubjectName:"Maths"} is reachable from both "4" and
                            // "Maths". The names list keeps server order and any repeats.
                            list_subhmap = new HashMap<String, HashMap<String, String>>();
                            List<String> subjectnames = new ArrayList<>();
                            JSONArray jsonarray = jsonObject.getJSONArray("Table");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject obj = jsonarray.getJSONObject(i);
                                Iterator<String> keys = obj.keys();
                                HashMap<String,String> subj_hmap = new HashMap<String, String>();

                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String value = obj.getString(key);
                                    subj_hmap.put(key,value);
                                    subj_hmap.put("isChecked","false");
                                    System.out.println("Key and values  :" + key + "  :  "
                                            + obj.getString(key));
                                    list_subhmap.put(value, subj_hmap);

                                }
                                subjectnames.add(obj.getString("SubjectName"));

                            }
                            loadSujects(subjectnames);
                        } else if (nCase == 26) {
                            // For case 26 the section name list and lookup map are rebuilt from
                            // scratch, keeping every field of each row. A repeated SectionName
                            // keeps only its first row.
                            m_lstSectionNames = new ArrayList<String>();
                            if (m_lstSectionNames != null) {
                                m_lstSectionNames.clear();
                            }
                            if (m_lstSectionItems != null) {
                                m_lstSectionItems.clear();
                            }
                            m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
                            JSONArray jsonarray = jsonObject.getJSONArray("");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject obj = jsonarray.getJSONObject(i);
                                Iterator<String> keys = obj.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String value = obj.getString(key);
                                    m_hshMap.put(key, value);
                                }
                                if (!m_lstSectionNames.contains(obj.getString("SectionName"))) {
                                    m_lstSectionNames.add(obj.getString("SectionName"));
                                    m_lstSectionItems.put(obj.getString("SectionName"), m_hshMap);
                                }
                            }
                            spinnerSectionValues();
                        }else if (nCase == 53 ){
                            // LoadListView reads the jsonObject assigned just above for this
                            // reply.
                            LoadListView();
                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Sets up the section dropdown the same way as the class picker. Picking a section stores
     * SectionId in the field and in settings, then at once requests the online classes, which also
     * sends the ClassId stored when the class was picked.
     */
    public void spinnerSectionValues() {
        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        ArrayAdapter<String> section_adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
        m_autoSection.setThreshold(1);
        m_autoSection.setSingleLine();
        m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoSection.setAdapter(section_adapter);
        m_autoSection.setTypeface(m_TypeFace);
        m_autoSection.setTextColor(getResources().getColor(R.color.black));
        m_autoSection.setFocusableInTouchMode(true);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        m_autoSection.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    m_autoSection.showDropDown();
                    return false;
                }
            });
        m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,View arg1, int index, long arg3) {
                String strSelectedName = (String) m_lstSectionNames.get(index);
                if (m_lstSectionItems != null) {
                    HashMap<String, String> map = m_lstSectionItems.get(strSelectedName);
                    // The name always comes from m_lstSectionNames, which was filled from the same
                    // rows as m_lstSectionItems, so the lookup finds a map.
                    m_strSectionId = map.get("SectionId").toString();
                    m_appSettings.setAppSetting("SectionId", m_strSectionId);
                    GetOnlineClassesOfStudent();

                }

            }
        });
    }

    /**
     * Builds one model per row of "Table" and keeps only classes whose start date matches today's
     * date. A row missing any of the keys read below makes getString throw and jumps to the catch.
     * The display then keeps its previous adapter, but arrayList has already been cleared.
     */
    private void LoadListView() {
        try {
            arrayList.clear();
            JSONArray jsonArray = new JSONArray();
            jsonArray = jsonObject.getJSONArray("Table");
            if (jsonArray == null) {
                Toast.makeText(this, "No OnlineClasses are Found", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);

                    String serverClassName = j.getString("Class");
                    String classID = j.getString("ClassID");
                    String DisplayJoinLink = j.getString("DISPLAYJOINLINK");
                    String eventendDate = j.getString("EventEndDate");
                    String eventEndTime = j.getString("EventEndTime");
                    String eventID = j.getString("EventID");
                    String eventStartDate = j.getString("EventStartDate");
                    String eventStartTime = j.getString("EventStartTime");
                    String eventTime = j.getString("EventTime");
                    String name = j.getString("Name");
                    String section = j.getString("Section");
                    String subjectID = j.getString("SubjectID");
                    String subjectName = j.getString("SubjectName");
                    String urlName = j.getString("UrlName");
                    String userId = j.getString("UserId");
                    String monitorStaffIntID = j.getString("MonitorStaffID");


                    onlineModelClass = new OnlineModelClass();
                    onlineModelClass.setServerClassName(serverClassName);
                    onlineModelClass.setClassID(classID);
                    onlineModelClass.setDisplayJoinLink(DisplayJoinLink);
                    onlineModelClass.setEventendDate(eventendDate);
                    onlineModelClass.setEventEndTime(eventEndTime);
                    onlineModelClass.setEventID(eventID);
                    onlineModelClass.setEventStartDate(eventStartDate);
                    onlineModelClass.setEventStartTime(eventStartTime);
                    onlineModelClass.setEventTime(eventTime);
                    onlineModelClass.setName(name);
                    onlineModelClass.setSection(section);
                    onlineModelClass.setSubjectID(subjectID);
                    onlineModelClass.setSubjectName(subjectName);
                    onlineModelClass.setUrlName(urlName);
                    Log.d("classLink", "Link:-" + urlName);
                    onlineModelClass.setUserId(userId);
                    onlineModelClass.setMonitorStaffID(monitorStaffIntID);



                    Calendar calendar = Calendar.getInstance();

                    String target = "dd-MM-yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(target);
                    // Today's date is formatted as dd-MM-yyyy, and the first ten characters of
                    // EventStartDate must match this string exactly, so the server must send its
                    // start date in that same pattern.
                    String datetime = sdf.format(calendar.getTime());


                    // only classes starting today are listed
                    if (datetime.equals(eventStartDate.substring(0, 10))) {



                        arrayList.add(onlineModelClass);



                    }


                }

                // A new adapter is built on each load and replaces the previous one, so the list
                // shows only the rows kept in this pass.
                onlineClassAdapter = new OnlineClassCustomAdapter(OnlineClasses.this,arrayList);
                listViewOnline.setAdapter(onlineClassAdapter);
                onlineClassAdapter.notifyDataSetChanged();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the user, the MODULE value and the ClassId and SectionId last stored in settings. With
     * MODULE 0 nothing is picked on this screen, so the values already in settings are sent. Case
     * 53 sends the reply to LoadListView.
     */
    private void GetOnlineClassesOfStudent() {

        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("userID", m_appSettings.getAppSetting("USERNAME"));
        postDataParams.put("usertype", m_appSettings.getAppSetting("MODULE"));
        postDataParams.put("classID", m_appSettings.getAppSetting("ClassId"));
        postDataParams.put("sectionID", m_appSettings.getAppSetting("SectionId"));
        postDataParams.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
        postDataParams.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));

        String[] myTaskParams = {"53", m_appSettings.getAppSetting("SettingURL") + "GetOnlineClassesOfStudent/?", postDataParams.toString()};
        this.setupTask(myTaskParams);


    }

    /**
     * The tapped position indexes arrayList, the same list the class adapter was built from, and
     * the row's URL is shown in a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String urlline = null;
        urlline = arrayList.get(position).getUrlName();
        Toast.makeText(getApplicationContext(),urlline,Toast.LENGTH_SHORT).show();
    }
}
