/*
 * Shows a driver's bus route on a Google Map and lets the driver look up the students at each
 * stop. Once the map is ready, the code asks the server for the list of routes and shows them in a
 * dialog. When the driver picks a route, it fetches that route's stops, puts them in the search
 * box and places them on the map as markers. It then asks the public Directions service for each
 * pair of neighbouring stops and draws the result on the map. Tapping a stop marker fetches that
 * stop's students and lists them in a dialog. All three server requests go through one
 * AsyncTaskManager, and every reply comes back to onTaskComplete, which uses the request's case
 * code to decide how to handle it.
 */
package com.zenvotec.unicampus.accordo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DirectionsJSONParser;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.ServiceHandler;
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
import org.json.JSONObject;

public class DirectionMap extends Activity implements ITaskCompleteListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
/**
 * Set only by onMapReady, so LoadDirectionMap and ParserTask need the map callback to have run
 * first.
 */
GoogleMap googleMap;
DrawerGarment mDrawerGarment;
AlertClass m_alert;
AutoCompleteTextView mTextView;
Typeface m_TypeFace;
/**
 * Replaced on every InitiateMap call; LoadDirectionMap reads its latitude and longitude for the
 * bus marker.
 */
GPSTracker gps;
/**
 * Coordinates of the stops in server order; LoadDirectionMap pairs neighbouring entries to request
 * the directions between them.
 */
ArrayList<LatLng> markerPoints;
/**
 * Holds whichever marker was added last: first the bus marker, then each stop marker as it is
 * added.
 */
Marker mMarker;
Dialog mRoutesDialog,mSettingDialog,mStudentsDialog;
List<String> m_lstStudents;

/**
 * Stop name taken from the tapped marker's title and used as the heading of the students dialog
 * once that stop's students arrive.
 */
String m_strStudentTitle="";

/**
 * Typed copy of each stop that is sent to the service handler; mlstLocations holds the same rows
 * as raw string maps for the map and the search box.
 */
List<Locations> m_lstLocations;
/**
 * Each map copies every key and value of one row of the server's "Table" array as strings.
 */
ArrayList<HashMap<String, String>> mlstRoutes,mlstLocations;
NetWorkStatus network;
AsyncTaskManager mAsyncTaskManager = null;
KYCTask m_task;
AppSettings m_appSettings;

/**
 * Empty until a route row is picked in ListAdapter; the route dialog's button will not go on while
 * it is empty.
 */
String m_strRouteId="";

String m_strPartnerID = "";
String m_strAcademicYearID = "";

