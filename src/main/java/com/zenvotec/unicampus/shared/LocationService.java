package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

// Reports the device's position to a handler: message 2 (UPDATE_ADDRESS) with the text "lat, lng"
public class LocationService implements LocationListener {
	private final static int UPDATE_ADDRESS = 2;
	Handler m_handler;
	int m_nGpsAvail;
	LocationManager m_locationManager;

	// nGpsAvail: 1 when the device has GPS, -1 when it has only the network provider
	public LocationService(Context context, Handler handler, int nGpsAvail) {
		m_handler = handler;
		m_nGpsAvail = nGpsAvail;
		m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// "DYNAMIC": keeps reporting a fix every nSeconds until removeUpdates()
	public void identifyLocation(String strMode, int nSeconds) {
		// GPS is used only when nGpsAvail is 1, while the network provider is always used. Both
		// may report, and every fix is sent.
		if (m_nGpsAvail == 1) {
			// minTime is in milliseconds (30 s gives 30000). minDistance 0 reports on time alone.
			m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, nSeconds * 1000L, 0, this);
		}
		m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, nSeconds * 1000L, 0, this);
	}

	public void removeUpdates() {
		m_locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The message object is the text, for example "12.97, 77.59".
		m_handler.obtainMessage(UPDATE_ADDRESS, location.getLatitude() + ", " + location.getLongitude()).sendToTarget();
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
