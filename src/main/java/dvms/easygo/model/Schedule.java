package dvms.easygo.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A trip in a driver's history: its time, the customer's phone (label) and the price (amount).
 */
public class Schedule {

	private Calendar time;
	private String label;
	private double amount;

	public Schedule() {
	}

	/** The time in the given SimpleDateFormat pattern. */
	public String formatTime(String pattern) {
		return new SimpleDateFormat(pattern).format(time.getTime());
	}

	public void setTime(Calendar time) {
		this.time = time;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