@Override
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.map);
	
	m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
	
	m_alert = new AlertClass(this);
	m_appSettings = new AppSettings(this);
	
	m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
	m_strAcademicYearID =m_appSettings.getAppSetting("AcademicYearID");
	
	TextView m_txtTitle = (TextView) findViewById(R.id.title);
	m_txtTitle.setText(getString(R.string.title_driver_map));
	m_txtTitle.setTypeface(m_TypeFace);
	
	mAsyncTaskManager = new AsyncTaskManager(this, this);
	// Reattaches a task kept across a configuration change by onRetainNonConfigurationInstance, so
	// a request still running is not lost.
	mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	
	network = new NetWorkStatus(DirectionMap.this);
	mlstRoutes = new ArrayList<HashMap<String,String>>();
	mlstLocations = new ArrayList<HashMap<String,String>>();
	m_lstLocations = new ArrayList<Locations>();
	mTextView = (AutoCompleteTextView) findViewById(R.id.spinner);
	
	m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
	
	// Starts the chain: a ready map calls onMapReady, which then asks the server for routes.
	InitiateMap();
	
	// Slide-out menu with two entries, each with its own icon; the item listener is given the
	// drawer so it can close it.
	mDrawerGarment = new DrawerGarment(this,R.layout.menuslide);
	ListView list1 = (ListView)findViewById(R.id.list1) ;
	List<String> lst = new ArrayList<String>();
	List<Integer> icon = new ArrayList<Integer>();
	lst.add(getString(R.string.txt_slide_dr));
	lst.add(getString(R.string.txt_dash_lg));
	icon.add(R.drawable.bus);icon.add(R.drawable.logout_ic);
	list1.setAdapter(new ImageAndTextAdapter(DirectionMap .this,R.layout.custom_listview, lst,icon));
	list1.setOnItemClickListener(new ClickItemListener(DirectionMap .this,false,mDrawerGarment,0,getString(R.string.txt_slide_dr)));
	
	View mTabBar=findViewById(R.id.tabBar);
	ViewGroup nav1=(ViewGroup)mTabBar.findViewById(R.id.header);
	ImageView btnmenu=(ImageView)nav1.findViewById(R.id.menu);
	
	TextView txtoption=(TextView) findViewById(R.id.options);
	m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
	txtoption.setTypeface(m_TypeFace);
	m_txtTitle.setTypeface(m_TypeFace);
	
	ImageView btnhome=(ImageView) findViewById(R.id.home);
	// The home icon only closes the drawer if it is open; otherwise a tap does nothing.
	btnhome.setOnClickListener(new View.OnClickListener()
	  {
		@Override
		public void onClick(View v) 
		{
			if(mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();
			}
		}
	  });
	 
	btnmenu.setOnClickListener(new View.OnClickListener()
	 {
		@Override
		public void onClick(View v) {
			mDrawerGarment.openDrawer();
		}
	});

}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
	  // Back does not leave the screen; it shows the discard-trip alert, and returning true stops
	  // the default finish.
	  if (keyCode == KeyEvent.KEYCODE_BACK) 
	  {
		  m_alert.LogoutAlert(getString(R.string.title_discard_trip), 0);
		  return true;
	  }
	  return super.onKeyDown(keyCode, event);
}

@Override
protected void onResume() 
{
	super.onResume();
}

@Override
protected void onDestroy() 
{
	super.onDestroy();
	// gps is null if InitiateMap never got past the network check, so a tracker is only stopped if
	// one was created.
	if(gps!=null)
		gps.stopUsingGPS();
}

public void onMapReady(GoogleMap map) 
{
	googleMap = map;
	// Routes are requested only after the map exists, because the rest of the flow ends in
	// LoadDirectionMap, which draws on googleMap.
	GetRoutes();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	// 1001 is the request code SettingsAlert uses to open location settings, so coming back from
	// there checks GPS again and retries the map.
	if(requestCode==1001)
	{
		InitiateMap();
	}
	super.onActivityResult(requestCode, resultCode, data);
}

