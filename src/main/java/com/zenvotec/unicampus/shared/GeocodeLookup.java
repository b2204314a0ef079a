package com.zenvotec.unicampus.shared;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Address of a position: the Google Geocoding reply (JSON, results[].formatted_address), fetched
// like the map screens fetch Google Directions; "" when it cannot be had. Runs off the UI thread.
public class GeocodeLookup {

	/**
	 * This is a blocking call. On the UI thread the network exception is caught and "" is
	 * returned.
	 */
	public static String reverseGeocode(double dLatitude, double dLongitude) {
		String data = "";
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ dLatitude + "," + dLongitude + "&sensor=false");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			InputStream iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			// On any failure data stays "", and finally always disconnects.
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.d("Exception while geocoding", e.toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}
}
