/*
 * Holds the state for drawing a driving route between two points on a GoogleMap. requestRoute
 * clears the map, builds a Directions web-service URL and starts a DownloadTask. That task fetches
 * the JSON through fetchUrl and hands it to a RouteDrawTask, which writes the addresses, duration
 * and distance back into the package-visible fields and draws the polyline and markers.
 * RouteDrawTask reads the views and the infoPending, trackUser, userType and note fields when the
 * route arrives, so they must be set before requestRoute.
 */
package dvms.easygo.task;

import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import dvms.easygo.ActivityWindow;
import dvms.easygo.util.AppHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DirectionsFetcher {

	/**
	 * Base of the Google web services (Directions here, Geocode in CountryLookupTask); a setting, like
	 * HttpClientUtil's server URLs.
	 */
	public static String googleApiUrl = "https://maps.googleapis.com";

	GoogleMap map;
	/**
	 * Replaced by RouteDrawTask for each route. After drawing it holds the last route's points,
	 * and the tracking step takes its end markers from them.
	 */
	PolylineOptions routeLine;
	
	String startAddress;
	String endAddress;
	String duration;
	String distance;
	
	ActivityWindow activity;
	TextView infoText;
	Button closeButton;
	/**
	 * When this is true and both infoText and closeButton are set, the next route drawn fills the
	 * info panel. RouteDrawTask then sets it back to false, so it applies to one route only.
	 */
	boolean infoPending = false;
	
	/**
	 * When trackUser is set, markers are placed at the route's two ends. userType 0 or 3, or 1,
	 * decides which icons go where, and other values place none.
	 */
	boolean trackUser = false;
	int userType = -1;
	private double zoom = -1;
	/**
	 * Appended to the guest marker's title in the userType 1 branch.
	 */
	String note = "";
	
	Marker pickupMarker;
	Marker guestMarker;
	
	public DirectionsFetcher(GoogleMap map, ActivityWindow activity) {
		this.map = map;
		this.activity = activity;
	}
	
	/**
	 * Runs on the worker thread, called by DownloadTask. It returns the whole response body with
	 * the lines joined and no line breaks. Any failure while connecting or reading is logged and
	 * yields an empty string instead of an exception. Only closing the stream can throw
	 * IOException.
	 */
	String fetchUrl(String url) throws IOException{

		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try{
			URL httpUrl = new URL(url);

			urlConnection = (HttpURLConnection) httpUrl.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb  = new StringBuffer();

			String line = "";
			while( ( line = br.readLine())  != null){
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		}catch(Exception e){
			Log.d("Exception while downloading url", e.toString());
		}finally{
			if(iStream != null)
				iStream.close();
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		AppHelper.logInfo("-=-=-=-=-=-===-=-=-=-=-=-=-=-=-=-");
		AppHelper.logDebug(data);
		AppHelper.logInfo("-=-=-=-=-=-===-=-=-=-=-=-=-=-=-=-");
		return data;
	}
	
	/**
	 * Coordinates use Java's default double text. For example, (10.5, 106.7) to (10.8, 106.6)
	 * gives googleApiUrl +
	 * "/maps/api/directions/json?origin=10.5,106.7&destination=10.8,106.6&sensor=false".
	 */
	private String buildUrl(LatLng source, LatLng destination){
		// Origin of route
		String str_origin = "origin="+source.latitude+","+source.longitude;

		// Destination of route
		String str_dest = "destination="+destination.latitude+","+destination.longitude;

		// Sensor flag
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin+"&"+str_dest+"&"+sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		return googleApiUrl + "/maps/api/directions/" + output+"?"+parameters;
	}
	
	public void setCloseButton(Button close) {
		this.closeButton = close;
	}

	public void setInfoText(TextView info) {
		this.infoText = info;
		
	}

	/**
	 * Call this on the UI thread, because it clears the map and starts an AsyncTask. map.clear()
	 * removes every marker and polyline already on the map, including the activity's. Each call
	 * starts a new download.
	 */
	public void requestRoute(LatLng source, LatLng destination) {
		map.clear(); 
		String url = buildUrl(source, destination);
		DownloadTask task = new DownloadTask(this);
		task.execute(url); // Start downloading json data from Google Directions API
	}

	public void setInfoPending(boolean infoPending) {
		this.infoPending = infoPending;
	}
	
	
}
