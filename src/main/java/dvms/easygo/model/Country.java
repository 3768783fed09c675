/*
 * A mutable holder filled field by field through setters, with no validation; strings stay null
 * and numbers 0 until they are set.
 */
package dvms.easygo.model;

/**
 * A country row of the local database.
 */
public class Country {

	// row _id
	private int id;
	// country name
	private String name;
	// zipcode column: ISO code such as "VN"
	private String zipcode;
	// code column: dial code such as "84"
	private String dialCode;
	// server zone
	private String zone;
	// col_order
	private int order;
	// currency
	private String currency;
	// server id of the country
	private int serverId;

	public Country() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The ISO code is kept apart from the dial code; do not mix the two.
	 */
	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getDialCode() {
		return dialCode;
	}

	public void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
