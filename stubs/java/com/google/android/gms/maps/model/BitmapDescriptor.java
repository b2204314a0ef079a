// Stand-in for Google Maps' BitmapDescriptor (the real library can't be had here): names a marker's image,
// a drawable resource or the default pin of a hue; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private int m_resourceId;
	private float m_hue;

	BitmapDescriptor(int resourceId, float hue) {
		m_resourceId = resourceId;
		m_hue = hue;
	}

	// 0 for a default pin
	public int getResourceId() {
		return m_resourceId;
	}

	public float getHue() {
		return m_hue;
	}
}
