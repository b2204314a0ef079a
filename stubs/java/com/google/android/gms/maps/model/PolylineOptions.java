// Stand-in for Google Maps' PolylineOptions (the real library can't be had here): what a line is made with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	List<LatLng> m_points = new ArrayList<LatLng>();
	float m_width = 10;
	int m_color = 0xff000000;

	public PolylineOptions add(LatLng... points) {
		for (LatLng point : points) {
			m_points.add(point);
		}
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			m_points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		m_width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		m_color = color;
		return this;
	}
}
