// Stand-in for Google Maps' BitmapDescriptor (the real library can't be had here): names a marker's image,
// a drawable resource or the default pin; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private int m_resourceId;

	BitmapDescriptor(int resourceId) {
		m_resourceId = resourceId;
	}

	// 0 for a default pin
	public int getResourceId() {
		return m_resourceId;
	}
}