public void InitiateMap()
{
	// Without a network connection, no tracker is made and no map is requested.
	if(NetWorkStatus.getNetWorkStatus())
	{
		gps = new GPSTracker(DirectionMap.this);
		// If location is available, getMapAsync calls onMapReady later; if not, the driver is
		// offered the location settings screen.
		if(gps.canGetLocation())
		{
			MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
			((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(DirectionMap.this);
		}
		else
		{
			SettingsAlert("Settings","GPS is not enabled. Do you want to go to Settings menu?","Cancel","Ok");
		}
	}
	else
	{
		m_alert.ShowToast("Unable to load Map \n "+getString(R.string.netwrk_alert));
	}
}

public void GetRoutes()
{
	HashMap<String,String>para = new HashMap<String, String>();
	para.put("PartnerID",m_strPartnerID);
	para.put("AcademicYearID",m_strAcademicYearID);
	// The first element is the case code that onTaskComplete checks (41 means routes). The third
	// is the HashMap's toString form, for example {PartnerID=.., AcademicYearID=..}, and its key
	// order is not fixed.
	setupTask(new String[] { "41",m_appSettings.getAppSetting("SettingURL")+"GetRoutesList/?",para.toString()});
}

public void GetLocations()
{
	HashMap<String,String>para = new HashMap<String, String>();
	para.put("RouteId",m_strRouteId);
	para.put("PartnerID",m_strPartnerID);
	para.put("AcademicYearID",m_strAcademicYearID);
	// Case 42 means stops. It needs m_strRouteId, which the route dialog sets before calling this.
	setupTask(new String[] { "42",m_appSettings.getAppSetting("SettingURL")+"GetLocationsByRouteId/?",para.toString()});
}

/**
 * Called from onMarkerClick with the id taken from the marker title. The reply uses case 43.
 */
public void GetStudents(String strLocationId)
{
	HashMap<String,String>para = new HashMap<String, String>();
	para.put("RouteId",m_strRouteId);
	para.put("LocationId",strLocationId);
	para.put("PartnerID",m_strPartnerID);
	para.put("AcademicYearID",m_strAcademicYearID);
	setupTask(new String[] { "43",m_appSettings.getAppSetting("SettingURL")+"GetStudentsDetails/?",para.toString()});
}

@Override
public Object onRetainNonConfigurationInstance() 
{	
	// Hands the running task to the framework across a configuration change; onCreate gets it back
	// through getLastNonConfigurationInstance.
	return mAsyncTaskManager.retainTask();
}

public void setupTask(String[] param) 
{
	// Resets the manager before a new KYCTask is built from param and handed to it, so each
	// request replaces the one before it.
	mAsyncTaskManager.resetTask();
	m_task = new KYCTask(getResources(), param);
	mAsyncTaskManager.setupTask(m_task);
}

@Override
public void onTaskComplete(TaskBase<?, ?> completedTask) 
{
	if (completedTask.isCancelled()) 
	{
		m_alert.ShowToast(getString(R.string.task_cancelled));
	} else 
	{
		try 
		{
			int m_nCase = ((KYCTask) completedTask).m_nCase;
			// The raw result is first passed through convertStandardJSONString. An empty reply
			// shows a server alert, valid JSON is parsed, and any other text is shown to the
			// driver as it is.
			String strResponse = m_appSettings.convertStandardJSONString(completedTask.get().toString());
			{
				if ((strResponse == null) || (strResponse.equalsIgnoreCase(""))) 
				{
					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(strResponse)) 
				{
					JSONObject jObject = new JSONObject(strResponse);
					// Every reply is expected to be an object with a "Table" array; if it is
					// missing, the JSONException goes to the catch below and nothing is shown.
					JSONArray Array = jObject.getJSONArray("Table");
					
					if (m_nCase == 41)
					{
						// Each row becomes a string map of all its keys, so ListAdapter can read
						// RName, VehicleType, VehicleName and RouteId by name.
						for (int i = 0; i < Array.length(); i++) 
						{
							HashMap<String, String> hmListValues = new HashMap<String, String>();
							JSONObject jObj1 = Array.getJSONObject(i);
							Iterator<?> keys = jObj1.keys();
							while (keys.hasNext()) 
							{
								String key = (String) keys.next();
								String strValue = jObj1.getString(key);
								hmListValues.put(key, strValue);
							}
							mlstRoutes.add(hmListValues);
						}

						// The route chooser opens only if at least one route came back; with no
						// routes nothing further happens.
						if (mlstRoutes.size() > 0) 
						{
							showRidesDialog();
						}
				   } 
					else if (m_nCase == 42)
					{
						for (int i = 0; i < Array.length(); i++) 
						{
							HashMap<String, String> hmListValues = new HashMap<String, String>();
							JSONObject jObj1 = Array.getJSONObject(i);
							Iterator<?> keys = jObj1.keys();
							while (keys.hasNext()) 
							{
								String key = (String) keys.next();
								String strValue = jObj1.getString(key);
								hmListValues.put(key, strValue);
							}
							
							// The stop whose locationOrder is 1 has its RouteId and LocationId
							// saved to app settings. A non-numeric order throws, and the outer
							// catch then drops the rest of the reply.
							if(Integer.parseInt(jObj1.getString("locationOrder"))==1)
							{
								m_appSettings.setAppSetting("RouteId", jObj1.getString("RouteId"));
								m_appSettings.setAppSetting("LocationId", jObj1.getString("LocationId"));
							}
							
							// Each stop is also copied into a Locations object. The named keys
							// must all be present, or getString throws and the rest of the reply
							// is skipped.
							Locations mLocations = new Locations();
							mLocations.setRouteId(jObj1.getString("RouteId"));
							mLocations.setLatitude(jObj1.getString("LocationLatitude"));
							mLocations.setLongitude(jObj1.getString("LocationLongitude"));
							mLocations.setLocationId(jObj1.getString("LocationId"));
							mLocations.setLocationOrder(jObj1.getString("locationOrder"));
							mLocations.setDropTime(jObj1.getString("DropTime"));
							mLocations.setPickupTime(jObj1.getString("PickupTime"));
							mLocations.setEndPoint(jObj1.getString("EndPoint"));
							mLocations.setEndPointLatitude(jObj1.getString("EndPointLatitude"));
							mLocations.setEndPointLongitude(jObj1.getString("EndPointLongitude"));
							mLocations.setRouteName(jObj1.getString("RouteName"));
							mLocations.setStartPoint(jObj1.getString("StartPoint"));
							mLocations.setStartPointLatitude(jObj1.getString("StartPointLatitude"));
							mLocations.setStartPointLongitude(jObj1.getString("StartPointLongitude"));
							m_lstLocations.add(mLocations);
							mlstLocations.add(hmListValues);
						}

						if (mlstLocations.size() > 0) 
						{
							// Fills the search box and then draws the map, both from
							// mlstLocations, so neither runs when there are no stops.
							spinnerValues();
							LoadDirectionMap();
							
							// Sends the typed stop list to the service handler as a message with
							// what set to 3. If sending fails, the error is printed and the map
							// stays as it is.
							Messenger messenger = ServiceHandler.getHandler();
							Message msg = Message.obtain(null, 3);
							msg.obj = m_lstLocations;
							try
							{
								messenger.send(msg);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
				   } 
					else if (m_nCase == 43)
					{
						// Replaced on each reply, so the students dialog only shows the stop
						// tapped most recently.
						m_lstStudents = new ArrayList<String>();
						for (int i = 0; i < Array.length(); i++) 
						{
							JSONObject jObj = Array.getJSONObject(i);
							m_lstStudents.add(jObj.getString("Name"));
						}
						
						if (m_lstStudents.size() > 0) 
						{
							// The dialog opens only if the stop has students; with an empty list,
							// the marker tap has no visible result.
							showStudentsDialog(m_strStudentTitle);
						}
				   }
				} else 
				{
					m_alert.showAlert("Alert", strResponse);
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
	   }
	}
}

public void showRidesDialog()
{
	mRoutesDialog = new Dialog(DirectionMap.this, R.style.LightThemeSelector);
	// The chooser cannot be cancelled, so the driver has to pick a route to move on.
	mRoutesDialog.setCancelable(false);
	mRoutesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(R.layout.start_ride, null, false);
	mRoutesDialog.setCanceledOnTouchOutside(false);
	mRoutesDialog.setContentView(view);
	mRoutesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
	
	ListView rideslist = (ListView) mRoutesDialog.findViewById(R.id.listView1);
	rideslist.setAdapter(new ListAdapter());
	
	TextView m_txtTitle = (TextView) mRoutesDialog.findViewById(R.id.textView1);
	m_txtTitle.setTypeface(m_TypeFace);
	
	Button btn=(Button)mRoutesDialog.findViewById(R.id.button1);
	btn.setTypeface(m_TypeFace);
	btn.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			// m_strRouteId is set by tapping a row or its radio button in ListAdapter; the dialog
			// closes only after that has happened.
			if (m_strRouteId != null && !m_strRouteId.equalsIgnoreCase("")) 
			{
				mRoutesDialog.dismiss();
				GetLocations();
			} 
			else 
			{
				m_alert.ShowToast("Please Select Route");
			}
		}
	});
	

	mRoutesDialog.show();
}

public void showStudentsDialog(String strTitle)
{
	// Uses the same start_ride layout as the route chooser, with the image hidden, the title set
	// to the stop name and the button relabelled Done.
	mStudentsDialog = new Dialog(DirectionMap.this, R.style.LightThemeSelector);
	mStudentsDialog.setCancelable(false);
	mStudentsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(R.layout.start_ride, null, false);
	mStudentsDialog.setCanceledOnTouchOutside(false);
	mStudentsDialog.setContentView(view);
	mStudentsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
	
	ListView rideslist = (ListView) mStudentsDialog.findViewById(R.id.listView1);
	rideslist.setAdapter(new StudentListAdapter());
	
	CircleImageView imagestudent = (CircleImageView) mStudentsDialog.findViewById(R.id.imageView1);
	imagestudent.setVisibility(View.GONE);
	
	TextView m_txtTitle = (TextView) mStudentsDialog.findViewById(R.id.textView1);
	m_txtTitle.setTypeface(m_TypeFace);
	m_txtTitle.setText(strTitle);
	
	Button btn=(Button)mStudentsDialog.findViewById(R.id.button1);
	btn.setTypeface(m_TypeFace);
	btn.setText("Done");
	btn.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			mStudentsDialog.dismiss();
		}
	});
	

	mStudentsDialog.show();
}

