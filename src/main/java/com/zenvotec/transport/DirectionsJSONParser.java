package com.zenvotec.transport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

// The shared parser, for TransportDriver and TrackingActivity, whose route lists start with the
// leg's "distance" (element 0) and "duration" (element 1) before the "lat"/"lng" points
public class DirectionsJSONParser extends com.zenvotec.unicampus.shared.DirectionsJSONParser {

	@Override
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		// The superclass gives one list of points per route, in the order of "routes"; this adds
		// only the distance and duration.
		List<List<HashMap<String, String>>> routes = super.parse(jObject);
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < routes.size(); i++) {
			// Only the first leg is read, so a route with several legs shows the first leg's
			// figures.
			JSONObject jLeg = jRoutes.getJSONObject(i).getJSONArray("legs").getJSONObject(0);
			HashMap<String, String> hmDistance = new HashMap<String, String>();
			hmDistance.put("distance", jLeg.getJSONObject("distance").getString("text"));
			HashMap<String, String> hmDuration = new HashMap<String, String>();
			hmDuration.put("duration", jLeg.getJSONObject("duration").getString("text"));
			// Inserting at 0 and then at 1 puts distance first and duration second; swapping these
			// two lines swaps them.
			routes.get(i).add(0, hmDistance);
			routes.get(i).add(1, hmDuration);
		}
		return routes;
	}
}
