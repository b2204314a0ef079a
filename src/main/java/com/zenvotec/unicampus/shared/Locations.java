/*
 * Holds one route stop's fields as strings, exactly as given, with no parsing or checks. Only the
 * route id, the stop id and the coordinates have getters. The order, times, start and end points
 * and route name can be set but have no getter.
 */
package com.zenvotec.unicampus.shared;

// A stop of a route (GetLocationsByRouteId row), handed to MessengerService for GPSTracker
public class Locations {
	/**
	 * All fields start null and stay null until their setter runs. Coordinates are text, so a
	 * caller must parse them before doing arithmetic.
	 */
	String m_strRouteId, m_strLatitude, m_strLongitude, m_strLocationId, m_strLocationOrder,
			m_strDropTime, m_strPickupTime, m_strEndPoint, m_strEndPointLatitude, m_strEndPointLongitude,
			m_strRouteName, m_strStartPoint, m_strStartPointLatitude, m_strStartPointLongitude;

	public String getRouteId() {
		return m_strRouteId;
	}

	public void setRouteId(String strRouteId) {
		m_strRouteId = strRouteId;
	}

	public String getLatitude() {
		return m_strLatitude;
	}

	public void setLatitude(String strLatitude) {
		m_strLatitude = strLatitude;
	}

	public String getLongitude() {
		return m_strLongitude;
	}

	public void setLongitude(String strLongitude) {
		m_strLongitude = strLongitude;
	}

	public String getLocationId() {
		return m_strLocationId;
	}

	public void setLocationId(String strLocationId) {
		m_strLocationId = strLocationId;
	}

	/**
	 * The order is kept as text, so comparing it as strings puts "10" before "9".
	 */
	public void setLocationOrder(String strLocationOrder) {
		m_strLocationOrder = strLocationOrder;
	}

	public void setDropTime(String strDropTime) {
		m_strDropTime = strDropTime;
	}

	public void setPickupTime(String strPickupTime) {
		m_strPickupTime = strPickupTime;
	}

	public void setEndPoint(String strEndPoint) {
		m_strEndPoint = strEndPoint;
	}

	public void setEndPointLatitude(String strEndPointLatitude) {
		m_strEndPointLatitude = strEndPointLatitude;
	}

	public void setEndPointLongitude(String strEndPointLongitude) {
		m_strEndPointLongitude = strEndPointLongitude;
	}

	public void setRouteName(String strRouteName) {
		m_strRouteName = strRouteName;
	}

	public void setStartPoint(String strStartPoint) {
		m_strStartPoint = strStartPoint;
	}

	public void setStartPointLatitude(String strStartPointLatitude) {
		m_strStartPointLatitude = strStartPointLatitude;
	}

	public void setStartPointLongitude(String strStartPointLongitude) {
		m_strStartPointLongitude = strStartPointLongitude;
	}
}
