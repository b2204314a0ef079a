// Stand-in for Google Maps' Polyline (the real library can't be had here): a line GoogleMap.addPolyline put on
// the map; it keeps its points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private List<LatLng> m_points;
	private float m_width;
	private int m_color;

	// made by GoogleMap.addPolyline
	public Polyline(PolylineOptions options) {
		m_points = new ArrayList<LatLng>(options.m_points);
		m_width = options.m_width;
		m_color = options.m_color;
	}

	public void setPoints(List<LatLng> points) {
		m_points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(m_points);
	}

	public float getWidth() {
		return m_width;
	}

	public int getColor() {
		return m_color;
	}
}
