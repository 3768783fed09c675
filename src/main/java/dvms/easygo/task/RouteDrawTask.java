/*
 * Parses a Directions response on a worker thread and draws it on the UI thread. doInBackground
 * uses DirectionsResult to turn the JSON into lists of point maps and copies the start and end
 * addresses, duration and distance into the DirectionsFetcher. onPostExecute may fill the info
 * panel and recreate the start and end markers. It then builds a polyline from the points, draws
 * it unless AppHelper.isRunning is set, and, when trackUser is set, places markers at the route's
 * ends according to userType.
 */
package dvms.easygo.task;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import dvms.easygo.R;
import dvms.easygo.fragment.MapFragment;
import dvms.easygo.model.DirectionsResult;
import dvms.easygo.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

class RouteDrawTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

	final DirectionsFetcher fetcher;

	RouteDrawTask(DirectionsFetcher fetcher) {
		super();
		this.fetcher = fetcher;
	}

	@Override
	protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

		// Stays null unless the status field is exactly "OK". A status other than OK, empty input
		// or JSON that fails to parse all lead to nothing being drawn.
		List<List<HashMap<String, String>>> routes = null;

		try{
			JSONObject jObject = new JSONObject(jsonData[0]);
			if(jObject.getString("status").equals("OK")){
				DirectionsResult directionsResult = new DirectionsResult();
				routes = directionsResult.parseRoutes(jObject);
				// Written here so that onPostExecute and the activity can read them after the
				// parse.
				fetcher.startAddress = directionsResult.getStartAddress();
				fetcher.endAddress = directionsResult.getEndAddress();
				fetcher.duration = directionsResult.getDurationText();
				fetcher.distance = directionsResult.getDistanceValue();
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return routes;

	}

	@Override
	protected void onPostExecute(List<List<HashMap<String, String>>> result) {	
		if(result == null){
			return;
		}
		List<LatLng> points;

		// The panel is updated only while infoPending is set and both views are attached. The
		// addresses and distance go to the activity, and the text reads as the start label then
		// the start address, a blank line, then the end label and address. The close button is
		// enabled and the activity's map mode is set to 0.
		if(fetcher.infoPending && fetcher.infoText != null && fetcher.closeButton != null){
			fetcher.activity.setStartAddress(fetcher.startAddress);
			fetcher.activity.setEndAddress(fetcher.endAddress);
			fetcher.activity.setRouteDistance(fetcher.distance);
			String info = fetcher.activity.getString(R.string.label_startpoint) + ": " + 
							fetcher.startAddress + "\n\n" + fetcher.activity.getString(R.string.label_endpoint) + 
							": " + fetcher.endAddress;
			fetcher.infoText.setText(info);
			fetcher.infoText.setTextSize(13f);
			fetcher.closeButton.setText(fetcher.activity.getString(R.string.label_close));
			fetcher.closeButton.setEnabled(true);
			fetcher.activity.setMapMode(0);
			
			// Existing start and end markers are replaced by new ones at the same positions, with
			// default icons of hue 120 (green) and hue 0 (red). The old markers are removed first,
			// so only one pair remains.
			if (fetcher.activity.getStartMarker() != null
					&& fetcher.activity.getEndMarker() != null) {
				AppHelper.logError("Marker start va end khac null");
				LatLng startPos = fetcher.activity.getStartMarker().getPosition();
				LatLng endPos = fetcher.activity.getEndMarker().getPosition();
				fetcher.activity.getStartMarker().remove();
				fetcher.activity.getEndMarker().remove();
				fetcher.activity.setStartMarker(fetcher.map.addMarker(new MarkerOptions().position(startPos)
						.icon(BitmapDescriptorFactory.defaultMarker(120f))));
				fetcher.activity.setEndMarker(fetcher.map.addMarker(new MarkerOptions().position(endPos)
						.icon(BitmapDescriptorFactory.defaultMarker(0f))));
	
			}
			
			// Cleared so that each setInfoPending(true) fills the panel only once.
			fetcher.infoPending = false;
		}
		
		// Each point map must hold "lat" and "lng" strings. fetcher.routeLine is replaced for
		// every route, so after the loop it holds only the last route. An empty result leaves
		// routeLine unchanged.
		for(int i=0;i<result.size();i++){
			points = new ArrayList<LatLng>();
			fetcher.routeLine = new PolylineOptions();

			List<HashMap<String, String>> path = result.get(i);

			for(int j=0;j<path.size();j++){
				HashMap<String,String> point = path.get(j);

				double lat = Double.parseDouble(point.get("lat"));
				double lng = Double.parseDouble(point.get("lng"));
				LatLng position = new LatLng(lat, lng);

				points.add(position);
			}

			fetcher.routeLine.addAll(points);
			fetcher.routeLine.width(8f);
			// An alpha of 128 out of 255 makes this 8 px blue line about half transparent.
			fetcher.routeLine.color(Color.argb(128, 0, 102, 176));
			fetcher.routeLine.geodesic(true);
			fetcher.routeLine.zIndex(1f);
			
		}

		// The same options are drawn twice: first as the 8 px blue line, then widened to 15 px and
		// recoloured a translucent pink. The map builds each polyline from the options at the
		// moment of the call, so the first line keeps its own style. When AppHelper.isRunning is
		// true, neither line is drawn.
		if(!AppHelper.isRunning){
			fetcher.map.addPolyline(fetcher.routeLine);
			fetcher.routeLine.width(15f);
			fetcher.routeLine.color(Color.argb(128, 255, 128, 128));
			fetcher.routeLine.geodesic(true);
			
			fetcher.map.addPolyline(fetcher.routeLine);
		}
		
		// Uses the first and last points of the last built route as its two ends, so routeLine
		// must hold at least one point.
		if(fetcher.trackUser){
			List<LatLng> list = fetcher.routeLine.getPoints();
			LatLng source = list.get(0);
			LatLng destination = list.get(list.size()-1);
			
			AppHelper.logError("User here = "+fetcher.userType);
			// User types 0 and 3 get the guest icon at the route start and the taxi icon at its
			// end, replacing any earlier shadow marker. The distance is passed to
			// MapFragment.estimatedDistance and to the activity.
			if(fetcher.userType == 0 || fetcher.userType == 3){
				
				fetcher.activity.setMyMarker(fetcher.map.addMarker(new MarkerOptions().position(source)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_guest))));
				
				if(fetcher.activity.getShadowMarker() != null)
					fetcher.activity.getShadowMarker().remove();
				fetcher.activity.setShadowMarker(fetcher.map.addMarker(new MarkerOptions().position(destination)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_taxi_choose))));
				MapFragment.estimatedDistance = fetcher.distance;
				fetcher.activity.setEstimatedDistance(fetcher.distance);
				
					
				// Recentres the camera on the taxi marker and keeps the current zoom and bearing.
				// The info window opens only when AppHelper.isRunning is false.
				LatLng center = new LatLng(fetcher.activity.getShadowMarker().getPosition().latitude, 
						fetcher.activity.getShadowMarker().getPosition().longitude);
				CameraPosition camPos = new CameraPosition.Builder().target(center)
							.zoom(fetcher.map.getCameraPosition().zoom).bearing(fetcher.map.getCameraPosition().bearing).build();
				fetcher.map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
				if(!AppHelper.isRunning)
					fetcher.activity.getShadowMarker().showInfoWindow();
				
			}else if(fetcher.userType == 1){
				
				// User type 1 gets the taxi icon at the start and the guest icon at the end. The
				// guest marker's title shows the distance followed by "meters" and the note, and
				// its info window opens only when AppHelper.isRunning is false.
				fetcher.pickupMarker = fetcher.map.addMarker(new MarkerOptions().position(source)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_taxi_choose)));
				fetcher.activity.setMyMarker(fetcher.pickupMarker);
				
				fetcher.guestMarker = fetcher.map.addMarker(new MarkerOptions().position(destination)
						.title("estimated distance\n" + fetcher.distance + " meters\n" + fetcher.note)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_guest)));
				if(!AppHelper.isRunning)
					fetcher.guestMarker.showInfoWindow();
				fetcher.activity.setWaypointMarker(fetcher.guestMarker);
		
			}
		}
	}
}
