/*
 * Runs a background loop that, while the user is logged in and online, reads route and location
 * IDs from the app settings and sends them to the SendNotificationByLocation endpoint as a GET
 * query, then writes the reply to the audit log. All state is shared through the
 * UnicampusJobManager. Its bStopRunning flag ends the loop, its semaphore controls the pauses, and
 * its URL and client are refreshed from settings on each pass. When logged out or offline, the
 * thread blocks until the semaphore is set; otherwise it waits up to two minutes between reports.
 */
package com.zenvotec.unicampus.shared;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class WorkerThreadUnicap extends Thread 
{
	int m_nRetryInterval = 15;
	UnicampusJobManager unicapJobManager = null;
	boolean bexit = false;
	public WorkerThreadUnicap(UnicampusJobManager unicapJobManager) 
	{
		this.unicapJobManager = unicapJobManager;
	}
	public void run() 
	{
				
		while (!unicapJobManager.bStopRunning) 
		{
			// The event is cleared first, so the wait at the end of this pass ends early only for
			// a setEvent raised after this point.
			unicapJobManager.unicapSemaphore.resetEvent();
			bexit =false;
			try 
			{
				// The URL is read again on every pass, so a changed SettingURL takes effect on the
				// next iteration.
				unicapJobManager.m_strUrl = unicapJobManager.m_appSettings.getAppSetting("SettingURL");
				unicapJobManager.m_client.setURL(unicapJobManager.m_strUrl);
				
				if (unicapJobManager.dad.bLoggedIn
						&& unicapJobManager.dad.bOnline)
				{
					String strRouteID = unicapJobManager.m_appSettings
							.getAppSetting("RouteId");

					String strLocationID = unicapJobManager.m_appSettings
							.getAppSetting("LocationId");
					
					// Nothing is sent unless both IDs are non-empty, but the thread still waits
					// afterward.
					if (!strRouteID.equalsIgnoreCase("")
							&& !strLocationID.equalsIgnoreCase("")) 
					{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("RouteId", strRouteID);
						map.put("LocationId", strLocationID);
						map.put("PartnerID",unicapJobManager.m_appSettings.getAppSetting("PartnerID"));
						map.put("AcademicYearID",unicapJobManager.m_appSettings.getAppSetting("AcademicYearID"));
						// The map's string form, for example {RouteId=7, LocationId=3}, is what
						// GetResponse splits back into query parameters; HashMap gives no fixed
						// key order.
						String strResponse = GetResponse(unicapJobManager.m_strUrl+"SendNotificationByLocation/?",map.toString());

						Log.d("UNICAMPUS", "MATCHING");
						AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.
						getAppSetting("USERNAME"),":UnicampusJobManger",":Location Matched : " ,": Location Updated : "+strResponse);
					}
					// The wait is 120000 ms, which is two minutes, and a setEvent ends it sooner.
					unicapJobManager.unicapSemaphore.waitEventForTime(120000);
				}
				else 
				{
					// The thread stays blocked until other code calls setEvent on the shared
					// semaphore.
					unicapJobManager.unicapSemaphore.waitEvent();
				}
			} 
			catch (Exception ex) 
			{
				// After logging, the loop starts its next pass at once, without waiting on the
				// semaphore.
				AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.
				getAppSetting("USERNAME"),":UnicampusJobManger",
				":Exception : BackgroundThread"+ex.getLocalizedMessage(),ex.toString());
				Log.e("Thread State", unicapJobManager.workerUnicap.getState()
						.toString());
				Log.e("CatchException", ex.toString());
			}
		}
		
	}
	public double round(double value, int places) 
	{
		// The value is rounded half up through BigDecimal; for example, round(1.25, 1) gives 1.3,
		// because 1.25 is exact in binary.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	public String GetResponse(String strServiceUrl,String jsonobjSend)
	{
		 String strResponseStatus ="";
		 try 
	     {
			HttpClient httpclient = new DefaultHttpClient();
	        HttpContext localContext = new BasicHttpContext();
	        
	        Uri.Builder uriBuilder = Uri.parse(strServiceUrl).buildUpon();
	        // An empty string sends the bare service URL with no query.
	        if (jsonobjSend.length() > 0) 
	    	{
	        	// Strip the surrounding braces of the map's string form
	        	jsonobjSend = jsonobjSend.substring(1, jsonobjSend.length() - 1);
	        	for (String strOneValue : jsonobjSend.split(",")) 
	        	{
	        		// Each comma-separated entry must contain '='; an entry with nothing after '='
	        		// is skipped, and only the text between the first and second '=' becomes the
	        		// value.
	        		if (strOneValue != null && !strOneValue.equalsIgnoreCase("") && strOneValue.contains("="))
	        		{
	        			String[] strPair = strOneValue.split("=");
	        			if (strPair.length > 1)
	        			{
	        				uriBuilder.appendQueryParameter(strPair[0].trim(),strPair[1].trim());
	        			}
	        		}
				}
	    	}
	        String strURL = uriBuilder.build().toString();
	        // After encoding, '%25' is turned back into '%', so already-encoded sequences pass
	        // through, and '~' becomes a comma, so a value can carry a comma past the split above.
	        strURL = strURL.replace("%25", "%").replace("~", ",");
	        final HttpGet getRequest = new HttpGet(strURL);
	        AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.
					getAppSetting("USERNAME"),":UnicampusJobManger",":GetResponse : " ,strURL);
	        HttpResponse response = httpclient.execute(getRequest, localContext);
		    strResponseStatus = getASCIIContentFromEntity(response.getEntity());
		   
		 } 
		 catch (Exception e) 
		 {
			 AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.
						getAppSetting("USERNAME"),":UnicampusJobManger",":Exception : GetResponse : " 
			 ,e.getLocalizedMessage());
			 // On failure, the exception message is returned in place of a response body.
			 strResponseStatus = e.getLocalizedMessage();
		 }		
		return strResponseStatus;
	}

	public String getASCIIContentFromEntity(HttpEntity entity) 
			throws IllegalStateException, IOException 
	{
	    // The body is read 4096 bytes at a time until read returns 0 or -1, and each chunk is
	    // decoded with the platform default charset; the stream is not closed here.
	    InputStream in = entity.getContent();
	    StringBuffer out = new StringBuffer();
	    int n = 1;
	    while (n>0) 
	    {
	        byte[] b = new byte[4096];
	        n =  in.read(b);

	        if (n>0) out.append(new String(b, 0, n));
	    }

	    return out.toString();
	}
}
