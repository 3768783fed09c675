/*
 * A serializable, mutable driver record with defaults of -1 for the id and "" for text, so a new
 * Driver has no null strings. The three static comparators order search results. calculateCost,
 * getMinPrice and getPriceText all read fareTiers in FareTier.kmOrder; the first and last sort a
 * copy and getMinPrice takes its minimum, so the stored order is never changed.
 */
package dvms.easygo.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

/**
 * A driver: the own profile of a driver, or a driver found by a search. Its fare tiers price a
 * trip (calculateCost).
 */
public class Driver implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A mile in kilometres, for the tiers measured in miles (FareTier kind 1). */
	private static final double MILE_KM = 1.609344;

	/** Nearest first. */
	public static Comparator<Driver> distanceOrder = new Comparator<Driver>() {
		@Override
		public int compare(Driver lhs, Driver rhs) {
			return Double.compare(lhs.distance, rhs.distance);
		}
	};

	/** Best rated first (the top-voted search). */
	public static Comparator<Driver> ratingOrder = new Comparator<Driver>() {
		@Override
		public int compare(Driver lhs, Driver rhs) {
			// The arguments are swapped to give a descending order.
			return Float.compare(rhs.rating, lhs.rating);
		}
	};

	/** By name, A to Z. */
	public static Comparator<Driver> nameOrder = new Comparator<Driver>() {
		@Override
		public int compare(Driver lhs, Driver rhs) {
			// A name set to null makes this throw NullPointerException.
			return lhs.name.compareToIgnoreCase(rhs.name);
		}
	};

	private int driverId = -1;
	private String phone = "";
	private String name = "";
	private String vehicle = "";
	private String registryNumber = "";
	private String company = "";
	private String avatar = "";
	private String deviceKey = "";
	private String deviceType = "";
	private String make = "";
	private String model = "";
	private String year = "";
	private String trim = "";
	// the e-mail address
	private String email = "";
	// md5 of the password
	private String password = "";
	/**
	 * setFareTiers replaces this list by reference; getFareTiers returns it for callers to change
	 * in place.
	 */
	private List<FareTier> fareTiers = new ArrayList<FareTier>();
	private float rating;
	private double distance;
	private double longitude;
	private double latitude;

	public Driver() {
	}

	/**
	 * The fare for a trip of distance kilometres (km is its whole part; the fare is computed from
	 * distance). The tiers are walked in km order: each prices the stretch up to its own distance,
	 * and the final "larger than" tier (title 1, or else the last one) prices the rest. A tier of
	 * kind 1 measures its distance and price in miles.
	 */
	public double calculateCost(int km, double distance) {
		// Sorting a copy leaves the order in the stored list untouched.
		List<FareTier> tiers = new ArrayList<FareTier>(fareTiers);
		Collections.sort(tiers, FareTier.kmOrder);
		double cost = 0;
		double priced = 0;
		// With no tiers, or a distance of 0 or less, the loop never runs and the cost is 0.
		for (int i = 0; i < tiers.size() && priced < distance; i++) {
			FareTier tier = tiers.get(i);
			// unit is kilometres per pricing unit: 1.609344 for a miles tier, 1 otherwise.
			double unit = tier.getKind() == 1 ? MILE_KM : 1;
			// Example: tier A (1 km, 12000, title 0) and tier B (1 km, 10000, title 1) at distance
			// 3.5. A is not last, so upTo = 1 and the cost is 12000. B is last, so upTo = 3.5 and
			// the cost grows by 2.5 × 10000, giving 37000 in total.
			boolean last = tier.getTitleCode() == 1 || i == tiers.size() - 1;
			// A tier's limit is converted to kilometres before the comparison; a miles tier of 2
			// caps at 3.218688 km.
			double upTo = last ? distance : Math.min(distance, tier.getDistanceKm() * unit);
			// A tier whose limit does not pass the distance already priced, such as a second tier
			// at the same distance, adds nothing.
			if (upTo > priced) {
				// The stretch is converted back to the tier's unit before it is multiplied by the
				// price per unit.
				cost += (upTo - priced) / unit * tier.getPrice();
				priced = upTo;
			}
			if (last) {
				break;
			}
		}
		return cost;
	}

	/** The least a trip costs: the fare of the first tier's whole distance. */
	public double getMinPrice() {
		// No tiers means a minimum of 0.
		if (fareTiers.isEmpty()) {
			return 0;
		}
		// kmOrder picks the smallest distance and, on a tie, prefers the tier that is not final.
		FareTier first = Collections.min(fareTiers, FareTier.kmOrder);
		// Price times distance in the tier's own unit, so a tier of 1 km at 12000 gives 12000.
		return first.getPrice() * first.getDistanceKm();
	}

	/** The tiers as one line of text, e.g. "< 1 Km: 12,000 VND  > 1 Km: 10,000 VND". */
	public String getPriceText(Context context) {
		// The unit label is taken at index 1 for a miles tier and at index 0 otherwise.
		String[] units = context.getResources().getStringArray(R.array.arr_distance_unit);
		List<FareTier> tiers = new ArrayList<FareTier>(fareTiers);
		Collections.sort(tiers, FareTier.kmOrder);
		StringBuilder text = new StringBuilder();
		for (FareTier tier : tiers) {
			// Two spaces separate tiers, and none come before the first; no tiers gives "".
			if (text.length() > 0) {
				text.append("  ");
			}
			// "> " marks the final tier (title 1), "< " any other tier.
			text.append(tier.getTitleCode() == 1 ? "> " : "< ").append(tier.getDistanceKm())
					.append(' ').append(units[tier.getKind() == 1 ? 1 : 0]).append(": ")
					.append(AppHelper.formatPrice(tier.getPrice())).append(' ')
					.append(tier.getCurrency());
		}
		return text.toString();
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public String getRegistryNumber() {
		return registryNumber;
	}

	public void setRegistryNumber(String registryNumber) {
		this.registryNumber = registryNumber;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTrim() {
		return trim;
	}

	public void setTrim(String trim) {
		this.trim = trim;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<FareTier> getFareTiers() {
		return fareTiers;
	}

	public void setFareTiers(List<FareTier> fareTiers) {
		this.fareTiers = fareTiers;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
