/*
 * Shows a grid of event cells loaded from the server, plus a slide-out menu whose entries depend
 * on the module code and on the user's module list. onCreate reads the settings and starts the
 * load task through setupTask. It then builds the drawer menu. onTaskComplete parses the reply
 * into parallel per-event lists, keeping one entry per distinct EventId, and keeps every
 * EventId|PhotoPath pair in m_lstAllImages. It then fills the grid through EventsAdapter. Tapping
 * a cell uses GetUrlPaths to gather all photos of that event and opens ViewEvent; the popup
 * methods show details, lists and single images in dialogs.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.LazyListAdapter;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.shared.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is to display the Events
 */
public class Events extends Activity implements ITaskCompleteListener{
    /**
     * Stays null until a valid reply with case 9 has been parsed in onTaskComplete.
     */
    EventsAdapter eventsAdapter;
    AlertClass m_alert;
    /**
     * Holds the running KYCTask; onRetainNonConfigurationInstance hands it over and onCreate
     * reattaches it, so a load in progress survives a configuration change.
     */
    AsyncTaskManager mAsyncTaskManager = null;
    KYCTask m_task;
    AppSettings m_appSettings;
    GridView m_gridView;
    ImageLoader imageLoader;
    /**
     * mStrPhotos is filled when a grid cell is tapped and is read by index in showListPopup's
     * click handler.
     */
    String[] mStrPhotos, mStrings;
    /**
     * This list and the description, title and manager lists run in parallel: index n in each
     * belongs to the n-th distinct event, which is also grid position n.
     */
    ArrayList<String> arraylistPhotograph;
    ArrayList<String> m_lstDescription;
    ArrayList<String> m_lstEventTitle;
    /**
     * Each entry is "name|number", with both parts trimmed.
     */
    ArrayList<String> m_lstEventManagerDetails;
    Typeface m_TypeFace;
    private String m_strURL, m_strPartnerID, m_strUserName;
    private DrawerGarment mDrawerGarment;
    LazyListAdapter lazyListAdapter;
    Dialog m_listDialog;
    Dialog m_imgDialog;
    /**
     * Module code sent back to Dashboard when the back key leaves this screen.
     */
    int m_nModule;
    /**
     * Module names from getUserModules, compared by exact strings such as "Events" when the menu
     * is built.
     */
    List<String> m_LstUserModules;
    /**
     * One "EventId|PhotoPath" entry per reply row, so an event with several photos has several
     * entries; a new list is made on each valid reply.
     */
    List<String> m_lstAllImages;
    private String m_strAcademicYearID;
    /**
     * Distinct EventIds in first-seen order, aligned by index with the parallel event lists.
     */
    List<String> m_lstId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.events);

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Reattaches a task kept from before a configuration change, so its result still reaches
        // onTaskComplete.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        imageLoader = new ImageLoader(getApplicationContext());
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        // The user name must be read before getUserModules, because that method builds its
        // settings key from it.
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getString(R.string.events));
        m_gridView = (GridView) findViewById(R.id.gridView_events);


        // These lists must exist before a reply arrives, because onTaskComplete appends to them
        // without creating them.
        arraylistPhotograph = new ArrayList<String>();
        m_lstDescription = new ArrayList<String>();
        m_lstEventTitle = new ArrayList<String>();
        m_lstEventManagerDetails = new ArrayList<String>();

        // Without a network no request is sent, so the grid stays empty and only a toast is shown.
        if (NetWorkStatus.getNetWorkStatus())
            GetEventDetails();
        else
            m_alert.ShowToast(getString(R.string.netwrk_alert));


        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
        ListView listView = (ListView) findViewById(R.id.list1);


        // Reads the same "MODULE" setting as the local below; this copy is kept for back
        // navigation and the local one picks the menu layout.
        m_nModule = m_appSettings.getModule("MODULE");

        int module = m_appSettings.getModule("MODULE");

        List<String> rowItems = new ArrayList<String>();
        List<Integer> images = new ArrayList<Integer>();
        // getUserModules adds into this list, so it must be created before the call.
        m_LstUserModules = new ArrayList<String>();
        getUserModules();
        // Default passed to ClickItemListener; each branch below sets it again: module 0 gives 6,
        // 6 gives 0, 11 gives 6, any other gives 0.
        int module_Id = 6;
        if (m_LstUserModules != null) {
            // Optional entries appear in this fixed order only when the user's module list has the
            // exact name. My Account, the online-class entry and Logout are always added. Labels
            // and icons are appended in pairs, so both lists keep the same length for
            // ImageAndTextAdapter.
            if (module == 0) {
                module_Id = 6;
                if (m_LstUserModules.contains("Alerts")) {
                    rowItems.add(getString(R.string.txt_dash_al));
                    images.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Home Work")) {
                    rowItems.add(getString(R.string.txt_dash_hw));
                    images.add(R.drawable.home_work_ic);
                }
                if (m_LstUserModules.contains("Fee Details")) {
                    rowItems.add(getString(R.string.txt_dash_fd));
                    images.add(R.drawable.fee_ic);
                }
                if (m_LstUserModules.contains("Events")) {
                    rowItems.add(getString(R.string.txt_dash_ev));
                    images.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    rowItems.add(getString(R.string.txt_dash_at));
                    images.add(R.drawable.attendance_ic);
                }
                if (m_LstUserModules.contains("Time Table")) {
                    rowItems.add(getString(R.string.txt_dash_tt));
                    images.add(R.drawable.time_table_ic);
                }
                if (m_LstUserModules.contains("Examination")) {
                    rowItems.add(getString(R.string.txt_dash_ex));
                    images.add(R.drawable.exams_ic);
                }
                if (m_LstUserModules.contains("Feed Back")) {
                    rowItems.add(getString(R.string.txt_dash_fb));
                    images.add(R.drawable.feedback_ic);
                }

                rowItems.add(getString(R.string.txt_dash_ma));
                images.add(R.drawable.my_account_ic);

                rowItems.add(getString(R.string.txt_dash_ol));
                images.add(R.drawable.online_class_ic);

                rowItems.add(getString(R.string.txt_dash_lg));
                images.add(R.drawable.logout_ic);
            } else if (module == 6) {
                module_Id = 0;
                if (m_LstUserModules.contains("Events")) {
                    rowItems.add(getString(R.string.txt_dash_ev));
                    images.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    rowItems.add(getString(R.string.txt_dash_sat));
                    images.add(R.drawable.attendance_ic);
                }

                rowItems.add(getString(R.string.txt_dash_hw));
                images.add(R.drawable.home_work_ic);

                rowItems.add(getString(R.string.txt_dash_ma));
                images.add(R.drawable.my_account_ic);

                rowItems.add(getString(R.string.txt_dash_lg));
                images.add(R.drawable.logout_ic);
            } else if (module == 11) {
                module_Id = 6;

                rowItems.add(getString(R.string.analytics));
                images.add(R.drawable.analytics);

                rowItems.add(getString(R.string.txt_dash_ev));
                images.add(R.drawable.events_ic);

                rowItems.add(getString(R.string.txt_dash_ma));
                images.add(R.drawable.my_account_ic);

                String usrtype = m_appSettings.getAppSetting("USER_TYPE");
                if (usrtype != null && usrtype.equalsIgnoreCase("USER_PARTNER")) {
                    rowItems.add(getString(R.string.myinstitute));
                    images.add(R.drawable.my_institute_32x32);
                }
                rowItems.add(getString(R.string.txt_dash_fm));
                images.add(R.drawable.fee_ic);

                rowItems.add(getString(R.string.txt_dash_lg));
                images.add(R.drawable.logout_ic);
            } else {
                module_Id = 0;
                if (m_LstUserModules.contains("Events")) {
                    rowItems.add(getString(R.string.txt_dash_ev));
                    images.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Fee Management")) {
                    rowItems.add(getString(R.string.txt_dash_fm));
                    images.add(R.drawable.fee_ic);
                }
                rowItems.add(getString(R.string.txt_dash_ma));
                images.add(R.drawable.my_account_ic);

                rowItems.add(getString(R.string.communication));
                images.add(R.drawable.comunication_32x32);

                rowItems.add(getString(R.string.analytics));
                images.add(R.drawable.analytics);

                rowItems.add(getString(R.string.txt_dash_lg));
                images.add(R.drawable.logout_ic);
            }
        }

        final ImageAndTextAdapter adapter = new ImageAndTextAdapter(this, R.layout.custom_listview, rowItems, images);
        listView.setAdapter(adapter);
        // The listener gets the drawer, the module_Id chosen above and this screen's Events label,
        // which it uses when handling menu taps.
        listView.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment, module_Id,
                getString(R.string.txt_dash_ev)));

        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.tabBar);
        ViewGroup myMenuLayout = (ViewGroup) menuLayout.findViewById(R.id.header);
        ImageView image = (ImageView) myMenuLayout.findViewById(R.id.menu);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });


        TextView options = (TextView) findViewById(R.id.options);
        // The font is loaded once and shared by the header, the grid adapter and every popup.
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        options.setTypeface(m_TypeFace);
        tv.setTypeface(m_TypeFace);

        ImageView home = (ImageView) findViewById(R.id.home);
        // The home icon only finishes this screen with a slide animation; unlike the back key, it
        // does not start Dashboard.
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

    }


    @Override
    protected void onStop() {
        // Closes an open drawer when the screen stops, so it is not left open when the user comes
        // back.
        if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
            mDrawerGarment.closeDrawer();
        super.onStop();
    }

    /**
     * Rebuilds m_LstUserModules from the setting named by the user name plus "_MODULES".
     */
    public void getUserModules() {
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }
        String strUserModule = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        // A null or empty setting leaves the list empty after the clear. A value such as "Events:
        // Attendance" splits on the colon into "Events" and "Attendance" after trimming. A value
        // without a colon is added whole, untrimmed.
        if (strUserModule != null && !strUserModule.equalsIgnoreCase("")) {
            if (strUserModule.contains(":")) {
                String[] saryUserModules = strUserModule.trim().split(":");
                if (saryUserModules != null && saryUserModules.length > 0) {
                    for (String strsubModule : saryUserModules) {
                        m_LstUserModules.add(strsubModule.trim());
                    }
                }
            } else
                m_LstUserModules.add(strUserModule);
        }
    }

    /**
     * Requests the event list for the partner and academic year stored in settings.
     */
    private void GetEventDetails() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PartnerID", m_strPartnerID);
        map.put("acyrid", m_strAcademicYearID);

        // The array holds the case code, the URL and the parameters. The case code "9" is what
        // onTaskComplete's switch handles. The parameters come from the HashMap's toString form,
        // such as "{PartnerID=..., acyrid=...}", whose key order is not fixed.
        setupTask(new String[]{"9", m_appSettings.getAppSetting("SettingURL") + "LoadEvents/?", map.toString()});
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    /**
     * Resets the manager before attaching the new task, and keeps it in m_task.
     */
    public void setupTask(String strurl[]) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), strurl);
        mAsyncTaskManager.setupTask(m_task);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back returns false without calling super.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the drawer open only closes the drawer and stays on this screen.
            if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
                mDrawerGarment.closeDrawer();
                return false;
            } else {
                // Otherwise it finishes and starts Dashboard with CLEAR_TOP, passing the module
                // code so the dashboard opens for the same module.
                finish();
                Intent dashBrdScreen = new Intent(Events.this, Dashboard.class);
                dashBrdScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dashBrdScreen.putExtra("MODULE", m_nModule);
                startActivity(dashBrdScreen);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Called by the task manager when the load ends; it is the only place the event lists and the
     * grid are filled.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // A cancelled task only shows a toast; lists and grid are left as they are.
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
            return;
        } else {
            try {
                int nCase = ((KYCTask) task).m_nCase;
                // The raw result goes through convertStandardJSONString before being checked as
                // JSON.
                String strResult = m_appSettings.convertStandardJSONString(task.get().toString());

                // An empty result shows a generic server alert; a non-JSON result is shown as the
                // alert text in the final else.
                if ((strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase(""))) {

                    m_alert.showAlert("Alert", "Server Problem");

                } else if (m_appSettings.isJSONValid(strResult)) {
                    // The image and id lists are replaced on each valid reply, while the four
                    // parallel lists keep what they already hold.
                    m_lstAllImages = new ArrayList<String>();
                    m_lstId = new ArrayList<String>();

                    JSONObject jsonobject = new JSONObject(strResult);
                    switch (nCase) {
                        case 9:
                            JSONArray jsonarray = jsonobject.getJSONArray("Table1");


                            // Rows repeat an EventId once per photo. Only the first row of an id
                            // adds a grid entry; every row adds its photo to m_lstAllImages. For
                            // example, rows (E1,a.jpg), (E1,b.jpg), (E2,c.jpg) give two cells, E1
                            // with a.jpg and E2 with c.jpg, and three image entries.
                            for (int nIterator = 0; nIterator < jsonarray.length(); nIterator++) {
                                JSONObject obj = jsonarray.getJSONObject(nIterator);
                                String nEventID = obj.getString("EventId");
                                if (!m_lstId.contains(nEventID)) {
                                    m_lstDescription.add(obj.getString("Eventdesc"));
                                    String strImageURL = obj.getString("PhotoPath");
                                    arraylistPhotograph.add(strImageURL);

                                    m_lstId.add(nEventID);
                                    m_lstEventTitle.add(obj.getString("EventTitle"));
                                    String strManagerDetails = obj.getString("EventManagerName").trim() + "|" +
                                            obj.getString("EventManagerNumber").trim();
                                    m_lstEventManagerDetails.add(strManagerDetails);
                                }
                                m_lstAllImages.add(obj.getString("EventId") + "|" + obj.getString("PhotoPath"));
                            }


                            // The lists are copied to arrays for the adapter: photos become cell
                            // images and titles become cell captions.
                            String[] strPhotos = new String[arraylistPhotograph.size()];
                            strPhotos = arraylistPhotograph.toArray(strPhotos);

                            String[] strTitles = new String[m_lstDescription.size()];
                            strTitles = m_lstEventTitle.toArray(strTitles);

                            eventsAdapter = new EventsAdapter(this, strPhotos, strTitles, m_TypeFace);
                            m_gridView.setAdapter(eventsAdapter);


                            break;

                        default:
                            break;
                    }
                } else {
                    m_alert.showAlert("Alert", strResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Grid adapter whose item count is the number of photo URLs; captions come from the title
     * array at the same index.
     */
    public class EventsAdapter extends BaseAdapter {
        private Activity activity;
        private String[] data, desc;
        private LayoutInflater inflater = null;
        Typeface typeFace;
        /**
         * Each adapter has its own ImageLoader, separate from the activity's.
         */
        public ImageLoader imageLoader;

        public EventsAdapter(Activity a, String[] d, String[] p, Typeface tf) {
            activity = a;
            data = d;
            desc = p;
            typeFace = tf;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        public int getCount() {
            return data.length;
        }

        /**
         * Returns the position itself; the click handler below uses the position directly rather
         * than this value.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Reuses the recycled cell when there is one and inflates events_icon only for new
            // cells.
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.events_icon, null);

            String str = desc[position];
            TextView displayTxt = (TextView) vi.findViewById(R.id.textView1);
            ImageView image = (ImageView) vi.findViewById(R.id.imageView1);
            // The listener is set again on every bind, so a recycled cell always opens the event
            // at its current position.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strDesc = m_lstDescription.get(position);
                    String strImagePath = arraylistPhotograph.get(position);

                    // Collects every photo URL of the tapped event from m_lstAllImages. It also
                    // stores them in mStrPhotos for showListPopup before opening ViewEvent with
                    // the description, photos, title and manager details.
                    ArrayList<String> alImageURLs = GetUrlPaths(m_lstId.get(position));
                    mStrPhotos = new String[alImageURLs.size()];
                    mStrPhotos = alImageURLs.toArray(mStrPhotos);
                    Intent viewEvent = new Intent(Events.this, ViewEvent.class);
                    viewEvent.putExtra("DESC", strDesc);
                    viewEvent.putExtra("IMAGES", alImageURLs);
                    viewEvent.putExtra("TITLE", m_lstEventTitle.get(position));
                    viewEvent.putExtra("MANAGER", m_lstEventManagerDetails.get(position));

                    startActivityForResult(viewEvent, 1);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // Captions longer than 40 characters are cut to 40 plus "..." before HTML parsing; a
            // 50-character title becomes 43 characters, and 2 lines are reserved for it.
            if (str.length() > 40)
                str = str.substring(0, 40) + "...";
            displayTxt.setText(Html.fromHtml(str));
            displayTxt.setLines(2);
            displayTxt.setTypeface(typeFace);

            // Shows the events placeholder until the photo at this URL has loaded.
            imageLoader.DisplayImage(data[position], image, R.drawable.events_home_ic_latest);

            return vi;
        }
    }

    /**
     * Shows manager name, phone and HTML description in a dialog stored in m_listDialog. The back
     * key does not close it; a touch outside or a tap on textView4 does.
     */
    public void showEventDetailsPopup(String name, String phone, String desc) {

        m_listDialog = new Dialog(this, R.style.LightThemeSelector);
        m_listDialog.setCancelable(false);
        m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.event_details, null, false);
        m_listDialog.setCanceledOnTouchOutside(true);
        m_listDialog.setContentView(v);
        m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

        TextView tvPopupTitle = (TextView) m_listDialog.findViewById(R.id.text_name);
        tvPopupTitle.setTypeface(m_TypeFace);
        TextView tvPopupTitle1 = (TextView) m_listDialog.findViewById(R.id.text_name1);
        tvPopupTitle1.setTypeface(m_TypeFace);
        tvPopupTitle1.setText(name);

        TextView tvPopupTitle2 = (TextView) m_listDialog.findViewById(R.id.text_no);
        tvPopupTitle2.setTypeface(m_TypeFace);
        TextView tvPopupTitle3 = (TextView) m_listDialog.findViewById(R.id.text_no1);
        tvPopupTitle3.setTypeface(m_TypeFace);
        tvPopupTitle3.setText(phone);

        // The label view gets only the font, while the paired view next to it gets the value.
        TextView tvPopupTitle4 = (TextView) m_listDialog.findViewById(R.id.text_desc);
        tvPopupTitle4.setTypeface(m_TypeFace);
        TextView tvPopupTitle5 = (TextView) m_listDialog.findViewById(R.id.text_desc1);
        tvPopupTitle5.setTypeface(m_TypeFace);
        tvPopupTitle5.setText(Html.fromHtml(desc));


        TextView textView = (TextView) m_listDialog.findViewById(R.id.textView4);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_listDialog.dismiss();
            }
        });
        m_listDialog.show();
    }

    /**
     * Lists strList in a dialog through LazyListAdapter. Tapping row i shows the bitmap already
     * loaded in that row and uses mStrPhotos[i] as the URL fallback, so mStrPhotos must have been
     * set by a grid tap and be aligned with strList.
     */
    public void showListPopup(String[] strList, String strTitle) {

        m_listDialog = new Dialog(this, R.style.LightThemeSelector);
        m_listDialog.setCancelable(false);
        m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_list, null, false);
        m_listDialog.setCanceledOnTouchOutside(true);
        m_listDialog.setContentView(v);
        m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
        ListView popuplst = (ListView) m_listDialog.findViewById(R.id.listView1);
        TextView tvPopupTitle = (TextView) m_listDialog.findViewById(R.id.textView1);
        tvPopupTitle.setText(strTitle);
        tvPopupTitle.setTypeface(m_TypeFace);


        lazyListAdapter = new LazyListAdapter(this, strList);
        popuplst.setAdapter(lazyListAdapter);
        popuplst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                ImageView imgView = (ImageView) v.findViewById(R.id.imageView1);
                // The row's image must hold a BitmapDrawable for this cast to succeed.
                Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                showImagePopup(bitmap, mStrPhotos[i]);
            }
        });
        m_listDialog.show();

    }

    /**
     * Scans m_lstAllImages and returns the path parts whose id matches ignoring case, in reply
     * order. For example, "E1|a.jpg" matches id "e1" and yields "a.jpg".
     */
    public ArrayList<String> GetUrlPaths(String strEventId) {
        ArrayList<String> alImages = null;
        int nSize = m_lstAllImages.size();
        // When there are no image entries the method returns null instead of an empty list.
        if (m_lstAllImages != null && nSize > 0) {
            alImages = new ArrayList<String>();
            for (int nImg = 0; nImg < nSize; nImg++) {
                String strImageDetails = m_lstAllImages.get(nImg);
                // The pipe is escaped because split takes a regex. Entries without a pipe are
                // skipped, and only the text between the first and second pipe is kept as the
                // path.
                String[] strings = strImageDetails.split("\\|");
                if (strings.length > 1) {
                    if (strEventId.equalsIgnoreCase(strings[0]))
                        alImages.add(strings[1]);
                }
            }
        }
        return alImages;
    }

    /**
     * Loads the image at strURL into a zoomable view in a local dialog; tapping the surrounding
     * layout, or touching outside, dismisses it.
     */
    public void showImagePopup(String strURL) {

        final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_image, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
        TouchImageView im = (TouchImageView) dialog.findViewById(R.id.imageView1);
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);

        imageLoader.DisplayImage(strURL, im, R.drawable.events_home_ic_latest);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the given bitmap directly when it is non-null and loads strURL otherwise. The dialog
     * is kept in m_imgDialog and closes only on a touch outside, since back is disabled and no tap
     * listener is set.
     */
    public void showImagePopup(Bitmap bmp, String strURL) {

        m_imgDialog = new Dialog(this, R.style.LightThemeSelector);
        m_imgDialog.setCancelable(false);
        m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_image, null, false);
        m_imgDialog.setCanceledOnTouchOutside(true);
        m_imgDialog.setContentView(v);
        m_imgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
        ImageView im = (ImageView) m_imgDialog.findViewById(R.id.imageView1);
        if (bmp != null)
            im.setImageBitmap(bmp);
        else
            imageLoader.DisplayImage(strURL, im, R.drawable.events_home_ic_latest);
        m_imgDialog.show();

    }
}
