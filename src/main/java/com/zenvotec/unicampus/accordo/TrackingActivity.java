/*
 * Shows the live position of a transport vehicle on a Google map, together with the stops of its
 * route and road paths drawn between them. onCreate builds the module-dependent drawer menu,
 * starts device location updates and, when online, requests the route list. The route flow runs
 * GetRoutesList, then onTaskComplete case 41, then GetLocations (either directly for a saved route
 * or after the user picks one), then case 44 and LoadDirectionMap. LoadDirectionMap starts one
 * DownloadTask per pair of consecutive stops; each hands its JSON to a ParserTask that draws a
 * polyline and then asks getlocationTask for the vehicle's current position. Shared fields carry
 * the selected route and vehicle ids, the map, the bus marker and the refresh throttle between
 * these callbacks.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenvotec.transport.DirectionsJSONParser;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.KYCWSClient;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LocationListener for device position and as the ITaskCompleteListener that
 * AsyncTaskManager calls back with finished KYCTask requests.
 */
public class TrackingActivity extends Activity implements LocationListener, ITaskCompleteListener {

    public static boolean islive;
    /**
     * Last device position reported to onLocationChanged; onResume re-centres the map on it, so
     * before any fix arrives the camera goes to 0,0.
     */
    double latti = 0, longi = 0;
    Marker mMarker;
    ArrayList<LatLng> pathpoints = new ArrayList<LatLng>();
    /**
     * Earliest wall-clock millisecond at which the refresh button fetches again; it stays 0 until
     * the first successful vehicle-position response, and getlocationTask then sets it to now plus
     * gaptime.
     */
    long refreshtime = 0;
    /**
     * 300000 ms, i.e. five minutes, is the wait imposed between manual refreshes.
     */
    long gaptime = 300000;

    private GoogleMap mMap;
    String m_strPartnerID = "", m_strAcademicYearID = "", m_strRouteId = "", m_strURL = "";
    String m_strUserName = "", VehicleId = "";
    int m_nModule;
    AppSettings m_appSettings;
    private DrawerGarment mDrawerGarment;
    List<String> m_LstUserModules;
    AlertClass m_alert;
    /**
     * is_location_loaded makes onLocationChanged move the camera only once, and is_called limits
     * the case 43 server-message alert to one showing per activity instance.
     */
    boolean is_loc_loaded = false, isfirst = true, is_location_loaded = false, is_called = false;
    NotificationManager notificationManager;
    AutoCompleteTextView mTextView;
    Typeface m_TypeFace;
    private Handler m_handler;
    List<String> m_lstStudents;
    AsyncTaskManager mAsyncTaskManager = null;
    ArrayList<LatLng> markerPoints;
    int nModule;
    Context ctx;
    //KYC
    KYCTask m_task;
    /**
     * Rows of the last route list response, each flattened to a key/value map; the route picker
     * and the module 0 auto-selection look up RouteId and VehicleId here by route name or id.
     */
    List<HashMap<String, String>> mlstRoutes;
    private int m_interval = 5000; // 5 seconds
    Runnable m_statusChecker = new Runnable() {
        @Override
        public void run() {
            GetCurrentLocationsByRouteId(VehicleId, m_strRouteId);
            m_handler.postDelayed(m_statusChecker, m_interval);
        }
    };
    LatLng point;
    double new_lat, new_longi;
    Marker markerName, new_marker;
    Button btn_refresh;
    Polyline polyline;

