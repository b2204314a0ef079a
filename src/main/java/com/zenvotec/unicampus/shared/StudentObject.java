/*
 * Mutable holder of a student's attendance row. The admission number starts as an empty string,
 * while the other strings start null.
 */
package com.zenvotec.unicampus.shared;

// A student of the attendance lists (MarkAttendance, MarkAttendanceBatchRegular).
public class StudentObject {
	private String m_strId;
	private String m_strName;
	private String m_strLowerName;
	private String m_strNumber;
	private String m_strAdmissionNo = "";
	private boolean m_bSelected;
	private int m_nCheckedStatus;

	public String getId() {
		return m_strId;
	}

	public void setId(String strId) {
		m_strId = strId;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String strName) {
		m_strName = strName;
	}

	/**
	 * This value is kept apart from the name and is not derived from it here, so whoever sets the
	 * name must set this too.
	 */
	public String getLowerName() {
		return m_strLowerName;
	}

	public void setLowerName(String strLowerName) {
		m_strLowerName = strLowerName;
	}

	// the roll number
	public String getNumber() {
		return m_strNumber;
	}

	public void setNumber(String strNumber) {
		m_strNumber = strNumber;
	}

	public String getAdmissionNo() {
		return m_strAdmissionNo;
	}

	public void setAdmissionNo(String strAdmissionNo) {
		m_strAdmissionNo = strAdmissionNo;
	}

	public boolean isSelected() {
		return m_bSelected;
	}

	public void setSelected(boolean bSelected) {
		m_bSelected = bSelected;
	}

	/**
	 * An int that starts at 0; the values it takes are chosen by the screens that set it.
	 */
	public int getCheckedStatus() {
		return m_nCheckedStatus;
	}

	public void setCheckedStatus(int nCheckedStatus) {
		m_nCheckedStatus = nCheckedStatus;
	}
}
