/*
 * Sends HTTP GET requests built from a base URL plus query parameters and returns the reply body
 * as text. GetResponse takes its parameters from a map, GetResponse1 parses them from a
 * brace-wrapped key=value list, and SavePayment splits a '~'-joined batch into several
 * GetResponse1 calls. Both request methods build a fresh DefaultHttpClient with the timeouts from
 * the shared fields and read the body through getASCIIContentFromEntity. Failures while sending or
 * reading are returned as message text in place of the body.
 */
package com.zenvotec.unicampus.shared;

import android.net.Uri;
import android.net.Uri.Builder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

public class KYCWSClient {

	private String m_strURL = "";

	public KYCWSClient(String strURL) {
		m_strURL = strURL;
	}

	public void setURL(String url) {
		this.m_strURL = url;
	}

	/**
	 * Milliseconds: 10 seconds to connect, and 15 seconds without data while reading.
	 */
	int timeoutConnection = 10000;
	int timeoutSocket = 15000;

	public String GetResponse(String url, HashMap<String, String> reqData) {
		String result = "";
		BasicHttpContext localContext = new BasicHttpContext();

		// HashMap order is unspecified, so parameters may appear in any order;
		// appendQueryParameter percent-encodes each key and value.
		Uri builtUri = Uri.parse(url).buildUpon().build();
		Builder b = builtUri.buildUpon();
		if (reqData != null) {
			for (String s : reqData.keySet()) {
				b.appendQueryParameter(s, reqData.get(s).toString());
			}
		}
		String sfinalURL = b.build().toString();

		HttpGet httpGet = new HttpGet(sfinalURL);
		Log.d("URL", sfinalURL);

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpGet, localContext);
			result = getASCIIContentFromEntity(response.getEntity());
			Log.d("RESPONSE", result);
		} catch (ConnectTimeoutException e) {
			// A connect timeout yields a fixed message; any other exception yields its localized
			// message, which may be null.
			result = "Internet Connection is too slow, Try again";
		} catch (Exception e) {
			result = e.getLocalizedMessage();
		}

		return result;
	}

	public String SavePayment(String url, String arg) {
		String result = "";
		// Example: '{a=1}~{a=2}' sends two requests, one per brace-wrapped list, and returns only
		// the second reply; earlier replies, failures included, are dropped.
		if (arg.contains("~")) {
			String[] args = arg.split("~");
			for (String s : args) {
				result = GetResponse1(url, s);
			}
		} else {
			result = GetResponse1(url, arg);
		}

		return result;
	}

	public String GetResponse1(String url, String arg) {
		String result = "";
		try {
			BasicHttpContext localContext = new BasicHttpContext();

			Uri builtUri = Uri.parse(url).buildUpon().build();
			Builder b = builtUri.buildUpon();

			if (arg.length() > 0) {
				// Drops the surrounding braces: '{id=5, name=A#B}' becomes 'id=5, name=A#B' and
				// splits into 'id=5' and ' name=A#B'.
				arg = arg.substring(1, arg.length() - 1);
				String[] newArg = arg.split(",");

				for (String argValue : newArg) {
					if (argValue == null || argValue.equalsIgnoreCase(""))
						continue;
					if (argValue.contains("=")) {
						// Entries with no '=' are skipped; split drops trailing empty strings, so
						// 'key=' gives one element and is sent with an empty value, and anything
						// after a second '=' is discarded.
						String[] reqArg = argValue.split("=");

						if (reqArg.length >= 2) {
							if (reqArg[1].contains("#")) {
								// '#' stands for a comma inside a value, since a plain comma would
								// split the list: 'name=A#B' is sent as name=A,B.
								reqArg[1] = reqArg[1].replace("#", ",");
							}
						}

						if (reqArg.length > 1)
							b.appendQueryParameter(reqArg[0].trim(),
									reqArg[1].trim());
						else
							b.appendQueryParameter(reqArg[0].trim(), "");

					}
				}
			}

			// Undo the encoding of some special characters
			String sfinalURL = b
					.build()
					.toString()
					.replace("%25", "%")
					.replace("~", ",")
					.replace("$", ",")
					.replace("%24", ",")
					.replace("%2F", "/");

			// Query parameters may hold credentials, so only the base URL is logged
			Log.d("URL", url);
			HttpGet httpGet = new HttpGet(sfinalURL);

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpGet, localContext);
			result = getASCIIContentFromEntity(response.getEntity());

			Log.d("RESPONSE", result);
		} catch (ConnectTimeoutException e) {
			result = "Internet Connection is too slow, Try again";
		} catch (Exception e) {

			result = e.getLocalizedMessage();
		}

		return result;
	}

	protected String getASCIIContentFromEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		StringBuffer out = new StringBuffer();
		// Reads 4096-byte chunks until read returns -1 at the end of the stream, decoding each
		// chunk with the platform default charset.
		int n = 1;
		while (n > 0) {
			byte[] b = new byte[4096];
			n = in.read(b);
			if (n > 0)
				out.append(new String(b, 0, n));
		}
		return out.toString();
	}

}
