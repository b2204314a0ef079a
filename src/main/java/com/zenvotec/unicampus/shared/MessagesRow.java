/*
 * An immutable holder whose five values are fixed in the constructor. Only body, subject and date
 * have getters, so the sender id and status are kept but cannot be read from outside.
 */
package com.zenvotec.unicampus.shared;

// A message or notification of the Messages and Notifications lists.
public class MessagesRow {
	private final String m_strFromId;
	private final String m_strStatus;
	private final String m_strBody;
	private final String m_strSubject;
	private final String m_strDate;

	public MessagesRow(String strFromId, String strStatus, String strBody, String strSubject, String strDate) {
		m_strFromId = strFromId;
		m_strStatus = strStatus;
		m_strBody = strBody;
		m_strSubject = strSubject;
		m_strDate = strDate;
	}

	public String getBody() {
		return m_strBody;
	}

	public String getSubject() {
		return m_strSubject;
	}

	public String getDate() {
		return m_strDate;
	}
}
