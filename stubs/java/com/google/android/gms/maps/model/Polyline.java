// Stand-in for Google Maps' Polyline (the real library can't be had here): a line GoogleMap.addPolyline put on
// the map; it keeps its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private List<LatLng> m_points;

	// made by GoogleMap.addPolyline
	public Polyline(PolylineOptions options) {
		m_points = new ArrayList<LatLng>(options.m_points);
	}

	public void setPoints(List<LatLng> points) {
		m_points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(m_points);
	}
}
