// Stand-in for Google Maps' PolylineOptions (the real library can't be had here): what a line is made with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	List<LatLng> m_points = new ArrayList<LatLng>();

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

	// the line's look, which this map doesn't draw
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
