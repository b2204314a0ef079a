// Stand-in for Google Maps' Marker (the real library can't be had here): a marker GoogleMap.addMarker put on the
// map; it keeps what the app set, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private List<Marker> m_mapMarkers;
	private LatLng m_position;
	private BitmapDescriptor m_icon;
	private String m_title;

	// made by GoogleMap.addMarker, with the map's list of markers
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		m_mapMarkers = mapMarkers;
		m_position = options.m_position;
		m_icon = options.m_icon;
	}

	public void remove() {
		m_mapMarkers.remove(this);
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public String getTitle() {
		return m_title;
	}

	public LatLng getPosition() {
		return m_position;
	}

	public BitmapDescriptor getIcon() {
		return m_icon;
	}
}
