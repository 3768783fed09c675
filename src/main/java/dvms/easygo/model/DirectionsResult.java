/*
 * parseRoutes must run before the getters, which return null until then; a second call overwrites
 * them with the new answer's first leg. Each route becomes one list of points, formed by joining
 * the decoded polylines of all steps of all its legs in order. A missing routes, legs, steps or
 * polyline key throws JSONException.
 */
package dvms.easygo.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions answer: the points of each route, decoded from the steps' encoded
 * polylines, and the addresses, duration and distance of the first leg.
 */
public class DirectionsResult {

	private String startAddress;
	private String endAddress;
	private String durationText;
	private String distanceValue;

	public DirectionsResult() {
	}

	/**
	 * One list per route; each point is a map with the keys "lat" and "lng".
	 */
	public List<List<HashMap<String, String>>> parseRoutes(JSONObject json) throws JSONException {
		// An answer with an empty routes array gives an empty list and leaves the getters null.
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = json.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONObject leg = jLegs.getJSONObject(j);
				// Only the first leg of the first route fills the summary fields; other routes
				// contribute points only.
				if (i == 0 && j == 0) {
					// optString yields "" for a missing address, while the duration and distance
					// lookups below throw when their keys are missing.
					startAddress = leg.optString("start_address");
					endAddress = leg.optString("end_address");
					durationText = leg.getJSONObject("duration").getString("text");
					// The distance "value" is kept as a string and is not converted to a number
					// here.
					distanceValue = leg.getJSONObject("distance").getString("value");
				}
				JSONArray jSteps = leg.getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String encoded = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					// Steps are appended one after another, so a point shared by two adjacent
					// steps appears twice.
					path.addAll(decodePolyline(encoded));
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Decodes an encoded polyline: each coordinate is the difference from the previous one, in
	 * 1e-5 degrees, zigzag-signed and written as 5-bit groups plus 63, low groups first.
	 */
	private List<HashMap<String, String>> decodePolyline(String encoded) {
		List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
		int index = 0;
		// lat and lng accumulate over the whole string, because each decoded value is an offset
		// from the previous point.
		int lat = 0;
		int lng = 0;
		// A string that ends in the middle of a group makes charAt run past the end and throw
		// StringIndexOutOfBoundsException.
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int c = 0; c < 2; c++) {
				int shift = 0;
				int result = 0;
				int b;
				do {
					// Subtracting 63 gives the 5-bit group plus its continuation bit. For example,
					// "A?" gives b = 2 and then b = 0, which decode to a latitude step of 1 and a
					// longitude step of 0.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// An odd result is negative, so 3 becomes ~1 = -2; an even result is positive, so
				// 4 becomes 2.
				delta[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			HashMap<String, String> point = new HashMap<String, String>();
			// Dividing by 1E5 turns the sum into degrees, and it is stored as a string; the "A?"
			// example gives lat "1.0E-5" and lng "0.0".
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			points.add(point);
		}
		return points;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public String getDurationText() {
		return durationText;
	}

	public String getDistanceValue() {
		return distanceValue;
	}
}
