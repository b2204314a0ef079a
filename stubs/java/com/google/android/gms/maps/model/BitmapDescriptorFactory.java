// Stand-in for Google Maps' BitmapDescriptorFactory (the real library can't be had here): makes the marker images the app asks for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		// The hue is ignored here.
		return new BitmapDescriptor(0);
	}
}
