package com.zenvotec.transport;

import org.json.JSONException;

// Receives the body of a TransportTask / CoomunicationTask call and the case it was made for
public interface ResponseListner {
	/**
	 * taskCode is the number the task was created with, such as 111 or 112.
	 */
	void onTaskComplete(String result, int taskCode) throws JSONException, Exception;
}
