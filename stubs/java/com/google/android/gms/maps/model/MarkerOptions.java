// Stand-in for Google Maps' MarkerOptions (the real library can't be had here): what a marker is made with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng m_position;
	BitmapDescriptor m_icon;
	boolean m_flat;
	float m_rotation;

	public MarkerOptions position(LatLng latLng) {
		m_position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		m_flat = flat;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		m_rotation = rotation;
		return this;
	}
}