public void LoadDirectionMap()
{
	markerPoints = new ArrayList<LatLng>();
	LatLng pos=null;
	// pos stays null unless a tracker exists and reports that it can get a location.
	if(gps!=null && gps.canGetLocation)
	{
		pos = new LatLng(gps.getLatitude(),gps.getLongitude());
	}

	googleMap.setMyLocationEnabled(true);
	// The bus marker has no title, so onMarkerClick ignores taps on it.
	mMarker=googleMap.addMarker(new MarkerOptions()
    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus))
    .position(pos)
    .flat(true)
    .rotation(00));
	
	// Moves the camera to the bus position at zoom 13 with north up, over 2000 ms.
	CameraPosition cameraPoss = CameraPosition.builder().target(pos).zoom(13).bearing(00).build();
	googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPoss), 2000, null);
	
	for(int i=0;i<mlstLocations.size();i++)
	{
		HashMap<String, String>hm = mlstLocations.get(i);
		// Coordinates are parsed from the row's strings; a stop with a missing or non-numeric
		// value throws NumberFormatException here.
		LatLng latlon = new LatLng(Double.parseDouble(hm.get("LocationLatitude")),Double.parseDouble(hm.get("LocationLongitude")));
		markerPoints.add(latlon);
		MarkerOptions mMarkerKrish = new MarkerOptions();
		mMarkerKrish.position(latlon);
		mMarkerKrish.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		mMarker=googleMap.addMarker(mMarkerKrish);
		// The title is "LocationId:Locations", for example "7:Main Gate". onMarkerClick splits it
		// to get the id for GetStudents and the name for the dialog heading.
		mMarker.setTitle(hm.get("LocationId")+":"+hm.get("Locations"));
	}
	
	// Directions are requested only for neighbouring stops in order. With 4 stops, i takes the
	// values 0, 1 and 2, giving three requests: 0→1, 1→2 and 2→3. With one stop or none, there are
	// no requests.
	googleMap.setOnMarkerClickListener(this);
	int i=0;
	while(i<markerPoints.size()-1)
	{
		int j=i+1;
		if(j<=markerPoints.size()-1)
		{
			LatLng origin = markerPoints.get(i);
			LatLng dest = markerPoints.get(j);

			String url = getDirectionsUrl(origin, dest);
			// Each pair gets its own DownloadTask, which passes the JSON to a ParserTask that
			// draws the line. The lines can arrive in any order.
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.execute(url);
		}
		i++;
	}
}

