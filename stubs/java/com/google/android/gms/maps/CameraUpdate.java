// Stand-in for Google Maps' CameraUpdate (the real library can't be had here): the camera move that
// CameraUpdateFactory describes and GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private CameraPosition m_position;
	private LatLng m_target;
	private float m_zoom;

	CameraUpdate(CameraPosition position) {
		m_position = position;
	}

	CameraUpdate(LatLng target, float zoom) {
		m_target = target;
		m_zoom = zoom;
	}

	CameraPosition moveFrom(CameraPosition current) {
		if (m_position != null) {
			return m_position;
		}
		return CameraPosition.builder().target(m_target).zoom(m_zoom).bearing(current.bearing).build();
	}
}
