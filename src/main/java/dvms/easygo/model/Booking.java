/*
 * A mutable holder filled through setters, with no validation. It implements Serializable with a
 * fixed version id so it can be written as one object graph. A new Booking has null strings and
 * date and 0 for every number.
 */
package dvms.easygo.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A trip in a customer's history: the driver's name, phone and registration number, the time,
 * the price and the pickup and destination points.
 */
public class Booking implements Serializable {

	/**
	 * A fixed id keeps already serialized Bookings readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String regNumber;
	/**
	 * Calendar is mutable, and getDate returns this same object, so changes made by a caller show
	 * here.
	 */
	private Calendar date;
	private double price;
	/**
	 * The pickup and destination points are stored as separate latitude and longitude doubles, 0
	 * until set.
	 */
	private double pickupLat;
	private double pickupLng;
	private double destinationLat;
	private double destinationLng;

	public Booking() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRegNumber() {
		return regNumber;
	}

	public void setRegNumber(String regNumber) {
		this.regNumber = regNumber;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPickupLat() {
		return pickupLat;
	}

	public void setPickupLat(double pickupLat) {
		this.pickupLat = pickupLat;
	}

	public double getPickupLng() {
		return pickupLng;
	}

	public void setPickupLng(double pickupLng) {
		this.pickupLng = pickupLng;
	}

	public double getDestinationLat() {
		return destinationLat;
	}

	public void setDestinationLat(double destinationLat) {
		this.destinationLat = destinationLat;
	}

	public double getDestinationLng() {
		return destinationLng;
	}

	public void setDestinationLng(double destinationLng) {
		this.destinationLng = destinationLng;
	}
}
