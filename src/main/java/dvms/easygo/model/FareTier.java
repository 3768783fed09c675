/*
 * A serializable, mutable holder whose fields are set one by one; a new tier has id -1, kind 0,
 * distance 0, price 0, title 0 and currency "". Driver relies on kmOrder to walk the tiers when it
 * prices a trip, finds the minimum fare and writes the fare text.
 */
package dvms.easygo.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One fare tier of a driver: up to distanceKm (or, for the final tier, above it) the price per
 * distance unit. kind is the JSON "ismile" (0 km, 1 miles), titleCode the JSON "title" (1 marks the
 * final open-ended "larger than" tier), currency the JSON "money".
 */
public class FareTier implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Orders tiers by distance; at the same distance the final tier (title 1) comes last. */
	public static Comparator<FareTier> kmOrder = new Comparator<FareTier>() {
		@Override
		public int compare(FareTier lhs, FareTier rhs) {
			if (lhs.distanceKm != rhs.distanceKm) {
				// Distances are ints, so the comparison is exact.
				return lhs.distanceKm < rhs.distanceKm ? -1 : 1;
			}
			// With equal distances, title 0 minus title 1 gives -1, so the final tier sorts after
			// the other one.
			return lhs.titleCode - rhs.titleCode;
		}
	};

	// -1 marks a tier the server has not stored yet
	private int tierId = -1;
	private int kind;
	private int distanceKm;
	/**
	 * The price per distance unit, multiplied by the distance covered in Driver.calculateCost.
	 */
	private double price;
	private int titleCode;
	/**
	 * Written after the price in Driver.getPriceText; an empty currency leaves a trailing space
	 * there.
	 */
	private String currency = "";

	public FareTier() {
	}

	public int getTierId() {
		return tierId;
	}

	public void setTierId(int tierId) {
		this.tierId = tierId;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getDistanceKm() {
		return distanceKm;
	}

	public void setDistanceKm(int distanceKm) {
		this.distanceKm = distanceKm;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getTitleCode() {
		return titleCode;
	}

	public void setTitleCode(int titleCode) {
		this.titleCode = titleCode;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