public void spinnerValues()
{
	List<String> lstValues = new ArrayList<String>();
	for(HashMap<String, String> hmps : mlstLocations)
	{	
		// Only the text before the first comma is shown, so "Main Gate, North Road" becomes "Main
		// Gate". A name with no comma is kept whole.
		String strValue=hmps.get("Locations").split(",")[0];
		lstValues.add(strValue);
	}
	
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(DirectionMap.this, R.layout.spinner_row, R.id.textView1,lstValues);
	// A threshold of 100 characters together with TYPE_NULL input means typing never opens the
	// list; the touch listener below opens it instead.
	mTextView.setThreshold(100);
	mTextView.setSingleLine();
	mTextView.setAdapter(adapter);
	mTextView.setTypeface(m_TypeFace);
	mTextView.setTextColor(R.color.black);
	mTextView.clearFocus();
	mTextView.setInputType(InputType.TYPE_NULL);
	adapter.getFilter();
	
	mTextView.setOnTouchListener(new View.OnTouchListener() 
    {
  		@Override
	  	public boolean onTouch(View v, MotionEvent event)
	  	{
  			// Returning false lets the touch go on to the view's normal handling after the list is
  			// shown.
  			mTextView.showDropDown();
	  		return false;
	  	}
	});
	
	mTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
  		@Override
	  	public void onItemClick(AdapterView<?> a, View v, int position, long id)
	  	{
	  		
	  	}
	});
}

