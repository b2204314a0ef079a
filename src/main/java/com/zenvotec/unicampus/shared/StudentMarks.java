/*
 * Mutable holder of a student's identity and marks. The marks are boxed Doubles, so they start
 * null rather than zero until set.
 */
package com.zenvotec.unicampus.shared;

// A student's row of the marks entry screens (CCEExamMarksUpdate, CoScholasticMarks).
public class StudentMarks {
	private String m_strUserId;
	private String m_strRollNo;
	private String m_strAdmnNo;
	private String m_strName;
	private Double m_dMaxMarks;
	private Double m_dSecuredMarks;
	private boolean m_bChanged;

	public String getUserId() {
		return m_strUserId;
	}

	public void setUserId(String strUserId) {
		m_strUserId = strUserId;
	}

	public String getRollNo() {
		return m_strRollNo;
	}

	public void setRollNo(String strRollNo) {
		m_strRollNo = strRollNo;
	}

	public String getAdmnNo() {
		return m_strAdmnNo;
	}

	public void setAdmnNo(String strAdmnNo) {
		m_strAdmnNo = strAdmnNo;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String strName) {
		m_strName = strName;
	}

	public Double getMaxMarks() {
		return m_dMaxMarks;
	}

	public void setMaxMarks(Double dMaxMarks) {
		m_dMaxMarks = dMaxMarks;
	}

	public Double getSecuredMarks() {
		return m_dSecuredMarks;
	}

	/**
	 * Unboxing a null from getSecuredMarks into a double throws NullPointerException, so a caller
	 * must check for null first.
	 */
	public void setSecuredMarks(Double dSecuredMarks) {
		m_dSecuredMarks = dSecuredMarks;
	}

	// true once the user has typed marks for this student
	public boolean isChanged() {
		return m_bChanged;
	}

	/**
	 * Nothing in this class sets the flag itself; it starts false and changes only through this
	 * setter.
	 */
	public void setIsChanged(boolean bChanged) {
		m_bChanged = bChanged;
	}
}
