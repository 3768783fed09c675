/*
 * A mutable holder filled through setters; time is null until setTime is called.
 */
package dvms.easygo.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A trip in a driver's history: its time, the customer's phone and the price.
 */
public class Schedule {

	private Calendar time;
	private String phone;
	private double price;

	public Schedule() {
	}

	/** The time in the given SimpleDateFormat pattern. */
	public String formatTime(String pattern) {
		// Builds a new formatter on every call, using the default locale and time zone; a null
		// time throws NullPointerException. The pattern "HH:mm" gives text such as "14:05".
		return new SimpleDateFormat(pattern).format(time.getTime());
	}

	public void setTime(Calendar time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
