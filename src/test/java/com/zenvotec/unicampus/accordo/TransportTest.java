/*
 * Robolectric tests of the transport screens for drivers, parents and staff, checked through the
 * GoogleMap each screen draws and through Data. The helpers turn the map into strings that can be
 * compared: marker titles, each polyline as its end points "lat,lng>lat,lng", and the position of
 * the marker with the bus icon. gps() moves the main looper on 10 s and then feeds one fix to the
 * shadow LocationManager. begin() runs before every test and switches on both location providers.
 * The last test parses one directions reply with both parsers and compares the points they return.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.zenvotec.transport.TrackingService;
import com.zenvotec.transport.TransportDriver;
import com.zenvotec.unicampus.App;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	@Before
	public void begin() throws Exception {
		App.begin();
		// Every test starts with GPS and network both on; the UpdateLocation test turns network
		// off itself to reach the enable prompt.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The map the screen's MapFragment hands over. */
	static GoogleMap map(Activity a) {
		// The map arrives through a callback, so a one-element array carries it out of the lambda;
		// if the callback has not fired by the time settle returns, the result is null.
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		App.settle();
		return map[0];
	}

	static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		// Order follows map.getMarkers(), and tests compare whole lists; a marker with no title
		// adds null, as the bus marker does in the parent and driver-map tests.
		for (Marker m : map.getMarkers())
			titles.add(m.getTitle());
		return titles;
	}

	/** Taps the row of the showing dialog's list that names that route (its rows take the tap themselves). */
	static void tapRow(String route) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Every row whose text equals the route is clicked, so duplicates are each tapped; with no
		// match nothing happens.
		for (int i = 0; i < list.getChildCount(); i++)
			if (route.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString()))
				list.getChildAt(i).performClick();
		App.settle();
	}

	/** Each line on the map as its first and last point: "lat,lng>lat,lng". */
	static List<String> lines(GoogleMap map) {
		List<String> lines = new ArrayList<String>();
		for (Polyline p : map.getPolylines())
			lines.add(at(p.getPoints().get(0)) + ">" + at(p.getPoints().get(p.getPoints().size() - 1)));
		return lines;
	}

	static String at(LatLng p) {
		// Uses the doubles' own toString, so 12.95 prints as "12.95" and a whole degree such as 77
		// prints as "77.0".
		return p.latitude + "," + p.longitude;
	}

	/** Where the map shows the bus. */
	static String bus(GoogleMap map) {
		String at = null;
		// The bus is found by its icon resource; no such marker gives null and two or more give
		// "several buses", so a duplicated bus fails any position assert.
		for (Marker m : map.getMarkers())
			if (m.getIcon().getResourceId() == R.drawable.bus)
				at = at == null ? at(m.getPosition()) : "several buses";
		return at;
	}

	/** The students whose parents the school told of the bus coming to that stop. */
	static List<String> notified(String stop) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Scans Data's busNotices in order and keeps the UserId of each notice whose LocationId
		// matches; the result keeps repeats.
		for (int i = 0; i < Data.list("busNotices").length(); i++)
			if (Data.list("busNotices").getJSONObject(i).getString("LocationId").equals(stop))
				ids.add(Data.list("busNotices").getJSONObject(i).getString("UserId"));
		return ids;
	}

	/** The device's GPS reports that position, 10 s after the last. */
	static void gps(double lat, double lng) {
		// Moving the looper on first gives each fix later wall and elapsed-realtime stamps than
		// the one before, so consecutive fixes are 10 s apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
		App.settle();
	}

	/** Scrolls the home screen's grid to its Transport tile and taps it; returns the screen it opens. */
	static Activity openTransport(Activity home) throws Exception {
		((GridView) App.view(home, "gridView1")).setSelection(App.items(home, "gridView1").indexOf("Transport"));
		App.settle();
		App.click(home, "Transport");
		return App.next();
	}

	@Test
	public void driverStartsATripSeesEachStopsStudentsAndTheBusPositionReachesTheSchool() throws Exception {
		// The driver's login lands on the trip screen, which lists each route with its bus.
		Activity trip = App.login("9000000005");
		assertTrue(App.text(trip).contains("Route 3 - Koramangala\nBus Type : \nBus-KA01 F 2173"));
		tapRow("Route 3 - Koramangala");
		App.click(trip, "Start");
		GoogleMap map = map(trip);
		assertEquals(Arrays.asList("301:Koramangala 5th Block, Bengaluru", "302:Ejipura Signal, Bengaluru",
				"303:Green Valley Public School, Lake Road"), titles(map));
		// the bus's trail (no position yet), then the route from stop to stop
		assertEquals(Arrays.asList("0.0,0.0>0.0,0.0", "12.9348,77.6189>12.945,77.626", "12.945,77.626>12.956,77.638"), lines(map));
		// Starting the trip already tells the parents of the first stop's students.
		assertEquals(Arrays.asList("GV13101", "GV11201"), notified("301"));
		((TransportDriver) trip).onMarkerClick(map.getMarkers().get(1));
		App.settle();
		// Marker 1 is stop 302; tapping it shows that stop's students and a Done button.
		assertTrue(App.text(trip).contains("Ejipura Signal, Bengaluru\nDEV SHARMA\nIRFAN KHAN\nDone"));
		App.click(trip, "Done");

		// Robolectric only records the service the Start tap launched, so it is built from that
		// intent and created here; after that it can receive the fixes.
		Robolectric.buildService(TrackingService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// The first fix is stop 302 itself and the second lies beyond it; after both, the bus
		// marker, the camera and vehicle 21's stored latitude all show the second fix.
		gps(12.945, 77.626);
		gps(12.95, 77.63);
		assertEquals("12.95,77.63", bus(map));
		assertEquals("12.95,77.63", at(map.getCameraPosition().target));
		// The trail now runs from the first fix to the second, instead of the 0,0 placeholder.
		assertEquals("12.945,77.626>12.95,77.63", lines(map).get(0));
		assertEquals("12.95", Data.find("vehicles", "VehicleId", "21").getString("CurrentLatitude"));
		// Reaching 302 told the parents of that stop's students.
		assertEquals(Arrays.asList("GV13102", "GV14101"), notified("302"));
		// paused and resumed (the screen off and on again), each position still joins the trail once
		App.controller(trip).pause().resume();
		gps(12.955, 77.635);
		// Three points are the three fixes; a second listener added on resume would record the
		// third fix twice and give 4.
		assertEquals(3, map.getPolylines().get(0).getPoints().size());

		trip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		trip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back alone only asks; Yes ends the screen, empties the saved locations in the "locatons"
		// preferences and stops TrackingService.
		assertFalse(trip.isFinishing());
		App.click(trip, "Yes");
		assertTrue(trip.isFinishing());
		assertEquals("", trip.getSharedPreferences("locatons", 0).getString("locations", null));
		assertEquals(TrackingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void parentSeesTheChildsRouteAndTheBusWhereTheDriverLastReportedItRefreshingAtMostEvery5Minutes() throws Exception {
		Activity tracking = openTransport(App.login("9000000001", "ASHA RAO"));
		GoogleMap map = map(tracking);
		// Three stops plus the untitled bus marker at the end.
		assertEquals(Arrays.asList("301:Koramangala 5th Block, Bengaluru", "302:Ejipura Signal, Bengaluru",
				"303:Green Valley Public School, Lake Road", null), titles(map));
		assertEquals(Arrays.asList("12.9348,77.6189>12.945,77.626", "12.945,77.626>12.956,77.638"), lines(map));
		// The bus sits where vehicle 21's stored coordinates put it.
		assertEquals("12.9401,77.6225", bus(map));
		Data.find("vehicles", "VehicleId", "21").put("CurrentLatitude", "12.95").put("CurrentLongitude", "77.63");
		App.click(tracking, "Refresh");
		// A refresh too soon only shows a toast with 4 or 5 minutes left, and the bus stays where
		// it was.
		assertTrue(App.toast().matches("Please try again after [45] mins"));
		assertEquals("12.9401,77.6225", bus(map));
		// five minutes on (the screen reads the wall clock, which a test can't move)
		((TrackingActivity) tracking).refreshtime -= 5 * 60 * 1000;
		// After refreshtime is moved back 300000 ms, the refresh reads the vehicle's new position.
		App.click(tracking, "Refresh");
		assertEquals("12.95,77.63", bus(map));
	}

	@Test
	public void staffPickAnyRouteAndSeeItsStopsAndBus() throws Exception {
		Activity tracking = openTransport(App.login("9000000003"));
		// Staff choose the route from the spinner instead of having it fixed by a child.
		App.pick(tracking, "spinner", "Route 4 - Indiranagar");
		GoogleMap map = map(tracking);
		assertEquals(Arrays.asList("401:Indiranagar 100 Feet Road, Bengaluru", "402:Domlur Flyover, Bengaluru",
				"403:Green Valley Public School, Lake Road", null), titles(map));
		assertEquals("12.9655,77.6401", bus(map));
	}

	@Test
	public void driverMapShowsTheRoutesStopsAndStudentsFromWhereTheDriverIs() throws Exception {
		App.login("9000000005");
		// The fix comes before the screen opens, so the bus marker, first in the list with no
		// title, starts at the driver's position.
		gps(12.93, 77.61);
		Activity driverMap = App.start(new Intent(RuntimeEnvironment.getApplication(), DirectionMap.class));
		tapRow("Route 4 - Indiranagar");
		App.click(driverMap, "Start");
		GoogleMap map = map(driverMap);
		assertEquals(Arrays.asList(null, "401:Indiranagar 100 Feet Road, Bengaluru", "402:Domlur Flyover, Bengaluru",
				"403:Green Valley Public School, Lake Road"), titles(map));
		assertEquals("12.93,77.61", bus(map));
		// The lines join stop to stop starting at stop 401, not at the driver's position.
		assertEquals(Arrays.asList("12.9719,77.6412>12.961,77.6385", "12.961,77.6385>12.956,77.638"), lines(map));
		((DirectionMap) driverMap).onMarkerClick(map.getMarkers().get(2));
		App.settle();
		assertTrue(App.text(driverMap).contains("Domlur Flyover, Bengaluru\nNEHA PATIL\nDone"));
		// the screen ends and stops following the device
		App.controller(driverMap).pause().stop().destroy();
		// After destroy no location listener is left registered.
		assertEquals(Collections.emptyList(), shadowOf(locationManager()).getLocationUpdateListeners());
	}

	@Test
	public void parentRouteMapDrawsTheRouteThroughItsStops() throws Exception {
		// The screen is started with no extras and still draws six markers.
		Activity routeMap = App.start(new Intent(RuntimeEnvironment.getApplication(), ParentRouteMap.class));
		assertTrue(App.text(routeMap).startsWith("Bus Route\n"));
		GoogleMap map = map(routeMap);
		assertEquals(6, map.getMarkers().size());
		// Five lines join six points, each one starting where the one before ended.
		assertEquals(Arrays.asList("17.45,78.5>17.4449,78.4694", "17.4449,78.4694>17.4368,78.4439", "17.4368,78.4439>17.4833,78.4167",
				"17.4833,78.4167>17.4968,78.3614", "17.4968,78.3614>17.53,78.27"), lines(map));
	}

	@Test
	public void updateLocationShowsThePositionAndItsAddressOnceGpsAndNetworkAreOn() throws Exception {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity update = App.start(new Intent(RuntimeEnvironment.getApplication(), UpdateLocation.class));
		// With network off, Get Location asks to enable the providers; No closes the question.
		App.click(update, "Get Location");
		assertTrue(App.text(update).contains("Would you like to enable Gps and Network?"));
		App.click(update, "No");
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		App.click(update, "Get Location");
		gps(12.9719, 77.6412);
		// The fix shows as "lat , lng" in a toast, and its address fills the location field.
		assertEquals("12.9719 , 77.6412", App.toast());
		assertEquals("Indiranagar 100 Feet Road, Bengaluru", ((TextView) App.view(update, "et_currentlocation")).getText().toString());
	}

	/** A route through a waypoint (two legs): one path of every leg's points; the transport parser puts the distance and duration first. */
	@Test
	public void directionsOfSeveralLegsParseIntoOnePathThroughEveryLeg() throws Exception {
		// The reply is read through URL.openStream for a route from stop 301 to stop 303 via stop
		// 302.
		JSONObject reply = new JSONObject(new String(new URL("https://maps.googleapis.com/maps/api/directions/json"
				+ "?origin=12.9348,77.6189&destination=12.956,77.638&waypoints=12.945,77.626&sensor=false").openStream().readAllBytes()));
		List<HashMap<String, String>> points = new com.zenvotec.unicampus.shared.DirectionsJSONParser().parse(reply).get(0);
		List<String> at = new ArrayList<String>();
		for (HashMap<String, String> p : points)
			at.add(p.get("lat") + "," + p.get("lng"));
		// Each leg gives three points, and the leg boundary 12.945,77.626 appears twice because
		// the legs are joined as they are.
		assertEquals(Arrays.asList("12.9348,77.6189", "12.945,77.6189", "12.945,77.626",
				"12.945,77.626", "12.956,77.626", "12.956,77.638"), at);
		List<HashMap<String, String>> path = new com.zenvotec.transport.DirectionsJSONParser().parse(reply).get(0);
		// The transport parser's path holds one entry keyed only distance and one keyed only
		// duration before the points.
		assertEquals("[distance][duration]", "" + path.get(0).keySet() + path.get(1).keySet());
		// Past those two entries both parsers give the same points.
		assertEquals(points, path.subList(2, path.size()));
	}
}