/** Builds the directions web service url between two points */
private String getDirectionsUrl(LatLng origin,LatLng dest)
{
	// Origin of route
	String str_origin = "origin="+origin.latitude+","+origin.longitude;
	// Destination of route
	String str_dest = "destination="+dest.latitude+","+dest.longitude;
	// Sensor parameter
	String sensor = "sensor=false";
	// Building the parameters to the web service
	String parameters = str_origin+"&"+str_dest+"&"+sensor;
	// Output format
	String output = "json";
	// Building the url to the web service
	String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;
	// Both points are written as latitude,longitude and sent as origin and destination to the
	// public Directions JSON endpoint.
	return url;
}


/** A method to download json data from url */
private String downloadUrl(String strUrl) throws IOException
{
	// Any failure while connecting or reading is logged here, and data stays "". ParserTask then
	// cannot parse it, so no line is drawn for that pair.
	String data = "";
	InputStream iStream = null;
	HttpURLConnection urlConnection = null;
	try
	{
		URL url = new URL(strUrl);
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.connect();
		iStream = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
		StringBuffer sb  = new StringBuffer();
		String line = "";
		// Lines are joined without their line breaks, which is fine for JSON.
		while( ( line = br.readLine())  != null)
		{
			sb.append(line);
		}
		data = sb.toString();
		// Only the BufferedReader is closed here; the finally block also closes the stream and
		// disconnects, whether or not the read succeeded.
		br.close();
	}
	catch(Exception e)
	{
		Log.d("Exception while downloading url", e.toString());
	}
	finally
	{
		if(iStream != null)
		{
			iStream.close();
		}
		if(urlConnection != null)
		{
			urlConnection.disconnect();
		}
	}
	return data;
}

