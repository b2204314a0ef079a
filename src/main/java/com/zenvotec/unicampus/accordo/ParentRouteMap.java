package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenvotec.unicampus.shared.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows a fixed list of stops as red markers. A route is fetched from the Google Directions API
 * and drawn for each pair of consecutive stops.
 */
public class ParentRouteMap extends Activity implements OnMapReadyCallback
{


    Typeface m_TypeFace;
    GoogleMap googleMap;
    ArrayList<LatLng> markerPoints;
    ArrayList<String> locationPoints;

    AutoCompleteTextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parent_map);

        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.title_parent_map));

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        locationPoints = new ArrayList<String>();
        // Each entry has the form "lat,lng,name". LoadDirectionMap reads parts 0 and 1 and
        // spinnerValues reads part 2, so a comma inside a name would cut the name short.
        locationPoints.add("17.4500,78.5000,Secunderabad");
        locationPoints.add("17.4449,78.4694,Begumpet");
        locationPoints.add("17.4368,78.4439,Ameerpet");
        locationPoints.add("17.4833,78.4167,Kukatpally");
        locationPoints.add("17.4968,78.3614,Miyapur");
        locationPoints.add("17.5300,78.2700,Patancheru");

        mTextView=(AutoCompleteTextView)findViewById(R.id.spinner);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        // Runs after the typeface is created, because spinnerValues applies it.
        spinnerValues();

    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        googleMap=map;
        // googleMap is null until this callback, so the markers and routes can only be loaded from
        // here.
        LoadDirectionMap();
    }
    public void LoadDirectionMap()
    {

        // Initializing
        markerPoints = new ArrayList<LatLng>();


        LatLng pp = new LatLng(17.457165, 78.500487);

        // Requires location permission to have been granted already; otherwise the maps library
        // throws SecurityException.
        googleMap.setMyLocationEnabled(true);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pp, 10));


        for (int i = 0; i < locationPoints.size(); i++) {

            String[] sliptValue = locationPoints.get(i).split(",");


            LatLng point = new LatLng(Double.parseDouble(sliptValue[0]),
                    Double.parseDouble(sliptValue[1]));

            // Adding new item to the ArrayList
            markerPoints.add(point);

            // Creating MarkerOptions
            MarkerOptions options = new MarkerOptions();

            // Setting the position of the marker
            options.position(point);

            // Every location gets a red marker
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));


            // Add new marker to the Google Map Android API V2
            googleMap.addMarker(options);

        }

        // One request per consecutive pair: six stops give five requests, each running as its own
        // task. Tasks can finish in any order, and each draws its own polyline.
        for (int i = 0; i < markerPoints.size() - 1; i++) {
            int j = i + 1;
            // Checks, whether start and end locations are captured

            if (j <= markerPoints.size() - 1) {
                String url = getDirectionsUrl(markerPoints.get(i), markerPoints.get(j));

                // Start downloading json data from Google Directions API
                new DownloadTask().execute(url);
            }

        }
    }
    public void spinnerValues()
    {

        List<String> spinnerArray = new ArrayList<String>();


        // Adding new item to the ArrayList
        for (String location : locationPoints)
        {
            String[] splitValue = location.split(",");
            spinnerArray.add(splitValue[2]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1,
                spinnerArray);
        // A threshold of 100 keeps typing from ever filtering, and TYPE_NULL shows no keyboard.
        // The list therefore appears only through showDropDown in the touch listener.
        mTextView.setThreshold(100);
        mTextView.setSingleLine();
        mTextView.setAdapter(adapter);
        mTextView.setTypeface(m_TypeFace);
        mTextView.setTextColor(R.color.black);
        mTextView.clearFocus();
        mTextView.setInputType(InputType.TYPE_NULL);
        adapter.getFilter();

        mTextView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mTextView.showDropDown();
                // Returning false lets the view still handle the touch itself.
                return false;
            }
        });

        mTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
            {
            }
        });

    }
    /**
     * Method for create Url to Google Api url
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;

        // Sensor parameter
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output
                + "?" + parameters;


        return url;
    }

    /**
     * A method to download json data from Url
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to Url
            urlConnection.connect();

            // Reading data from Url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line;

            // Lines are joined without separators, which is harmless for JSON.
            while ((line = br.readLine()) != null) {

                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        }

        finally
        {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return data;
    }

    /**
     * Class to download data from Google Directions API
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try
            {
                // Fetching the data from Google Api URL
                data = downloadUrl(url[0]);

            }
            catch (Exception e)
            {
                Log.d("Background Task", e.toString());
            }
            return data;

        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Parsing starts here, after the download has finished, with one parser task per
            // download.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /** A class to parse the Google Directions in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>> >
    {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData)
        {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try
            {
                // An empty download makes this constructor throw. The exception is caught, routes
                // stays null, and onPostExecute returns without drawing.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result)
        {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            if (result == null)
            {
                return;
            }

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++)
            {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++)
                {
                    HashMap<String, String> point = path.get(j);

                    // Every point must carry parseable "lat" and "lng" values; a missing one makes
                    // parseDouble throw.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);

                lineOptions.color(Color.parseColor("#00BFFF"));

            }

            // Drawing the polyline of the last route in the Google Map
            if (lineOptions != null)
            {
                // An empty route list leaves lineOptions null, so nothing is drawn for this pair.
                googleMap.addPolyline(lineOptions);
            }
        }
    }
}
