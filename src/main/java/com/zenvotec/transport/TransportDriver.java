/*
 * Runs a bus driver's transport screen. On start it either asks the user to restart, when a stored
 * route selection is still marked in the "locatons" preferences, or clears that selection, starts
 * TrackingService and requests the route list (task 41). onTaskComplete receives every server
 * reply and branches on the task id. Routes fill a picker dialog. Picking one requests its stops
 * (task 42), which are saved to preferences, drawn as red markers joined by Google Directions
 * paths, and offered in a drop-down. Choosing a stop in the drop-down or tapping its marker
 * requests its students (task 43) for a dialog. While the screen is resumed, a broadcast receiver
 * extends a green trail and moves a bus marker; the exit dialog, onDestroy and
 * onDetachedFromWindow each reset the stored selection and stop the service.
 */
package com.zenvotec.transport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenvotec.unicampus.accordo.CircleImageView;
import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.Locations;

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
 * Implements ResponseListner so each TransportTask started here reports back through
 * onTaskComplete; marker taps reach onMarkerClick once LoadDirectionMap registers this activity as
 * the listener.
 */
public class TransportDriver extends Activity implements ResponseListner, GoogleMap.OnMarkerClickListener {

	/**
	 * Ordered positions used to request road directions between neighbours: the bus's first fix
	 * may sit at index 0, followed by each stop in reply order.
	 */
	ArrayList<LatLng> markerPoints;
	private GoogleMap mMap;
	Marker mMarker;
	private DrawerGarment mDrawerGarment;
	/**
	 * mlstRoutes holds one key/value map per route row from task 41, and mlstLocations one per
	 * stop row from task 42. Both are only appended to, so a repeated reply adds its rows after
	 * the earlier ones.
	 */
	ArrayList<HashMap<String, String>> mlstRoutes, mlstLocations;
	List<String> m_lstStudents;
	Dialog mRoutesDialog, mStudentsDialog;
	Typeface m_TypeFace;
	AutoCompleteTextView mTextView;
	Marker markerName;