public void SettingsAlert(String strTitle,String strMessage,String strNegativeButton,String strPositiveButton)
{
	mSettingDialog = new Dialog(DirectionMap.this, R.style.LightThemeSelector);
	mSettingDialog.setCancelable(false);
	mSettingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(R.layout.update_alert, null, false);
	mSettingDialog.setCanceledOnTouchOutside(false);
	mSettingDialog.setContentView(view);
	mSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
	
	ImageView imageView = (ImageView) mSettingDialog.findViewById(R.id.imageView1);
	imageView.setBackgroundResource(R.drawable.setting);
	
	TextView txtTitle = (TextView) mSettingDialog.findViewById(R.id.tv_upg_title);
	txtTitle.setText(strTitle);
	txtTitle.setTypeface(m_TypeFace);
	
	TextView txtMessage = (TextView) mSettingDialog.findViewById(R.id.tv_upg_msg);
	txtMessage.setText(strMessage);
	txtMessage.setTypeface(m_TypeFace);
	
	TextView txtYes = (TextView) mSettingDialog.findViewById(R.id.tv_upg_yes);
	txtYes.setText(strPositiveButton);
	txtYes.setTypeface(m_TypeFace);
	txtYes.setOnClickListener(new View.OnClickListener() 
	{
	    public void onClick(View view) 
	    {
	    	mSettingDialog.dismiss();
	    	Intent settingsIntent=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Code 1001 makes onActivityResult run InitiateMap again when the driver comes back
			// from the settings screen.
			startActivityForResult(settingsIntent,1001);
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	}
    });
	
	TextView txtNo = (TextView) mSettingDialog.findViewById(R.id.tv_upg_no);
	txtNo.setText(strNegativeButton);
	txtNo.setTypeface(m_TypeFace);
	txtNo.setOnClickListener(new View.OnClickListener() 
    {
        public void onClick(View view)
        {
        	mSettingDialog.dismiss();
        }
    });
	
	mSettingDialog.show();
}

@Override
public boolean onMarkerClick(Marker marker)
{
	String strTitle = marker.getTitle();
	// Only titles in the form "id:name" split into exactly two parts fetch students. The bus
	// marker has no title, and a name that itself contains ':' gives more parts, so both are
	// ignored.
	if(strTitle!=null && strTitle.contains(":"))
	{
		String[] strTitles = strTitle.split(":");
		if(strTitles!=null && strTitles.length==2)
		{
			m_strStudentTitle = strTitles[1];
			GetStudents(strTitles[0]);
		}
	}
	// Returning false keeps the map's default marker behaviour, such as showing the info window.
	return false;
}

/**
 * Shows m_lstStudents one name per row, reusing the route row layout with its extra text and radio
 * button hidden.
 */
public class StudentListAdapter extends BaseAdapter 
{
	int selectedIndex = -1;
    public StudentListAdapter()
    {
    	 
    }

    @Override
    public int getCount() 
    {
        return m_lstStudents.size();
    }

    @Override
    public Object getItem(int position) 
    {
        // Returns the position rather than the student, and the same is true of ListAdapter.
        return position;
    }
    
    public void setSelectedIndex(int ind) 
    {
        selectedIndex = ind;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View view, final ViewGroup parent)
    {
        // A new row is inflated on every call and the recycled view is ignored, which is fine for
        // short lists.
        view = getLayoutInflater().inflate(R.layout.ride_row, null, true);
        TextView txt1 = (TextView) view.findViewById(R.id.textView1);
        TextView txt2 = (TextView) view.findViewById(R.id.textView2);
        TextView txt3 = (TextView) view.findViewById(R.id.textView3);
        RadioButton rbtn = (RadioButton)view.findViewById(R.id.radioButton1);
        
        txt1.setText(m_lstStudents.get(position));
        txt1.setTypeface(m_TypeFace);
        
        txt2.setVisibility(View.GONE);
        
        txt3.setVisibility(View.GONE);
        
        rbtn.setVisibility(View.GONE);
        return view;
    }
    
    @Override
	public long getItemId(int position) 
	{
	   return position;
	}
}

/**
 * Shows mlstRoutes with a radio button per row. selectedIndex marks the one checked row, and
 * picking a row also sets m_strRouteId for the dialog's start button.
 */
public class ListAdapter extends BaseAdapter 
{
	int selectedIndex = -1;
    public ListAdapter()
    {
    	 
    }

    @Override
    public int getCount() 
    {
        return mlstRoutes.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return position;
    }
    
