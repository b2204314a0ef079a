package com.zenvotec.unicampus.accordattendance;

// A bookmarked student of MarkAttendance (the roll number in ClassName, the name in SectionName).
public class BookMark {
	/**
	 * Both stay null until set; nothing here checks their values.
	 */
	private String m_strClassName;
	private String m_strSectionName;

	public void setClassName(String strClassName) {
		m_strClassName = strClassName;
	}

	public void setSectionName(String strSectionName) {
		m_strSectionName = strSectionName;
	}
}