	/**
	 * Typed copy of each stop row, filled in step with mlstLocations.
	 */
	List<Locations> m_lstLocations;
	Context ctx;
	AppSettings m_appSettings;
	AlertClass m_alert;
	String m_strStudentTitle = "";
	/**
	 * Latest position from the tracking broadcast; it stays 0,0 until the first broadcast, and
	 * showTrail treats latitude 0 as having no fix yet.
	 */
	double latti = 0.0000000, longi = 0.0000000;
	/**
	 * Static flag, true between onResume and onPause, so onMapReady draws the trail only if the
	 * screen is resumed when the map arrives.
	 */
	public static boolean islive;
	String m_strPartnerID = "", m_strAcademicYearID = "",m_strRouteId="";
	List<locationsDto> loc_list;
	NotificationManager notificationManager;
	LatLng point;
	/**
	 * Every position received, in arrival order; these become the points of the green trail.
	 */
	ArrayList<LatLng> pathpoints = new ArrayList<LatLng>();
	Polyline polyline;
    /**
     * True until the first bus position has been put at the front of markerPoints, so that
     * insertion happens only once.
     */
    boolean isfirst=true;
	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.map);
		ctx = this;
		m_appSettings = new AppSettings(TransportDriver.this);
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only prompts; the route request below still goes out whether or not the user turns GPS
		// on.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}
		SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
		// This flag is set true when a route's stops load and is cleared on every exit path, so
		// finding it true here means the last session did not reset. In that case the user is told
		// to restart instead of getting the route list.
		boolean is_bus_Selected = pref.getBoolean("is_bus_Selected", false);
		startService(new Intent(TransportDriver.this, TrackingService.class));
		MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		mlstRoutes = new ArrayList<HashMap<String, String>>();
		mlstLocations = new ArrayList<HashMap<String, String>>();
		m_lstLocations = new ArrayList<Locations>();
		markerPoints = new ArrayList<LatLng>();
		// The map arrives asynchronously and mMap stays null until then. The tracking receiver
		// only draws once polyline exists, which needs showTrail to have run with a map.
		mapFrag.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
				mMap.setMyLocationEnabled(true);
				if (islive)
					showTrail();
			}
		});
		// Read once here and sent with every later request from this screen.
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_alert = new AlertClass(TransportDriver.this);
		mTextView = (AutoCompleteTextView) findViewById(R.id.spinner);
		sidemenus();
		
		// Resets the four selection keys before fetching routes, so nothing from an earlier
		// session is kept.
		if (!is_bus_Selected) {
			 SharedPreferences pref1 = getSharedPreferences("locatons", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor1 = pref1.edit();
	            editor1.putString("locations", "");
	            editor1.putString("m_strRouteId", "");
	            editor1.putBoolean("isservicecalled", false);
	            editor1.putBoolean("is_bus_Selected", false);
	            editor1.commit();
			GetRoutes();
		} else {
			ExitAlert("Close and Reopen the Application", 0);
		}

	}

	public void GetRoutes() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		// Only elements 1 and 2 are used: the service URL, and the parameters in HashMap.toString
		// form, e.g. "{PartnerID=..., AcademicYearID=...}" with no fixed key order.
		String[] result = { "41",
				m_appSettings.getAppSetting("SettingURL") + "GetRoutesList/?",
				params.toString() };
		// Id 41 makes onTaskComplete read the reply as the route list and open the route dialog.
		TransportTask task = new TransportTask(ctx,
				41, result[2]);
		task.showProgress(true);
		task.execute(result[1]);

	}

	public void GetLocations() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RouteId", m_strRouteId);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		 // The chosen route id is written before the request goes out, so it is in preferences
		 // whether or not a reply arrives.
		 SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = pref.edit();
	     editor.putString("m_strRouteId", m_strRouteId);
		 editor.commit();
		String[] result = { "42",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetLocationsByRouteId/?", params.toString() };
		TransportTask task = new TransportTask(ctx,
				42, result[2]);
		task.showProgress(true);
		task.execute(result[1]);

	}

	/**
	 * id is a LocationId, taken either from the drop-down's id list or from the part of a marker
	 * title before the colon.
	 */
	public void GetStudents(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RouteId", m_strRouteId);
		params.put("LocationId", id);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		String[] result = { "43",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStudentsDetails/?", params.toString() };
		TransportTask task = new TransportTask(ctx,
				43, result[2]);
		task.showProgress(true);
		task.execute(result[1]);

	}

	@Override
	protected void onResume() {
		super.onResume();
		islive = true;
		// Paired with unregisterReceiver in onPause; broadcasts with action "loc_points" carry
		// "latti" and "longi" extras.
		registerReceiver(tracking, new IntentFilter("loc_points"));
		// If the map is not ready yet, onMapReady calls showTrail instead, guarded by islive.
		if (mMap != null)
			showTrail();
	}

	/** The bus's trail and the camera on it; needs the map, which comes after the first onResume. */
	void showTrail() {
		// The first call creates the polyline with one point at the current latti/longi, which may
		// still be 0,0. Later calls replace its points with the whole pathpoints list.
		if (polyline == null) {
			polyline = mMap.addPolyline(new PolylineOptions().color(Color.GREEN)
					.width(5).add(new LatLng(latti, longi)));			
		} else {
			polyline.setPoints(pathpoints);
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(latti, longi), 15.0f));
		point = new LatLng(latti, longi);
		// Only a nonzero latitude counts as a fix. The first one goes to index 0 of markerPoints,
		// so the first directions leg starts at the bus, and clearing isfirst stops the receiver
		// from adding it again.
		if(isfirst && latti != 0){
		if(markerPoints!=null) {
			markerPoints.add(0,point);
			isfirst=false;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		islive = false;
		// Positions broadcast while paused are not received, so they never reach pathpoints.
		unregisterReceiver(tracking);
	}

	@Override
	public void onTaskComplete(String res, int taskID) throws JSONException,
			Exception {
		// The normalized reply is used for all checks and parsing, while the audit log below
		// records the raw one.
		String newres = m_appSettings.convertStandardJSONString(res);
		System.out.println("Service calling   " + taskID + "  " + newres);

	
		// A valid stop reply is saved before parsing. is_bus_Selected being true makes the next
		// onCreate show the restart prompt until an exit path clears it.
		if (taskID == 42
				&& m_appSettings.isJSONValid(newres)) {
            SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
		    editor.putString("locations", newres);
		    editor.putString("m_strRouteId", m_strRouteId);
		    editor.putBoolean("isservicecalled", true);
		    editor.putBoolean("is_bus_Selected",true);
		    editor.commit();
		}
		
		
		
		 AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),":TransportDriver", ":Getting data from server : ", ": Location Updated : " + res);
		if (!newres.equalsIgnoreCase("null") || !newres.equalsIgnoreCase("")) {
			if (m_appSettings.isJSONValid(newres)) {
				// Each of the three replies must be an object with a "Table" array. getJSONArray
				// throws JSONException otherwise, and that escapes this method, which declares it.
				JSONArray resultarray = new JSONObject(newres)
						.getJSONArray("Table");
				if (taskID == 41) {
					// Every field of a route row is copied as a string, so ListAdapter can read
					// RName, VehicleType, VehicleName, VehicleId and RouteId by key.
					for (int i = 0; i < resultarray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonobject = resultarray.getJSONObject(i);
						Iterator<?> keys = jsonobject.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							String value = jsonobject.getString(key);
							map.put(key, value);
						}
						mlstRoutes.add(map);
					}
					// An empty route list opens no dialog, so the screen then offers no way to
					// pick a route.
					if (mlstRoutes.size() > 0) {
						showRidesDialog();
					}
				}
				if (taskID == 42) {
					  loc_list=new ArrayList<locationsDto>();
                       if(loc_list!=null){
                    	   loc_list.clear();
                       }
					// The static flag on TrackingService is false while loc_list is rebuilt and is
					// set true again only after the loop completes.
					TrackingService.isservicecalled=false;
					for (int j = 0; j < resultarray.length(); j++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonobject = resultarray.getJSONObject(j);
						Iterator<?> keys = jsonobject.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							String value = jsonobject.getString(key);
							map.put(key, value);
						}
						locationsDto ld=new locationsDto();
						// getDouble throws if a coordinate is missing or not numeric, ending the
						// loop; rows already added stay in every list.
						ld.setLattitude(jsonobject.getDouble("LocationLatitude"));
						ld.setLongitude(jsonobject.getDouble("LocationLongitude"));
						ld.setLocationId(jsonobject.getString("LocationId"));
						ld.setRouteId(m_strRouteId);
						loc_list.add(ld);
						// parseInt throws NumberFormatException on a non-integer order. The stop
						// with order 1 has its RouteId and LocationId saved in app settings, and
						// spinnerValues later reads that LocationId to send the notification
						// request.
						int order=Integer.parseInt(jsonobject.getString("locationOrder"));
						if(order==1){
							m_appSettings.setAppSetting("RouteId", jsonobject.getString("RouteId"));
							m_appSettings.setAppSetting("LocationId", jsonobject.getString("LocationId"));
						}
						
						Locations objLocation = new Locations();
						objLocation.setRouteId(jsonobject.getString("RouteId"));
						objLocation.setLatitude(jsonobject.getString("LocationLatitude"));
						objLocation.setLongitude(jsonobject.getString("LocationLongitude"));
						objLocation.setLocationId(jsonobject.getString("LocationId"));
						objLocation.setLocationOrder(jsonobject.getString("locationOrder"));
						objLocation.setDropTime(jsonobject.getString("DropTime"));
						objLocation.setPickupTime(jsonobject.getString("PickupTime"));
						objLocation.setEndPoint(jsonobject.getString("EndPoint"));
						objLocation.setEndPointLatitude(jsonobject.getString("EndPointLatitude"));
						objLocation.setEndPointLongitude(jsonobject.getString("EndPointLongitude"));
						objLocation.setRouteName(jsonobject.getString("RouteName"));
						objLocation.setStartPoint(jsonobject.getString("StartPoint"));
						objLocation.setStartPointLatitude(jsonobject.getString("StartPointLatitude"));
						objLocation.setStartPointLongitude(jsonobject.getString("StartPointLongitude"));
						m_lstLocations.add(objLocation);
						mlstLocations.add(map);
					}
					TrackingService.isservicecalled=true;
					// Markers, directions and the drop-down are built only when at least one stop
					// row has accumulated.
					if (mlstLocations.size() > 0) {
						LoadDirectionMap();
						spinnerValues();
					}
				} else if (taskID == 43) {
					// A fresh list per reply, so the dialog shows only this stop's students; only
					// the "Name" field is read.
					m_lstStudents = new ArrayList<String>();
					for (int j = 0; j < resultarray.length(); j++) {
						JSONObject jsonobject = resultarray.getJSONObject(j);
						m_lstStudents.add(jsonobject.getString("Name"));
					}
					if (m_lstStudents.size() > 0) {
						showStudentsDialog(m_strStudentTitle);
					}
				}
				
				
				// Task 0 is the SendNotificationByLocation request from spinnerValues; its reply
				// is only logged.
				if (taskID == 0) {
					System.out.println("Service calling");
				}
			} else {
				// Invalid JSON from tasks 41–43 is shown to the user as a toast, while a task 0
				// reply stays silent.
				if (taskID != 0)
					Toast.makeText(ctx, "" + newres, 10).show();
			}
		}
	}

	/**
	 * Lists m_lstStudents, reusing the route row layout but showing only the name and hiding the
	 * bus texts and the radio button.
	 */
	public class StudentListAdapter extends BaseAdapter {
		int selectedIndex = -1;

		@Override
		public int getCount() {
			// The count is read from m_lstStudents each time the list draws, so it must be set
			// before the dialog's list is shown.
			return m_lstStudents.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public void setSelectedIndex(int position) {
			selectedIndex = position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.ride_row, null, true);
			TextView name = (TextView) row.findViewById(R.id.textView1);
			TextView busType = (TextView) row.findViewById(R.id.textView2);
			TextView busDetails = (TextView) row.findViewById(R.id.textView3);
			RadioButton select = (RadioButton) row.findViewById(R.id.radioButton1);
			name.setText(m_lstStudents.get(position));
			name.setTypeface(m_TypeFace);
			busType.setVisibility(View.GONE);
			busDetails.setVisibility(View.GONE);
			select.setVisibility(View.GONE);
			return row;
		}

	}

	/**
	 * Lists mlstRoutes with one radio button per row; selectedIndex holds the checked row, and -1
	 * means none.
	 */
	public class ListAdapter extends BaseAdapter {
		int selectedIndex = -1;

		@Override
		public int getCount() {

			return mlstRoutes.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		public void setSelectedIndex(int position) {
			selectedIndex = position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.ride_row, null, true);
			TextView name = (TextView) row.findViewById(R.id.textView1);
			TextView busType = (TextView) row.findViewById(R.id.textView2);
			TextView busDetails = (TextView) row.findViewById(R.id.textView3);
			RadioButton select = (RadioButton) row.findViewById(R.id.radioButton1);
			HashMap<String, String> m_map = mlstRoutes.get(position);
			name.setText(m_map.get("RName"));
			name.setTypeface(m_TypeFace);
			busType.setText("Bus Type : ");
			busType.setTypeface(m_TypeFace);
			busDetails.setText(m_map.get("VehicleType") + "-"
					+ m_map.get("VehicleName"));
			busDetails.setTypeface(m_TypeFace);
			// Each call inflates a fresh row and sets the check state before any listener is
			// attached, so redrawing does not fire onCheckedChanged.
			if (selectedIndex == position) {
				select.setChecked(true);
			} else {
				select.setChecked(false);
			}
			// A row tap stores the route id in m_strRouteId, which the start button checks, and
			// saves both VehicleId and the route id to preferences.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View buttonView) {
					setSelectedIndex(position);
					notifyDataSetChanged();
					m_strRouteId = mlstRoutes.get(position).get("RouteId");
                     SharedPreferences pref = getSharedPreferences("locatons",Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = pref.edit();
				     editor.putString("VehicleId", mlstRoutes.get(position).get("VehicleId"));
				     editor.putString("m_strRouteId", mlstRoutes.get(position).get("RouteId"));
				     editor.commit();
				}
			});
			// Checking the radio does the same, except that only VehicleId is written to
			// preferences.
			select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					setSelectedIndex(position);
					notifyDataSetChanged();
					m_strRouteId = mlstRoutes.get(position).get("RouteId");
                    SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = pref.edit();
				    editor.putString("VehicleId", mlstRoutes.get(position).get("VehicleId"));
				    editor.commit();
				}
			});
			return row;
		}

	}

	/**
	 * The dialog cannot be cancelled by back or by touching outside; the only way out is start
	 * with a route chosen, because m_strRouteId starts empty.
	 */
	public void showRidesDialog() {
		mRoutesDialog = new Dialog(TransportDriver.this,
				R.style.LightThemeSelector);
		mRoutesDialog.setCancelable(false);
		mRoutesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpView = inflater.inflate(R.layout.start_ride, null,
				false);
		mRoutesDialog.setCanceledOnTouchOutside(false);
		mRoutesDialog.setContentView(popUpView);
		mRoutesDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));
		ListView lv = (ListView) mRoutesDialog.findViewById(R.id.listView1);
		ListAdapter adapt = new ListAdapter();
		lv.setAdapter(adapt);
		TextView title = (TextView) mRoutesDialog.findViewById(R.id.textView1);
		title.setTypeface(m_TypeFace);
		Button start = (Button) mRoutesDialog.findViewById(R.id.button1);
		start.setTypeface(m_TypeFace);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_strRouteId == null
						|| m_strRouteId.equalsIgnoreCase("")) {
					m_alert.ShowToast("Please Select Route");
				} else {
					mRoutesDialog.dismiss();					
					// Dismissed first, then the stops for m_strRouteId are requested as task 42.
					GetLocations();
				}
			}
		});
		mRoutesDialog.show();
	}

	/**
	 * Reuses the route dialog layout, hiding its image and relabelling its button Done, which only
	 * dismisses.
	 */
	public void showStudentsDialog(String title) {
		mStudentsDialog = new Dialog(TransportDriver.this,
				R.style.LightThemeSelector);
		mStudentsDialog.setCancelable(false);
		mStudentsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpView = inflater.inflate(R.layout.start_ride, null,
				false);
		mStudentsDialog.setCanceledOnTouchOutside(false);
		mStudentsDialog.setContentView(popUpView);
		mStudentsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));
		ListView lv = (ListView) mStudentsDialog.findViewById(R.id.listView1);
		StudentListAdapter adapt = new StudentListAdapter();
		lv.setAdapter(adapt);
		CircleImageView img = (CircleImageView) mStudentsDialog
				.findViewById(R.id.imageView1);
		img.setVisibility(View.GONE);
		
		TextView header = (TextView) mStudentsDialog.findViewById(R.id.textView1);
		header.setTypeface(m_TypeFace);
		header.setText(title);
		
		Button done = (Button) mStudentsDialog.findViewById(R.id.button1);
		done.setTypeface(m_TypeFace);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStudentsDialog.dismiss();
			}
		});
		mStudentsDialog.show();
	}

	private void LoadDirectionMap() {

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(point).zoom(13).bearing(0).build();
		// Each stop row becomes a LatLng appended to markerPoints, after any bus fix at index 0,
		// and a red marker titled "LocationId:Locations", the form onMarkerClick splits.
		// parseDouble throws if a coordinate is missing or not a number.
		for (int i = 0; i < mlstLocations.size(); i++) {
			HashMap<String, String> m_map = mlstLocations.get(i);
			point = new LatLng(Double.parseDouble(m_map
					.get("LocationLatitude")), Double.parseDouble(m_map
					.get("LocationLongitude")));
			markerPoints.add(point);
			MarkerOptions options = new MarkerOptions();
			options.position(point);
			options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			mMarker = mMap.addMarker(options);
			mMarker.setTitle(m_map.get("LocationId")+":"+m_map.get("Locations"));
		}		
		mMap.setOnMarkerClickListener(this);
		// One directions request per neighbouring pair. With a bus fix and 3 stops, markerPoints
		// holds 4 entries and 3 requests go out: bus→stop1, stop1→stop2, stop2→stop3. Each runs on
		// its own, so legs may be drawn in any order.
		for (int i = 0; i < markerPoints.size() - 1; i++) {
			if (i + 1 <= markerPoints.size() - 1) {
				LatLng src = markerPoints.get(i);
				LatLng dest = markerPoints.get(i + 1);
				String url = getDirectionsUrl(src, dest);
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.execute(url);
			}
		}

	}

	/**
	 * Coordinates are appended in Java's default double form, e.g. src (12.5, 77.25) gives
	 * "origin=12.5,77.25".
	 */
	private String getDirectionsUrl(LatLng src, LatLng dest) {
		// Origin of route
		String str_origin = "origin=" + src.latitude + "," + src.longitude;
		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
		// Sensor parameter
		String sensor = "sensor=false";
		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		// Output format
		String output = "json";
		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		return url;
	}

	/* DownloadTask to download json data */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			// Downloading data in non-ui thread
			String data = "";
			try {
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and hands the text to a second task, so parsing also happens
			// off the UI thread.
			super.onPostExecute(result);

			// Invokes ParserTask to parse the json data
			ParserTask parserTask = new ParserTask();
			parserTask.execute(result);

		}
	}

	/* A class to parse the JSON response to get the points to draw the line */
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			ArrayList<LatLng> points = null;
			PolylineOptions lineOptions = null;
			MarkerOptions markerOptions = new MarkerOptions();
			if (result == null || result.size() < 1) {
				return;
			}
			// In each path, entries 0 and 1 are looked up as "distance" and "duration" and
			// skipped; only entries from index 2 on supply "lat"/"lng" strings. A path of 5 maps
			// therefore gives 3 points.
			for (int i = 0; i < result.size(); i++) {
				points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();
				List<HashMap<String, String>> path = result.get(i);
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);
					if (j == 0) {
						String distance = (String) point.get("distance");
						continue;
					} else if (j == 1) {
						String duration = (String) point.get("duration");
						continue;
					}
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));				
                    points.add(new LatLng(lat, lng));
				}
				lineOptions.addAll(points);
				lineOptions.width(3);
				lineOptions.color(Color.RED);
			}
			// One polyline is added after the loop, built from the options of the last path in
			// result.
			mMap.addPolyline(lineOptions);
		}
	}

	/**
	 * Reads the whole response line by line and joins the lines without separators. Any exception
	 * in the try is logged and "" is returned.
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
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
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
			// Closes the stream and disconnects whether or not reading succeeded.
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}

	
	
	
	/**
	 * Posts an auto-cancelling notification whose tap reopens this activity.
	 */
	private void Notify(String notificationTitle, String notificationMessage) {
	    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    PendingIntent pendingIntent = PendingIntent.getActivity(
	            TransportDriver.this, 0, new Intent(TransportDriver.this,
	            TransportDriver.class), 0);
	    Notification notification = notification_details(TransportDriver.this,
	            notificationTitle, R.drawable.app_icon, System.currentTimeMillis(),
	            pendingIntent, notificationTitle, notificationMessage,
	            Notification.FLAG_AUTO_CANCEL,
	            9999);
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notificationManager.notify(9999, notification);
	}

	/**
	 * Builds through NotificationCompat so older Android versions are handled. The last argument
	 * goes to setDefaults, and flag is OR'ed into the built notification's flags.
	 */
	public static Notification notification_details(Context act,
	        String ticker, int icon, long when, PendingIntent intent,
	        String title, String desc, int flag, int defaults) {
	    Notification notif = new NotificationCompat.Builder(act)
	            .setContentIntent(intent).setSmallIcon(icon).setTicker(ticker)
	            .setWhen(when).setContentTitle(title).setContentText(desc)
	            .setDefaults(defaults).build();
	    notif.flags |= flag;
	    return notif;
	}
	

	
	// tracking the current location

    BroadcastReceiver tracking=new BroadcastReceiver() {
		// Each broadcast replaces latti/longi, falling back to 0 when an extra is absent, and
		// records the point in pathpoints even before the map is ready. Unlike showTrail, the
		// first-fix insertion here does not check for latitude 0.
		@Override
		public void onReceive(Context context, Intent intent) {
			latti=intent.getDoubleExtra("latti", 0.000000000);
			longi=intent.getDoubleExtra("longi",0.0000000);
			final LatLng current = new LatLng(latti,longi);
			// The previous bus marker is removed so only one is ever on the map.
			if (markerName != null) {
				markerName.remove();
			}
			if(isfirst){
				if(markerPoints!=null) {
					markerPoints.add(0,current);
					isfirst=false;
				}
			}
			pathpoints.add(current);
			// Until showTrail has created the polyline, points only accumulate; the next broadcast
			// after that draws all of them.
			if (polyline == null)
				return;
			polyline.setPoints(pathpoints);
			markerName = mMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus))
							.position(current).flat(true).rotation(0));			
			// Zooms closer (18) than showTrail's 15 and follows every new fix.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 18.0f));
		}
	 };
    	
	@Override
	protected void onDestroy() {
		// Clears the same four keys as onCreate and the exit dialog, so the next launch loads
		// routes instead of showing the restart prompt.
		super.onDestroy();
		 SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = pref.edit();
	     editor.putString("locations", "");
	     editor.putString("m_strRouteId", "");
		 editor.putBoolean("isservicecalled", false);
		 editor.putBoolean("is_bus_Selected", false);
		 editor.commit();
		 stopService(new Intent(TransportDriver.this, TrackingService.class));
		
		
	}
	
	 @Override
	    public void onDetachedFromWindow() {
	     // Repeats the reset and the service stop, so the selection is cleared on whichever of the
	     // two runs.
	     super.onDetachedFromWindow();
	    Log.e("onDetachedFromWindow", "activity dying");
	    SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("locations", "");
        editor.putString("m_strRouteId", "");
        editor.putBoolean("isservicecalled", false);
        editor.putBoolean("is_bus_Selected", false);
        editor.commit();
        stopService(new Intent(TransportDriver.this, TrackingService.class));
	    }

	/**
	 * list gets each stop's display name, the text before the first comma in "Locations" (e.g.
	 * "Main Gate, North Road" becomes "Main Gate"). list1 gets the LocationId at the same index. A
	 * missing "Locations" value throws NullPointerException.
	 */
	public void spinnerValues() {
		List<String> list = new ArrayList<String>();
		final List<String> list1 = new ArrayList<String>();
		for (HashMap<String, String> map : mlstLocations) {			
			String name = map.get("Locations");
			list.add(name.split(",")[0]);
			list1.add(map.get("LocationId"));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list);
		// A threshold of 100 and TYPE_NULL keep typing from filtering or opening the list; the
		// touch listener below is what shows the drop-down.
		mTextView.setThreshold(100);
		mTextView.setSingleLine();
		mTextView.setAdapter(dataAdapter);
		mTextView.setTypeface(m_TypeFace);
		mTextView.setTextColor(com.paytm.pgsdk.R.color.black);
		mTextView.clearFocus();
		mTextView.setInputType(EditorInfo.TYPE_NULL);
		dataAdapter.getFilter();
		mTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When touched, display the drop down without having to type
				mTextView.showDropDown();
				// Returning false lets the view go on handling the touch as usual.
				return false;
			}
		});
		mTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes list1 because both lists were filled in the same loop.
				GetStudents(list1.get(pos));
			}
		});
		// When a first-stop LocationId has been saved by task 42, it is sent to
		// SendNotificationByLocation as task 0, with no progress shown.
		String location_order = m_appSettings.getAppSetting("LocationId");
		if (location_order != null && location_order.length() > 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RouteId", m_strRouteId);
			params.put("LocationId", m_appSettings.getAppSetting("LocationId"));
			params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
			params.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
			String serviceURL = m_appSettings.getAppSetting("SettingURL") + "SendNotificationByLocation/?";
			System.out.println("Service calling  spinner ");
			TransportTask task = new TransportTask(this, 0, params.toString());
			task.execute(serviceURL);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		String text = marker.getTitle();
		if(text!=null && text.contains(":")) {
			String[] value = text.split(":");
			if(value!=null && value.length==2) {
				m_strStudentTitle = value[1];
				mTextView.setText(m_strStudentTitle);
				GetStudents(value[0]);
			}
		}
		return false;
	}
	
	/**
	 * Fills the drawer with two entries, account and logout, from parallel label and icon lists,
	 * then wires the header: the menu icon opens the drawer and home closes it.
	 */
	private void sidemenus() {

		List<String> masterpage = new ArrayList<String>();
		List<Integer> masterdraw = new ArrayList<Integer>();
		masterpage.add(getString(R.string.txt_dash_ma));
		masterdraw.add(R.drawable.my_account_ic);
		masterpage.add(getString(R.string.txt_dash_lg));
		masterdraw.add(R.drawable.logout_ic);
		mDrawerGarment = new DrawerGarment(TransportDriver.this,R.layout.menuslide);
		ListView lv = (ListView) findViewById(R.id.list1);
		lv.setAdapter(new ImageAndTextAdapter(TransportDriver.this,R.layout.custom_listview, masterpage, masterdraw));
		lv.setOnItemClickListener(new ClickItemListener(TransportDriver.this,true, mDrawerGarment, 0, getString(R.string.dashboard)));
		ViewGroup header = (ViewGroup) findViewById(R.id.tabBar);
		ViewGroup menuheader = (ViewGroup) header.findViewById(com.paytm.pgsdk.R.id.header);
		ImageView menu = (ImageView) menuheader.findViewById(R.id.menu);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		TextView back = (TextView) findViewById(R.id.options);
		TextView title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		title.setText("Transport");
		// Re-creates the same font that onCreate loaded, replacing the field.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		back.setTypeface(m_TypeFace);
		title.setTypeface(m_TypeFace);
		ImageView home = (ImageView) findViewById(com.paytm.pgsdk.R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.closeDrawer();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isdone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return false;
			}
			ExitAlert(getString(R.string.common_alert_exit), 1);
			isdone = true;
		}
		return isdone;
	}

	/**
	 * Confirming clears the four selection keys, stops TrackingService and calls finishAffinity,
	 * which finishes this activity and the ones below it in the task. Cancel only dismisses; after
	 * the restart prompt from onCreate, that leaves the screen without a route dialog.
	 */
	public void ExitAlert(String msg, final int la) {
		final Dialog mDialog = new Dialog(TransportDriver.this,R.style.LightThemeSelector);
		mDialog.setCancelable(false);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpView = inflater.inflate(R.layout.logout_alert, null,false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(popUpView);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
		TextView txt_message = (TextView) mDialog.findViewById(R.id.textView1);
		txt_message.setText(msg);
		txt_message.setTypeface(m_TypeFace);
		TextView txt_Logout = (TextView) mDialog.findViewById(R.id.textView3);
		txt_Logout.setTypeface(m_TypeFace);
		txt_Logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				 SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);SharedPreferences.Editor editor = pref.edit();
			     editor.putString("locations", "");
			     editor.putString("m_strRouteId", "");
			     editor.putBoolean("isservicecalled", false);
			     editor.putBoolean("is_bus_Selected", false);
				 editor.commit();
				 stopService(new Intent(TransportDriver.this, TrackingService.class));
				 finishAffinity();
				 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		TextView txt_Cancel = (TextView) mDialog.findViewById(R.id.textView2);
		txt_Cancel.setTypeface(m_TypeFace);
		txt_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	/**
	 * Not cancellable by back. Yes opens the system location settings and No only closes the
	 * dialog; onCreate carries on either way.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