    public void setSelectedIndex(int ind) 
    {
        selectedIndex = ind;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View view, final ViewGroup parent) 
    {
        view = getLayoutInflater().inflate(R.layout.ride_row, null, true);
        TextView txt1 = (TextView) view.findViewById(R.id.textView1);
        TextView txt2 = (TextView) view.findViewById(R.id.textView2);
        TextView txt3 = (TextView) view.findViewById(R.id.textView3);
        RadioButton rbtn = (RadioButton)view.findViewById(R.id.radioButton1);
        
        HashMap<String, String> hmap = mlstRoutes.get(position);
        txt1.setText(hmap.get("RName"));
        txt1.setTypeface(m_TypeFace);
        
        txt2.setText("Bus Type : ");
        txt2.setTypeface(m_TypeFace);
        
        txt3.setText(hmap.get("VehicleType")+"-"+hmap.get("VehicleName"));
        txt3.setTypeface(m_TypeFace);
        
        // setChecked runs before this row's own listener is attached, so redrawing the row does
        // not trigger a new selection.
        if(selectedIndex==position)
        {
        	rbtn.setChecked(true);
        }
        else
        {
        	rbtn.setChecked(false);
        }
        
        view.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
        	{    
        		// Setting the index and redrawing unchecks whatever row was checked before, so at
        		// most one radio button is on.
        		setSelectedIndex(position);
            	notifyDataSetChanged();
	            m_strRouteId = mlstRoutes.get(position).get("RouteId");
        	}
        });
        
        rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				setSelectedIndex(position);
            	notifyDataSetChanged();
	            m_strRouteId = mlstRoutes.get(position).get("RouteId");
			}
		});
        return view;
    }
    
    @Override
	public long getItemId(int position) 
	{
	   return position;
	}
}

/**
 * Fetches the Directions JSON off the main thread, then starts a ParserTask with the text. The
 * text is "" if the download failed.
 */
private class DownloadTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... url) 
	{
		String data = "";
		try
		{
			data = downloadUrl(url[0]);
		}
		catch(Exception e)
		{
			Log.d("Background Task",e.toString());
		}
		return data;
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		ParserTask parserTask = new ParserTask();
		parserTask.execute(result);
	}
}

/** A class to parse the Google Directions result in JSON format */
private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>> >
{
	@Override
	protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) 
	{
		// A parse failure leaves routes null, and onPostExecute then returns without drawing.
		JSONObject jObject;
		List<List<HashMap<String, String>>> routes = null;
		
		try
		{
			jObject = new JSONObject(jsonData[0]);
			DirectionsJSONParser parser = new DirectionsJSONParser();
			// Starts parsing data
			routes = parser.parse(jObject);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return routes;
	}
	
	@Override
	protected void onPostExecute(List<List<HashMap<String, String>>> result) 
	{
		if(result == null)
		{
			return;
		}
		// Each result entry is one route, given as a list of point maps with "lat" and "lng"
		// strings. polyLineOptions ends up holding the last route built, or null if the list is
		// empty.
		ArrayList<LatLng> points = null;
		PolylineOptions polyLineOptions = null;
		MarkerOptions markerOptions = new MarkerOptions();
		
		// traversing through routes
		for(int i=0;i<result.size();i++)
		{
			points = new ArrayList<LatLng>();
			polyLineOptions = new PolylineOptions();
			List<HashMap<String, String>> path = result.get(i);
			
			for(int j=0;j<path.size();j++)
			{
				HashMap<String,String> point = path.get(j);
                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);
                points.add(position);
			}
			
			polyLineOptions.addAll(points);
			polyLineOptions.width(10);
			// Every line is 10 pixels wide and drawn in the same colour.
			polyLineOptions.color(Color.parseColor("#00BFFF"));
		}
		
		if(polyLineOptions != null)
		{
 			googleMap.addPolyline(polyLineOptions);// Drawing the polyline of the last route in the Google Map
		}
	}
}
}
