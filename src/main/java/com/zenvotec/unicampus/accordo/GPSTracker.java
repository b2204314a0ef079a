package com.zenvotec.unicampus.accordo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

// Follows the device's position (GPS and network). For MessengerService it also watches the stops
// of the driver's route (MessengerService.m_lstLocations): on reaching a new stop it saves it as
// RouteId/LocationId and wakes the job manager, whose worker notifies that stop.
public class GPSTracker implements LocationListener {

	// how near (metres) the bus must be to a stop to have reached it
	static final float STOP_RADIUS = 100;

	public boolean canGetLocation = false;
	double m_dLatitude, m_dLongitude;
	LocationManager m_locationManager;
	AppSettings m_appSettings;
	UnicampusJobManager m_jobManager;
	MessengerService m_service;
	boolean m_bWatchStops;

	public GPSTracker(Context context) {
		this(context, null, null, false);
	}

	public GPSTracker(Context context, UnicampusJobManager jobManager, MessengerService service, boolean bWatchStops) {
		m_appSettings = new AppSettings(context);
		m_jobManager = jobManager;
		m_service = service;
		m_bWatchStops = bWatchStops;
		m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (m_locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				m_locationManager.requestLocationUpdates(provider, 5000, 10, this);
				Location location = m_locationManager.getLastKnownLocation(provider);
				if (location != null) {
					m_dLatitude = location.getLatitude();
					m_dLongitude = location.getLongitude();
				}
			}
		}
	}

	/** Stops following the device: its owner calls this when it ends. */
	public void stopUsingGPS() {
		m_locationManager.removeUpdates(this);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return m_dLatitude;
	}

	public double getLongitude() {
		return m_dLongitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		m_dLatitude = location.getLatitude();
		m_dLongitude = location.getLongitude();
		if (m_bWatchStops) {
			for (Locations stop : m_service.m_lstLocations) {
				float[] distance = new float[1];
				Location.distanceBetween(m_dLatitude, m_dLongitude, Double.parseDouble(stop.getLatitude()),
						Double.parseDouble(stop.getLongitude()), distance);
				if (distance[0] <= STOP_RADIUS && !stop.getLocationId().equals(m_appSettings.getAppSetting("LocationId"))) {
					m_appSettings.setAppSetting("RouteId", stop.getRouteId());
					m_appSettings.setAppSetting("LocationId", stop.getLocationId());
					m_jobManager.setEvent();
					break;
				}
			}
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
}
