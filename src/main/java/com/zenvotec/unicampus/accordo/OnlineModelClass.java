/*
 * Carries the fields of one online class row from the server reply to the screens, as private
 * strings set and read through plain accessors. Attendance reuses the type for its student list
 * and fills only the name and the present status. Every field but the present status stays null
 * until it is set.
 */
package com.zenvotec.unicampus.accordo;

// An online class of OnlineClasses (one row of the server's list), and a student's
// presence in it for the attendance list ("1" present, "0" absent).
public class OnlineModelClass {
	private String m_strServerClassName;
	private String m_strClassID;
	private String m_strDisplayJoinLink;
	private String m_strEventendDate;
	private String m_strEventEndTime;
	private String m_strEventID;
	private String m_strEventStartDate;
	private String m_strEventStartTime;
	private String m_strEventTime;
	/**
	 * In the attendance list this holds the student's name.
	 */
	private String m_strName;
	private String m_strSection;
	private String m_strSubjectID;
	private String m_strSubjectName;
	private String m_strUrlName;
	private String m_strUserId;
	private String m_strMonitorStaffID;
	/**
	 * This defaults to "0", so a row whose status is never set reads as absent.
	 */
	private String m_strUserPresentStatus = "0";

	public void setServerClassName(String strServerClassName) {
		m_strServerClassName = strServerClassName;
	}

	public void setClassID(String strClassID) {
		m_strClassID = strClassID;
	}

	public void setDisplayJoinLink(String strDisplayJoinLink) {
		m_strDisplayJoinLink = strDisplayJoinLink;
	}

	public void setEventendDate(String strEventendDate) {
		m_strEventendDate = strEventendDate;
	}

	public String getEventEndTime() {
		return m_strEventEndTime;
	}

	public void setEventEndTime(String strEventEndTime) {
		m_strEventEndTime = strEventEndTime;
	}

	public String getEventID() {
		return m_strEventID;
	}

	public void setEventID(String strEventID) {
		m_strEventID = strEventID;
	}

	public String getEventStartDate() {
		return m_strEventStartDate;
	}

	public void setEventStartDate(String strEventStartDate) {
		m_strEventStartDate = strEventStartDate;
	}

	public String getEventStartTime() {
		return m_strEventStartTime;
	}

	public void setEventStartTime(String strEventStartTime) {
		m_strEventStartTime = strEventStartTime;
	}

	public String getEventTime() {
		return m_strEventTime;
	}

	public void setEventTime(String strEventTime) {
		m_strEventTime = strEventTime;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String strName) {
		m_strName = strName;
	}

	public void setSection(String strSection) {
		m_strSection = strSection;
	}

	public void setSubjectID(String strSubjectID) {
		m_strSubjectID = strSubjectID;
	}

	public String getSubjectName() {
		return m_strSubjectName;
	}

	public void setSubjectName(String strSubjectName) {
		m_strSubjectName = strSubjectName;
	}

	public String getUrlName() {
		return m_strUrlName;
	}

	public void setUrlName(String strUrlName) {
		m_strUrlName = strUrlName;
	}

	public String getUserId() {
		return m_strUserId;
	}

	public void setUserId(String strUserId) {
		m_strUserId = strUserId;
	}

	public void setMonitorStaffID(String strMonitorStaffID) {
		m_strMonitorStaffID = strMonitorStaffID;
	}

	public String getUserPresentStatus() {
		return m_strUserPresentStatus;
	}

	public void setUserPresentStatus(String strUserPresentStatus) {
		// Attendance stores the server's "UserPresentStatus" text here unchanged, with no check
		// against "0" or "1".
		m_strUserPresentStatus = strUserPresentStatus;
	}
}