    /**
     * The setup order matters: settings are read before the drawer menu and the route request use
     * them, and m_LstUserModules is created before getUserModules fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);
        ctx = this;
        m_appSettings = new AppSettings(TrackingActivity.this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        SharedPreferences sPreferences = getSharedPreferences("locatons", Context.MODE_PRIVATE);
        sPreferences.getBoolean("is_bus_Selected", false);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        m_handler = new Handler();
        // The map is delivered asynchronously, so mMap stays null until onMapReady runs; onResume
        // and onLocationChanged check for that before touching it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setMyLocationEnabled(true);
            }
        });
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_alert = new AlertClass(TrackingActivity.this);
        mTextView = (AutoCompleteTextView) findViewById(R.id.spinner);
        mTextView.setVisibility(View.GONE);
        btn_refresh = (Button) findViewById(R.id.refresh);
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Network-provider fixes are requested at most every 5000 ms and only after at least 10 m
        // of movement; they are removed again in onDestroy.
        manager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 5000, 10, this);
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
        ListView listView = (ListView) findViewById(R.id.list1);
        m_nModule = m_appSettings.getModule("MODULE");
        nModule = m_appSettings.getModule("MODULE");
        List<String> m_lstAboutUsItems = new ArrayList<String>();
        List<Integer> m_lstIcon = new ArrayList<Integer>();
        ClickItemListener click_listener = null;
        m_LstUserModules = new ArrayList<String>();
        getUserModules();
        TextView mText = (TextView) findViewById(R.id.title);
        mText.setText(getString(R.string.transport));
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {

                // diff is the time left until refreshtime. For example, if a fetch succeeded at T,
                // refreshtime is T+300000; a press at T+60000 gives diff 240000 and diff_mins 4,
                // so the toast says to retry after 4 mins, while a press at T+250000 gives
                // diff_mins 0 and fetches again.
                long new_refreshtime = System.currentTimeMillis();
                long diff = refreshtime - new_refreshtime;
                long diff_mins = diff / (60 * 1000);

                // A fetch goes ahead when no fetch has succeeded yet (refreshtime 0) or when less
                // than a full minute of the wait remains, since integer division truncates.
                if (!(refreshtime != 0 && diff_mins >= 1)) {
                    GetCurrentLocationsByRouteId(VehicleId, m_strRouteId);
                } else {
                    if (diff_mins >= 1)
                        Toast.makeText(TrackingActivity.this, "Please try again after " + diff_mins + " mins", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The drawer entries depend on the stored MODULE value: 0, 6 and 11 each get their own
        // menu, and any other value gets the last one. Inside each menu, some entries appear only
        // when their name is in the user's module list.
        if (m_LstUserModules != null) {
            // For module 0 the eight optional entries are gated by the user's module names. My
            // account, transport, online class and logout are always appended, with icons kept
            // index-aligned with the labels.
            if (nModule == 0) {
                if (m_LstUserModules.contains("Alerts")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_al));
                    m_lstIcon.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Home Work")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_hw));
                    m_lstIcon.add(R.drawable.home_work_ic);
                }
                if (m_LstUserModules.contains("Fee Details")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_fd));
                    m_lstIcon.add(R.drawable.fee_ic);
                }
                if (m_LstUserModules.contains("Events")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_ev));
                    m_lstIcon.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_at));
                    m_lstIcon.add(R.drawable.attendance_ic);
                }
                if (m_LstUserModules.contains("Time Table")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_tt));
                    m_lstIcon.add(R.drawable.time_table_ic);
                }
                if (m_LstUserModules.contains("Examination")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_ex));
                    m_lstIcon.add(R.drawable.exams_ic);
                }
                if (m_LstUserModules.contains("Feed Back")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_fb));
                    m_lstIcon.add(R.drawable.feedback_ic);
                }
                m_lstAboutUsItems.add(getString(R.string.txt_dash_ma));
                m_lstIcon.add(R.drawable.my_account_ic);
                m_lstAboutUsItems.add(getString(R.string.transport));
                m_lstIcon.add(R.drawable.transport_32x32);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_ol));
                m_lstIcon.add(R.drawable.online_class_ic);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_lg));
                m_lstIcon.add(R.drawable.logout_ic);
                ImageAndTextAdapter mAdapter = new ImageAndTextAdapter(this, R.layout.custom_listview, m_lstAboutUsItems, m_lstIcon);
                listView.setAdapter(mAdapter);
                click_listener = new ClickItemListener(TrackingActivity.this, false, mDrawerGarment, 6, getString(R.string.transport));
            } else if (nModule == 6) {
                if (m_LstUserModules.contains("Events")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_ev));
                    m_lstIcon.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_sat));
                    m_lstIcon.add(R.drawable.attendance_ic);
                }
                m_lstAboutUsItems.add(getString(R.string.txt_dash_ma));
                m_lstIcon.add(R.drawable.my_account_ic);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_lg));
                m_lstIcon.add(R.drawable.logout_ic);
                ImageAndTextAdapter mAdapter = new ImageAndTextAdapter(this, R.layout.custom_listview, m_lstAboutUsItems, m_lstIcon);
                listView.setAdapter(mAdapter);
                click_listener = new ClickItemListener(TrackingActivity.this, false, mDrawerGarment, 0, getString(R.string.transport));
            } else if (nModule == 11) {
                m_lstAboutUsItems.add(getString(R.string.analytics));
                m_lstIcon.add(R.drawable.analytics);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_ev));
                m_lstIcon.add(R.drawable.events_ic);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_ma));
                m_lstIcon.add(R.drawable.my_account_ic);
                String ismainbranch = m_appSettings.getAppSetting("ismainbranch");
                // The institute entry is added only when the ismainbranch setting equals "0",
                // compared case-insensitively; a missing setting leaves it out.
                if (ismainbranch != null && ismainbranch.equalsIgnoreCase("0")) {
                    m_lstAboutUsItems.add(getString(R.string.myinstitute));
                    m_lstIcon.add(R.drawable.my_institute_32x32);
                }
                m_lstAboutUsItems.add(getString(R.string.txt_dash_fm));
                m_lstIcon.add(R.drawable.fee_ic);
                m_lstAboutUsItems.add(getString(R.string.transport));
                m_lstIcon.add(R.drawable.transport_32x32);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_lg));
                m_lstIcon.add(R.drawable.logout_ic);
                ImageAndTextAdapter mAdapter = new ImageAndTextAdapter(this, R.layout.custom_listview, m_lstAboutUsItems, m_lstIcon);
                listView.setAdapter(mAdapter);
                click_listener = new ClickItemListener(TrackingActivity.this, false, mDrawerGarment, 6, getString(R.string.transport));
            } else {
                if (m_LstUserModules.contains("Events")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_ev));
                    m_lstIcon.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Fee Management")) {
                    m_lstAboutUsItems.add(getString(R.string.txt_dash_fm));
                    m_lstIcon.add(R.drawable.fee_ic);
                }
                m_lstAboutUsItems.add(getString(R.string.txt_dash_ma));
                m_lstIcon.add(R.drawable.my_account_ic);
                m_lstAboutUsItems.add(getString(R.string.communication));
                m_lstIcon.add(R.drawable.comunication_32x32);
                m_lstAboutUsItems.add(getString(R.string.analytics));
                m_lstIcon.add(R.drawable.analytics);
                m_lstAboutUsItems.add(getString(R.string.transport));
                m_lstIcon.add(R.drawable.transport_32x32);
                m_lstAboutUsItems.add(getString(R.string.txt_dash_lg));
                m_lstIcon.add(R.drawable.logout_ic);
                ImageAndTextAdapter mAdapter = new ImageAndTextAdapter(TrackingActivity.this, R.layout.custom_listview, m_lstAboutUsItems, m_lstIcon);
                listView.setAdapter(mAdapter);
                click_listener = new ClickItemListener(TrackingActivity.this, false, mDrawerGarment, 0, getString(R.string.transport));
            }
            listView.setOnItemClickListener(click_listener);
        }
        ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
        ViewGroup headerBar = (ViewGroup) tabBar.findViewById(R.id.header);
        ImageView btnMenu = (ImageView) headerBar.findViewById(R.id.menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });
        TextView txtH = (TextView) findViewById(R.id.options);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        txtH.setTypeface(m_TypeFace);
        mText.setTypeface(m_TypeFace);
        ImageView img_home = (ImageView) findViewById(R.id.home);
        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // Without a network at start-up, no route request is made and the map shows only the
        // device position; the saved RouteID is read here so that case 41 can match it later.
        if (NetWorkStatus.getNetWorkStatus()) {
            m_strRouteId = m_appSettings.getAppSetting("RouteID");
            GetRoutesList();
        }
    }

    /**
     * Hands the running request to the next instance across a configuration change; onCreate picks
     * it up again via handleRetainedTask.
     */
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    /**
     * Re-centres at zoom 15 on the last device fix each time the activity returns to the
     * foreground, provided the map has been delivered.
     */
    protected void onResume() {
        super.onResume();
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latti, longi), 15));
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Always records the newest fix. The camera moves only on the first fix after the map is
     * ready, so later fixes do not pull the view away from the vehicle.
     */
    @Override
    public void onLocationChanged(Location location) {
        latti = location.getLatitude();
        longi = location.getLongitude();
        if (!is_location_loaded && mMap != null) {
            is_location_loaded = true;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()
                    ), 15));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Stopping closes an open drawer so that it is not left open when the activity becomes visible
     * again.
     */
    @Override
    protected void onStop() {
        m_handler.removeCallbacks(m_statusChecker);
        if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
            mDrawerGarment.closeDrawer();
        }
        super.onStop();
    }

    /**
     * Unregisters this listener, which was registered in onCreate; otherwise the LocationManager
     * would keep delivering fixes to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Rebuilds m_LstUserModules from the setting named by the user name plus "_MODULES". A null or
     * empty setting leaves the list empty, so only the always-present drawer entries appear.
     */
    public void getUserModules() {
        if (m_LstUserModules != null)
            m_LstUserModules.clear();
        String arrayofmodules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (arrayofmodules != null && !arrayofmodules.equalsIgnoreCase("")) {
            if (arrayofmodules.contains(":")) {
                // The whole string is trimmed, then split on colons, and each part is trimmed; for
                // example "Alerts: Events " gives "Alerts" and "Events", which the contains checks
                // in onCreate then match exactly.
                String[] array = arrayofmodules.trim().split(":");
                if (array != null && array.length > 0) {
                    for (String str : array) {
                        m_LstUserModules.add(str.trim());
                    }
                }
            } else {
                // A value without a colon is taken as a single module name and is not trimmed.
                m_LstUserModules.add(arrayofmodules);
            }
        }
    }

    /**
     * args are the case code, the endpoint URL and the parameter string that each request builder
     * passes on; offline, only a toast is shown and no callback follows.
     */
    public void setupTask(String[] args) {
        if (NetWorkStatus.getNetWorkStatus()) {
            // Clears the previous task from the manager before registering the new one, so that a
            // single KYCTask is tracked at a time.
            mAsyncTaskManager.resetTask();
            m_task = new KYCTask(getResources(), args);
            mAsyncTaskManager.setupTask(m_task);
        } else {
            new AlertClass(TrackingActivity.this).ShowToast(getString(R.string.netwrk_alert));
        }
    }

    /**
     * Case 41: the parameters are sent as HashMap.toString output, in the form "{PartnerID=...,
     * AcademicYearID=...}" with unspecified key order.
     */
    public void GetRoutesList() {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("PartnerID", m_strPartnerID);
        hashmap.put("AcademicYearID", m_strAcademicYearID);
        // The endpoint is built from the SettingURL setting plus the method name and "/?", so
        // SettingURL must end with a separator.
        String args[] = {"41", m_appSettings.getAppSetting("SettingURL") + "GetRoutesList/?", hashmap.toString()};
        setupTask(args);
    }

    private void GetUserProfile() {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("UserId", m_strUserName);
        hashmap.put("PartnerID", m_strPartnerID);
        hashmap.put("AcademicYearID", m_strAcademicYearID);
        String args[] = {"42", m_appSettings.getAppSetting("SettingURL") + "GetUserProfile/?", hashmap.toString()};
        setupTask(args);
    }

    /**
     * Fetches the vehicle position outside AsyncTaskManager, with its own getlocationTask, so that
     * it can run while a KYCTask is in progress; the result is handled in
     * getlocationTask.onPostExecute, not in onTaskComplete.
     */
    private void GetCurrentLocationsByRouteId(String vehicleid, String routeid) {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("VehicleId", vehicleid);
        hashmap.put("RouteId", routeid);
        hashmap.put("PartnerID", m_strPartnerID);
        String args[] = {"43", m_appSettings.getAppSetting("SettingURL") + "GetCurrentLocationsByRouteId/?", hashmap.toString()};
        // When offline, this toast repeats on every caller, including every ParserTask completion.
        if (NetWorkStatus.getNetWorkStatus()) {
            getlocationTask mLoc_Task = new getlocationTask(args[2]);
            mLoc_Task.execute(args[1]);
        } else {
            new AlertClass(TrackingActivity.this).ShowToast(getString(R.string.netwrk_alert));
        }
    }

    /**
     * Turns the AutoCompleteTextView into a tap-to-open picker of route names; list_routes must
     * keep the same order as mlstRoutes filtered to names, because selection maps names back
     * through mlstRoutes.
     */
    private void load_Routes(final List<String> list_routes) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row, R.id.textView1, list_routes);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setThreshold(1);
        mTextView.setSingleLine();
        // show the Next button in soft keyboard
        mTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mTextView.setAdapter(adapter);
        mTextView.setTypeface(m_TypeFace);
        mTextView.setTextColor(getResources().getColor(R.color.black));
        mTextView.setFocusableInTouchMode(true);
        // TYPE_NULL keeps the soft keyboard from opening, and the touch listener opens the full
        // dropdown instead. Returning false lets the view still handle the touch normally.
        mTextView.setInputType(InputType.TYPE_NULL);
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mTextView.showDropDown();
                return false;
            }
        });
        // Selecting a name sets m_strRouteId and VehicleId, wipes every marker and line from the
        // previous route, then requests the new route's stops.
        mTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                String name = list_routes.get(position);
                // The loop does not stop at the first hit, so if two rows share a route name, the
                // ids of the last one are kept.
                for (HashMap<String, String> m_route : mlstRoutes) {
                    String mroute = m_route.get("RouteName");
                    if (name.equals(mroute)) {
                        m_strRouteId = m_route.get("RouteId");
                        VehicleId = m_route.get("VehicleId");
                    }
                }
                if (mMap != null)
                    mMap.clear();
                GetLocations();
            }
        });
    }

    /**
     * Handles every KYCTask response. The body is normalised by convertStandardJSONString and,
     * when valid, read as an object whose "Table" array holds the rows. Branches run on m_nCase:
     * 41 route list, 42 user profile, 43 vehicle position, 44 route stops. Any exception,
     * including a missing key or an empty Table on get(0), is printed and the response is dropped.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled())
            m_alert.ShowToast(getString(R.string.task_cancelled));
        else {
            try {
                int m_nCase = ((KYCTask) task).m_nCase;
                // get() returns the finished task's result; its string form is what gets parsed.
                String data = task.get().toString();
                data = m_appSettings.convertStandardJSONString(data);
                JSONArray m_JsonArray;
                JSONObject m_JsonObj;
                // An empty or null body is reported as a server problem, whatever the case code.
                if (data == null || data.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else {
                    if (m_appSettings.isJSONValid(data)) {
                        m_JsonObj = new JSONObject(data);
                        m_JsonArray = m_JsonObj.getJSONArray("Table");
                        List<String> list_route = new ArrayList<String>();
                        // Case 41 copies each row's keys into a map, with all values read as
                        // strings, and collects the RouteName values in row order for the picker.
                        if (m_nCase == 41) {
                            mlstRoutes = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < m_JsonArray.length(); i++) {
                                JSONObject jObject = m_JsonArray.getJSONObject(i);
                                Iterator<String> temp = jObject.keys();
                                HashMap<String, String> inner_responses = new HashMap<String, String>();
                                while (temp.hasNext()) {
                                    String key = temp.next();
                                    String value = jObject.getString(key);
                                    inner_responses.put(key, value);
                                }
                                String route_Name = jObject.getString("RouteName");
                                list_route.add(route_Name);
                                mlstRoutes.add(inner_responses);
                            }
                            // Module 0 does not show the picker; instead it follows the RouteID
                            // setting. Every row whose RouteId equals it sets VehicleId and calls
                            // GetLocations, so no match means no stops are loaded.
                            if (nModule == 0) {
                                for (HashMap<String, String> m_routes : mlstRoutes) {
                                    String route_id = m_routes.get("RouteId");
                                    if (m_strRouteId.equals(route_id)) {
                                        VehicleId = m_routes.get("VehicleId");
                                        GetLocations();
                                    }
                                }
                            } else {
                                // Other modules let the user choose; an empty list keeps the
                                // picker hidden.
                                if (list_route.size() > 0) {
                                    load_Routes(list_route);
                                }
                            }
                        } else if (m_nCase == 42) {
                            m_JsonObj = m_JsonArray.getJSONObject(0);
                            m_strRouteId = m_JsonObj.getString("RouteID");
                            if (nModule == 0) {
                                GetRoutesList();
                            }
                        } else if (m_nCase == 43) {
                            m_JsonObj = m_JsonArray.getJSONObject(0);
                            double lati = m_JsonObj.getDouble("CurrentLatitude");
                            double longi = m_JsonObj.getDouble("CurrentLongitude");
                            mMap.addMarker(new MarkerOptions().position(new LatLng(lati, longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dues)));
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(lati, longi), 15));
                        } else if (m_nCase == 44) {
                            List<HashMap<String, String>> lstLocations = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < m_JsonArray.length(); i++) {
                                JSONObject jObject = m_JsonArray.getJSONObject(i);
                                Iterator<String> temp = jObject.keys();
                                HashMap<String, String> inner_responses = new HashMap<String, String>();
                                while (temp.hasNext()) {
                                    String key = temp.next();
                                    String value = jObject.getString(key);
                                    inner_responses.put(key, value);
                                }
                                lstLocations.add(inner_responses);
                            }
                            LoadDirectionMap(lstLocations);
                        }
                    } else {
                        if (m_nCase == 43) {
                            if (!is_called) {
                                is_called = true;
                                m_alert.showAlert("Alert", data);
                            }
                        } else
                            m_alert.showAlert("Alert", data);
                    }
                }
            } catch (Exception	 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Case 44 asks for the stops of m_strRouteId, so callers must set the route id first.
     */
    public void GetLocations() {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("RouteId", m_strRouteId);
        hashmap.put("PartnerID", m_strPartnerID);
        hashmap.put("AcademicYearID", m_strAcademicYearID);
        String args[] = {"44", m_appSettings.getAppSetting("SettingURL") + "GetLocationsByRouteId/?", hashmap.toString()};
        setupTask(args);
    }

    /**
     * Each stop gets a red marker titled "LocationId:Locations". Then one Directions request is
     * made per consecutive pair, so n stops give n-1 requests. For example, 4 stops lead to 3
     * DownloadTasks, 3 drawn segments and 3 vehicle-position fetches. Zero or one stop draws no
     * lines and starts no position fetch from here.
     */
    private void LoadDirectionMap(List<HashMap<String, String>> lstLocations) {
        markerPoints = new ArrayList<LatLng>();
        for (int i = 0; i < lstLocations.size(); i++) {
            HashMap<String, String> route = lstLocations.get(i);
            // A missing or non-numeric latitude or longitude throws here; the exception reaches
            // onTaskComplete's catch, and markers already added stay on the map.
            point = new LatLng(Double.parseDouble(route.get("LocationLatitude")),
                    Double.parseDouble(route.get("LocationLongitude")));
            markerPoints.add(point);
            MarkerOptions options = new MarkerOptions();
            options.position(point);
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            mMarker = mMap.addMarker(options);
            mMarker.setTitle(route.get("LocationId") + ":" + route.get("Locations"));
        }
        // With fewer than two points the loop bound is zero or negative, so no request is made.
        for (int i = 0; i < markerPoints.size() - 1; i++) {
            if ((i + 1) > markerPoints.size() - 1)
                break;
            String url = getDirectionsUrl(markerPoints.get(i), markerPoints.get(i + 1));
            new DownloadTask().execute(url);
        }
    }

    /**
     * Builds a public Google Maps Directions JSON request. For example, origin 1.5,2.25 and
     * destination 3.0,4.75 give
     * ".../directions/json?origin=1.5,2.25&destination=3.0,4.75&sensor=false", with coordinates
     * printed by Double.toString.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/"
                + output + "?" + parameters;
        return url;
    }

    /**
     * Downloads one Directions response off the UI thread, then chains the parse into a ParserTask
     * from the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * A failure is only logged, and "" is returned, so ParserTask still runs and still
         * triggers a vehicle-position fetch.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String data = "";
            try {
                data = downloadUrl(arg0[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Reads the whole HTTP response body into one string. readLine drops line breaks, which does
     * not matter for JSON. Errors during connect or read are logged and leave data as "".
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Parses Directions JSON with DirectionsJSONParser in the background into a list of routes.
     * Each route is a list of string maps, and the drawing happens on the UI thread.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        /**
         * Any parse failure, such as the "" from a failed download, is printed and yields null,
         * which onPostExecute treats as nothing to draw.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Runs once per stop pair: it shows the refresh button, fetches the vehicle position, then
         * draws the red path for this pair.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            btn_refresh.setVisibility(View.VISIBLE);
            // The position fetch comes before the result checks, so it happens even when parsing
            // failed or returned no routes.
            GetCurrentLocationsByRouteId(VehicleId, m_strRouteId);
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            if (result != null) {
                if (result.size() < 1) {
                    return;
                }
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        // In each path, the entries at index 0 and 1 carry distance and duration
                        // keys rather than coordinates, so only entries from index 2 onward become
                        // LatLng points.
                        if (j == 0) {
                            String distance = point.get("distance");
                        } else if (j == 1) {
                            String duration = point.get("duration");
                        } else {
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        }
                    }
                    // Each route gets fresh options, 3 px wide and red, but only the options from
                    // the last pass of the loop are added to the map below.
                    lineOptions.addAll(points);
                    lineOptions.width(3);
                    lineOptions.color(Color.RED);
                }
                mMap.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Fetches the vehicle's current position with the key/value string given at construction and
     * replaces the bus marker with it.
     */
    class getlocationTask extends AsyncTask<String, Object, String> {

        String strkeyValuePairs;

        public getlocationTask(String keyValuePairs) {
            strkeyValuePairs = keyValuePairs;
        }

        /**
         * The URL comes from GetCurrentLocationsByRouteId; KYCWSClient sends it together with the
         * key/value string on this background thread.
         */
        @Override
        protected String doInBackground(String... url) {
            KYCWSClient m_client = new KYCWSClient("");
            String response = m_client.GetResponse1(url[0], strkeyValuePairs);
            return response;
        }

        /**
         * The response handling mirrors onTaskComplete: normalise, validate, then read the first
         * Table row. An empty body is ignored silently.
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            String m_JSONStr = "";
            m_JSONStr = m_appSettings.convertStandardJSONString(file_url);
            JSONArray m_JsonArray;
            JSONObject m_JsonObj;
            if (m_JSONStr == null || m_JSONStr.equalsIgnoreCase("")) {
            } else {
                if (m_appSettings.isJSONValid(m_JSONStr)) {
                    try {
                        m_JsonObj = new JSONObject(m_JSONStr);
                        m_JsonArray = m_JsonObj.getJSONArray("Table");
                        m_JsonObj = m_JsonArray.getJSONObject(0);
                        new_lat = m_JsonObj.getDouble("CurrentLatitude");
                        new_longi = m_JsonObj.getDouble("CurrentLongitude");
                        // Only a successfully parsed position starts the five-minute wait the
                        // refresh button checks against.
                        refreshtime = System.currentTimeMillis() + gaptime;
                        // Removing the previous bus marker first keeps a single vehicle marker on
                        // the map, even though every ParserTask and refresh adds a new one.
                        if (new_marker != null)
                            new_marker.remove();
                        new_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(new_lat, new_longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
                        // Zoom 16 is one step closer than the zoom 15 used for device and stop
                        // views.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(new_lat, new_longi), 16));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mMap.clear();
                    Toast.makeText(TrackingActivity.this, m_JSONStr, 10).show();
                }
            }
        }
    }

    /**
     * Back finishes the activity with a slide animation via GoBack before the superclass handles
     * the key; other keys are reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoBack();
            result = super.onKeyDown(keyCode, event);
            return result;
        } else
            result = false;
        return false;
    }

    /**
     * Returns RESULT_CANCELED to any caller expecting a result, and slides out to the right to
     * match the home button.
     */
    public void GoBack() {
        this.setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
