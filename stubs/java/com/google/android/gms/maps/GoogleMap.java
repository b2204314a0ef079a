// Stand-in for Google Maps' GoogleMap (the real library can't be had here): keeps what the app draws (markers,
// polylines, camera) for a run to read, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private List<Marker> m_markers = new ArrayList<Marker>();
	private List<Polyline> m_polylines = new ArrayList<Polyline>();
	private CameraPosition m_cameraPosition = CameraPosition.builder().target(new LatLng(0, 0)).build();
	private OnMarkerClickListener m_markerClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(m_markers, options);
		m_markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		m_polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		m_markers.clear();
		m_polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		m_cameraPosition = update.moveFrom(m_cameraPosition);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Ignores durationMs: the camera jumps at once and onFinish runs before this returns, whereas
	 * Google Maps animates and calls it later.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	// the blue dot of the device's position, which this map doesn't draw
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * Only stored here; Google Maps calls it when a marker is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_markerClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(m_markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(m_polylines);
	}

	public CameraPosition getCameraPosition() {
		return m_cameraPosition;
	}
}
