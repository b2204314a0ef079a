/*
 * Posts a location string as a form field to a given URL on a background thread and only logs the
 * outcome.
 */
package com.zenvotec.unicampus.accordo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;

public class LocationWebService extends AsyncTask<String, String, Boolean> {
	@Override
	protected Boolean doInBackground(String... params) {

		// params[0] is the target URL and params[1] the location value, sent as the form field
		// location.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("location", params[1]));
		
		new DefaultHttpClient();
        HttpPost httppost = new HttpPost(params[0]);
       
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpClient client = new DefaultHttpClient(httpParameters);
        
        try {
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	HttpResponse response = client.execute(httppost);
        	StatusLine statusLine = response.getStatusLine();
        	// A non-200 reply closes the response stream and raises an IOException, which the
        	// catch below only prints.
        	if(statusLine.getStatusCode() == HttpStatus.SC_OK){
        	      Log.e("Google", "Server Responded OK");
        	}
        	else{
	        	  response.getEntity().getContent().close();
	        	  throw new IOException(statusLine.getReasonPhrase());        		
        	}
        } catch (Exception e) 
        {
        	e.printStackTrace();
        }
		// Returns null on every path, so callers receive no success result.
		return null;
	}
}
