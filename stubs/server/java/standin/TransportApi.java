// Part of the stand-in school server (see SchoolServer): routes, stops, the bus position and Google's directions.
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetRoutesList", TransportApi::routes);
		m.put("GetLocationsByRouteId", TransportApi::stops);
		m.put("GetStudentsDetails", TransportApi::students);
		m.put("GetCurrentLocationsByRouteId", TransportApi::busPosition);
		m.put("UpdateCurrentLocation", TransportApi::updateBusPosition);
		m.put("SendNotificationByLocation", TransportApi::notifyStop);
		// Google: .../maps/api/directions/json and .../maps/api/geocode/json
		m.put("json", req -> req.path.contains("/geocode/") ? address(req) : directions(req));
	}

	/** Each route with its vehicle; the driver's screens read RName, the parent's RouteName. */
	static Object routes(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray routes = Data.list("routes");
		for (int i = 0; i < routes.length(); i++) {
			JSONObject r = routes.getJSONObject(i), v = Data.find("vehicles", "VehicleId", r.getString("VehicleId"));
			rows.add(Data.row("RouteId", r.getString("RouteId"), "RouteName", r.getString("RouteName"), "RName", r.getString("RouteName"),
					"VehicleId", v.getString("VehicleId"), "VehicleName", v.getString("VehicleName"), "VehicleType", v.getString("VehicleType")));
		}
		return Data.table("Table", rows);
	}

	/** The stops of a route in order, each with the route's first and last stop. */
	static Object stops(Request req) throws Exception {
		List<JSONObject> stops = Data.where("stops", "RouteId", req.p("RouteId"));
		stops.sort((a, b) -> a.optInt("locationOrder") - b.optInt("locationOrder"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : stops) {
			JSONObject first = stops.get(0), last = stops.get(stops.size() - 1), row = new JSONObject(s.toString());
			row.remove("Students");
			rows.add(row.put("RouteName", Data.find("routes", "RouteId", s.getString("RouteId")).getString("RouteName"))
					.put("StartPoint", first.getString("Locations")).put("StartPointLatitude", first.getString("LocationLatitude"))
					.put("StartPointLongitude", first.getString("LocationLongitude")).put("EndPoint", last.getString("Locations"))
					.put("EndPointLatitude", last.getString("LocationLatitude")).put("EndPointLongitude", last.getString("LocationLongitude")));
		}
		return Data.table("Table", rows);
	}

	/** The students picked up at a stop. */
	static Object students(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject stop = Data.find("stops", "LocationId", req.p("LocationId"));
		JSONArray ids = stop == null ? new JSONArray() : stop.getJSONArray("Students");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject s = Data.user(ids.getString(i));
			rows.add(Data.row("UserId", s.getString("UserId"), "Name", s.getString("Name"), "AdmissionNo", s.getString("AdmissionNo")));
		}
		return Data.table("Table", rows);
	}

	/** Where the bus was last reported. */
	static Object busPosition(Request req) throws Exception {
		JSONObject v = Data.find("vehicles", "VehicleId", req.p("VehicleId"));
		if (v == null)
			return "No vehicle on this route";
		return Data.table("Table", LoginApi.rows(Data.row("VehicleId", v.getString("VehicleId"), "RouteId", req.p("RouteId"),
				"CurrentLatitude", v.getString("CurrentLatitude"), "CurrentLongitude", v.getString("CurrentLongitude"))));
	}

	/** The driver's phone (TrackingService) reports the bus's position. */
	static Object updateBusPosition(Request req) throws Exception {
		JSONObject v = Data.find("vehicles", "VehicleId", req.p("VehicleId"));
		if (v == null)
			return Data.table("Table", LoginApi.rows(Data.row("status", "Invalid Vehicle")));
		v.put("CurrentLatitude", req.p("CurrentLatitude")).put("CurrentLongitude", req.p("CurrentLongitude"));
		return Data.table("Table", LoginApi.rows(Data.row("status", "success")));
	}

	/** Records, for the parents of each student of that stop, that the bus is coming to it ("busNotices"). */
	static Object notifyStop(Request req) throws Exception {
		JSONObject stop = Data.find("stops", "LocationId", req.p("LocationId"));
		if (stop == null)
			return Data.table("Table", LoginApi.rows(Data.row("status", "Invalid Location")));
		JSONArray ids = stop.getJSONArray("Students");
		String text = "The school bus of " + Data.find("routes", "RouteId", stop.getString("RouteId")).getString("RouteName")
				+ " is coming to " + stop.getString("Locations");
		for (int i = 0; i < ids.length(); i++)
			Data.list("busNotices").put(Data.row("UserId", ids.getString(i), "Mobile", Data.user(ids.getString(i)).getString("Mobile"),
					"RouteId", stop.getString("RouteId"), "LocationId", stop.getString("LocationId"), "Text", text,
					"Date", Data.format("yyyy-MM-dd HH:mm", Calendar.getInstance())));
		return Data.table("Table", LoginApi.rows(Data.row("status", "success", "Count", ids.length())));
	}

	static double[] point(String latLng) {
		String[] p = latLng.replace("via:", "").split(",");
		return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
	}

	/** Google's directions from origin through the waypoints to destination: a leg per stretch, which runs
	 *  north-south first and then east-west, as one step whose polyline is in Google's encoding. */
	static Object directions(Request req) throws Exception {
		List<double[]> points = new ArrayList<double[]>();
		points.add(point(req.p("origin")));
		for (String w : req.p("waypoints").split("\\|"))
			if (w.matches("(via:)?-?[\\d.]+,-?[\\d.]+"))
				points.add(point(w));
		points.add(point(req.p("destination")));
		JSONArray legs = new JSONArray();
		for (int i = 0; i + 1 < points.size(); i++) {
			double[] a = points.get(i), b = points.get(i + 1), corner = { b[0], a[1] };
			double metres = metres(a, corner) + metres(corner, b);
			// a bus at 20 km/h
			legs.put(Data.row("distance", Data.row("text", String.format("%.1f km", metres / 1000)),
					"duration", Data.row("text", Math.round(metres / 20000 * 60) + " mins"),
					"steps", new JSONArray().put(Data.row("polyline", Data.row("points", encode(a, corner, b))))));
		}
		return Data.row("status", "OK", "routes", new JSONArray().put(Data.row("legs", legs)));
	}

	static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Google's encoded polyline of the points (1e-5 degrees). */
	static String encode(double[]... points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long d : new long[] { lat - lastLat, lng - lastLng }) {
				long v = d < 0 ? ~(d << 1) : d << 1;
				for (; v >= 0x20; v >>= 5)
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
				sb.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	/** Google's reverse geocoding of latlng: the address of the stop nearest to it. */
	static Object address(Request req) throws Exception {
		double[] at = point(req.p("latlng"));
		JSONObject nearest = null;
		JSONArray stops = Data.list("stops");
		for (int i = 0; i < stops.length(); i++) {
			JSONObject s = stops.getJSONObject(i);
			double[] p = { s.getDouble("LocationLatitude"), s.getDouble("LocationLongitude") };
			if (nearest == null || metres(at, p) < nearest.getDouble("m"))
				nearest = Data.row("m", metres(at, p), "name", s.getString("Locations"));
		}
		return Data.row("status", "OK", "results", new JSONArray().put(Data.row("formatted_address", nearest.getString("name"))));
	}
}
