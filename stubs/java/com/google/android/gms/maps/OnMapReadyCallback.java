// Stand-in for Google Maps' OnMapReadyCallback (the real library can't be had here): MapFragment.getMapAsync hands the map to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
