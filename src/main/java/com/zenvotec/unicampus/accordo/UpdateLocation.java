/*
 * Finds the device's coordinates and shows a street address for them in a text field. The submit
 * button calls getLocation, which uses checkGpsSettings to decide whether to prompt the user
 * (showAlert, then the system location settings) or to ask LocationService for a fix right away.
 * m_Handler receives the fix as a "lat, long" string and, when the network is up, starts
 * UpdateLocationAsync. That task reverse-geocodes in the background and puts the first result's
 * formatted_address into the EditText. Whether the device has GPS is detected once, cached in
 * shared preferences, and must be known before LocationService is built.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.GeocodeLookup;
import com.zenvotec.unicampus.shared.LocationService;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class UpdateLocation extends Activity
{
	/**
	 * Request code for the settings screen; onActivityResult acts only on results carrying it.
	 */
	private final static int LOCATION_CODE = 1;
	/**
	 * The only Message.what value the handler acts on; messages with other codes are ignored.
	 */
	private final static int UPDATE_ADDRESS = 2;
	EditText m_etCurrentLocation;
	Button m_submit;
	String m_strLocation;
	AppSettings m_appSettings;
	LocationService m_locationService;
	/**
	 * 1 means GPS present, -1 absent, 0 unknown; checkForGpsSupport overwrites this starting value
	 * from preferences.
	 */
	int m_nGpsAvail = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_location);
		m_etCurrentLocation = (EditText) findViewById(R.id.et_currentlocation);
		new NetWorkStatus(this);
		m_appSettings = new AppSettings(UpdateLocation.this);
		m_submit = (Button) findViewById(R.id.button1);

		m_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				getLocation();
			}
		});
		
		Button btnStop = (Button) findViewById(R.id.button2);
		btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// m_locationService is assigned at the end of onCreate, so it exists before either
				// button can be tapped.
				m_locationService.removeUpdates();
			}
		});
		// Must run before the next line, because the LocationService constructor receives
		// m_nGpsAvail.
		checkForGpsSupport();
		m_locationService = new LocationService(UpdateLocation.this, m_Handler, m_nGpsAvail);
	}

	Handler m_Handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == UPDATE_ADDRESS)
			{
				String strLatLong = (String) msg.obj;
				// For example "12.5, 77.6" splits into two parts; a string without exactly one ",
				// " separator is dropped.
				String[] strCoord = strLatLong.split(", ");
				if (strCoord.length == 2)
				{
					Double lat = Double.parseDouble(strCoord[0]);
					Double longi = Double.parseDouble(strCoord[1]);

					Toast.makeText(getApplicationContext(), "" + lat + " , " + longi, Toast.LENGTH_LONG).show();

					// When offline, the coordinates still appear in the toast but no address
					// lookup starts.
					if (NetWorkStatus.getNetWorkStatus())
					{
						new UpdateLocationAsync().execute(lat, longi);
					}
				}
			}
		}

	};
	
	public void checkForGpsSupport()
	{
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		SharedPreferences getPrefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		// An absent key yields 0, which triggers the provider scan; a stored 1 or -1 skips it on
		// later launches.
		m_nGpsAvail = getPrefs.getInt("GpsAvailable", 0);
		if (m_nGpsAvail == 0)
		{
			List<String> allProviders = lm.getAllProviders();
			boolean bGpsSupport = allProviders.contains(android.location.LocationManager.GPS_PROVIDER);

			if (bGpsSupport)
			{
				SharedPreferences.Editor preferencesEditor = getPrefs.edit();
				preferencesEditor.putInt("GpsAvailable", 1);
				preferencesEditor.commit();
				m_nGpsAvail = 1;
			}
			else
			{
				SharedPreferences.Editor preferencesEditor = getPrefs.edit();
				preferencesEditor.putInt("GpsAvailable", -1);
				preferencesEditor.commit();
				m_nGpsAvail = -1;
			}
		}
	}

	protected void getLocation()
	{

		// Example: on a GPS device with GPS on and network off, the result is 1 and the user is
		// asked to enable both.
		int disabledproviders = checkGpsSettings();

		if (disabledproviders == 1)
		{
			showAlert("Would you like to enable Gps and Network?", "Yes", "No");
		}
		else if (disabledproviders == 2)
		{
			showAlert("Would you like to enable  Network?", "Yes", "No");
		}
		else
		{
			m_locationService.identifyLocation("DYNAMIC", 5);
		}
	}

	// 1: GPS or network disabled on a GPS device, 2: network disabled otherwise, 0: ready
	protected int checkGpsSettings()
	{
		boolean m_bGpsEnabled = false;
		boolean m_bNwEnabled = false;
		int disabledproviders = 0;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		m_bNwEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (m_nGpsAvail == 1)
		{
			
			m_bGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Result is 1 if either provider is off; only both enabled leaves it at 0.
			if (!(m_bGpsEnabled && m_bNwEnabled))
			{
				disabledproviders = 1;
			}
		}
		else
		{
			// Without GPS, only the network provider is checked.
			if (!m_bNwEnabled)
				disabledproviders = 2;
		}
		return disabledproviders;
	}

	public void showAlert(String message, final String positive, final String negative)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id)
			{
				// The action depends on the button label, so a caller passing a label other than
				// "Yes" gets a button that does nothing.
				if (positive.equalsIgnoreCase("Yes"))
				{
					enableLocationSettings();
				}
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id)
			{
				if (negative.equalsIgnoreCase("No"))
					dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}

	private void enableLocationSettings()
	{
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Returning from the settings screen lands in onActivityResult with LOCATION_CODE.
		startActivityForResult(settingsIntent, LOCATION_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if (requestCode == LOCATION_CODE)
			{
				// The provider state is read again instead of using resultCode, and location
				// starts only if both checks now pass.
				int status = checkGpsSettings();
				if (status == 0)
				{
					m_locationService.identifyLocation("DYNAMIC", 5);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("ERROR", e.toString());
			e.printStackTrace();
		}

	}

	class UpdateLocationAsync extends AsyncTask<Double, Void, String>
	{

		@Override
		protected String doInBackground(Double... params)
		{
			// Runs off the UI thread; m_strLocation first holds the raw response and is replaced
			// by the parsed address in onPostExecute.
			m_strLocation = GeocodeLookup.reverseGeocode(params[0], params[1]);
			return m_strLocation;
		}

		@Override
		protected void onPostExecute(String result)
		{

			// onPostExecute runs on the UI thread, which is why it can update the EditText
			// directly.
			if (m_appSettings != null && m_appSettings.isJSONValid(result))
			{
				try
				{
					JSONObject json = new JSONObject(result);

					if (json.has("results"))
					{
						JSONArray push_array = json.getJSONArray("results");

						if (push_array != null && push_array.length() > 0)
						{
							// Only the first entry of "results" is used; an empty array leaves the
							// field unchanged.
							JSONObject json_push = push_array.getJSONObject(0);
							m_strLocation = json_push.getString("formatted_address");
							m_etCurrentLocation.setText(m_strLocation);
						}
					}
				}
				catch (Exception e)
				{
					// A parse failure leaves the text field as it was.
					e.printStackTrace();
				}
			}
		}

	}
}
