/*
 * Turns a Directions JSON reply into one flat list of points per route. parse walks routes, then
 * legs, then steps, and appends each step's decoded polyline in order, so a route's path is its
 * steps joined end to end. A missing key throws JSONException to the caller.
 */
package com.zenvotec.unicampus.shared;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Reads a Google Directions reply: for each route, the points ("lat", "lng") of every step's polyline
public class DirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					path.addAll(decodePoly(polyline));
				}
			}
			routes.add(path);
		}
		return routes;
	}

	// Decodes an encoded polyline (Google's polyline algorithm) into its points
	private List<HashMap<String, String>> decodePoly(String encoded) {
		List<HashMap<String, String>> poly = new ArrayList<HashMap<String, String>>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 is a 5-bit chunk, lowest chunk first; the 0x20 bit says
				// another chunk follows.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Zigzag sign: an odd result means a negative value, e.g. result 3 gives ~1 = -2. Each
			// value is a delta added to the running latitude.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			HashMap<String, String> hm = new HashMap<String, String>();
			// Coordinates are held in units of 1e-5 degrees, e.g. 3850000 becomes 38.5.
			hm.put("lat", Double.toString(lat / 1E5));
			hm.put("lng", Double.toString(lng / 1E5));
			poly.add(hm);
		}
		return poly;
	}
}
