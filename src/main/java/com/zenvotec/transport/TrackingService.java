package com.zenvotec.transport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AuditLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Runs while the driver is on TransportDriver: each GPS fix goes to the screen as the "loc_points"
// broadcast (latti, longi) and, on a trip, to the school's server (UpdateCurrentLocation, case 112);
// when the bus reaches a stop of the chosen route (prefs "locatons") the parents of that stop are
// notified once (SendNotificationByLocation, case 111 of TransportTask)
public class TrackingService extends Service implements LocationListener, ResponseListner {

	// true while the stops of the chosen route are saved (set by TransportDriver)
	public static boolean isservicecalled;
	// true while a stop's notification is on its way (cleared by TransportTask)
	public static boolean isCalling;

	// how near (metres) the bus must be to a stop to have reached it
	static final float STOP_RADIUS = 100;

	LocationManager m_locationManager;
	AppSettings m_appSettings;

	@Override
	public void onCreate() {
		super.onCreate();
		m_appSettings = new AppSettings(this);
		m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS only: a fix comes at most every 5000 ms and only after 10 m of movement.
		m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service only runs when started.
		return null;
	}

	@Override
	public void onDestroy() {
		// Without this the manager would keep calling a destroyed service.
		m_locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		Intent intent = new Intent("loc_points");
		intent.putExtra("latti", location.getLatitude());
		intent.putExtra("longi", location.getLongitude());
		sendBroadcast(intent);
		// on a trip, the bus's position goes to the school, where GetCurrentLocationsByRouteId reads it
		SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
		// This flag in prefs gates the position upload, while the static field gates the stop
		// checks. The static field is lost with the process, but the pref is not.
		if (pref.getBoolean("isservicecalled", false)) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Missing prefs are sent as empty strings.
			params.put("VehicleId", pref.getString("VehicleId", ""));
			params.put("RouteId", pref.getString("m_strRouteId", ""));
			params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
			params.put("CurrentLatitude", String.valueOf(location.getLatitude()));
			params.put("CurrentLongitude", String.valueOf(location.getLongitude()));
			// The params are sent as HashMap text ("{key=value, ...}") in no fixed key order. A
			// new task starts on every fix without waiting for the previous one.
			new TransportTask(this, 112, params.toString(), this).execute(m_appSettings.getAppSetting("SettingURL") + "UpdateCurrentLocation/?");
		}
		// isCalling keeps a second stop's notification from starting until TransportTask clears
		// it. The break means at most one stop per fix.
		if (isservicecalled && !isCalling) {
			// The stops are read from prefs and parsed again on every fix.
			for (locationsDto stop : getStops()) {
				float[] distance = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(),
						stop.getLattitude(), stop.getLongitude(), distance);
				// The distance is in metres: a stop 80 m away is reached, one 101 m away is not.
				if (distance[0] <= STOP_RADIUS) {
					isCalling = true;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("RouteId", stop.getRouteId());
					params.put("LocationId", stop.getLocationId());
					params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
					params.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
					// The stop's LocationId is passed so that TransportTask can mark this stop as
					// notified.
					TransportTask task = new TransportTask(this, 111, params.toString(), this, stop.getLocationId());
					task.execute(m_appSettings.getAppSetting("SettingURL") + "SendNotificationByLocation/?");
					break;
				}
			}
		}
	}

	// the stops saved by TransportDriver that are not notified yet (TransportTask marks those with LocationId "-1")
	List<locationsDto> getStops() {
		List<locationsDto> stops = new ArrayList<locationsDto>();
		SharedPreferences pref = getSharedPreferences("locatons", Context.MODE_PRIVATE);
		try {
			// A missing or malformed value throws and the stops are not checked. If a row lacks a
			// field, the rows before it are kept and the rest are dropped.
			JSONArray rows = new JSONObject(pref.getString("locations", "")).getJSONArray("Table");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (!row.getString("LocationId").equals("-1")) {
					locationsDto stop = new locationsDto();
					stop.setLattitude(row.getDouble("LocationLatitude"));
					stop.setLongitude(row.getDouble("LocationLongitude"));
					stop.setLocationId(row.getString("LocationId"));
					// RouteId comes from prefs, not from the row, so every stop gets the chosen
					// route.
					stop.setRouteId(pref.getString("m_strRouteId", ""));
					stops.add(stop);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stops;
	}

	@Override
	public void onTaskComplete(String result, int taskCode) throws JSONException, Exception {
		// Case 111 is logged as a stop reached; every other code is logged as a position sent.
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), ":TrackingService", taskCode == 111 ? ":Stop reached : " : ":Position sent : ", ": Location Updated : " + result);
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
}
