// Stand-in for Google Maps' CameraPosition (the real library can't be had here): where the camera points.
package com.google.android.gms.maps.model;

/**
 * Has no tilt, which Google Maps' CameraPosition carries.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	private CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private LatLng m_target;
		private float m_zoom;
		private float m_bearing;

		public Builder target(LatLng location) {
			m_target = location;
			return this;
		}

		public Builder zoom(float zoom) {
			m_zoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			m_bearing = bearing;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(m_target, m_zoom, m_bearing);
		}
	}
}
