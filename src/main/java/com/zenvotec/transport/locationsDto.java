/*
 * Holds one route stop for TrackingService's distance check: its latitude and longitude and its
 * location and route ids. The plain setters do no checking, and each value stays 0.0 or null until
 * it is set.
 */
package com.zenvotec.transport;

// A stop of the route being driven: where it is and its ids
public class locationsDto {
	double m_dLattitude, m_dLongitude;
	String m_strLocationId, m_strRouteId;

	public double getLattitude() {
		return m_dLattitude;
	}

	public void setLattitude(double dLattitude) {
		m_dLattitude = dLattitude;
	}

	public double getLongitude() {
		return m_dLongitude;
	}

	public void setLongitude(double dLongitude) {
		m_dLongitude = dLongitude;
	}

	public String getLocationId() {
		return m_strLocationId;
	}

	public void setLocationId(String strLocationId) {
		m_strLocationId = strLocationId;
	}

	public String getRouteId() {
		return m_strRouteId;
	}

	public void setRouteId(String strRouteId) {
		m_strRouteId = strRouteId;
	}
}
