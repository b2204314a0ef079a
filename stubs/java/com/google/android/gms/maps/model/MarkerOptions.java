// Stand-in for Google Maps' MarkerOptions (the real library can't be had here): what a marker is made with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng m_position;
	BitmapDescriptor m_icon;

	public MarkerOptions position(LatLng latLng) {
		m_position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}

	// how the marker lies on the map, which this map doesn't draw
	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		return this;
	}
}
