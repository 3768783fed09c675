/*
 * State lives only in memory on the application object, so it lasts as long as the process and is
 * lost when the process dies. The value -1 for ids and type and "" for strings mean "not set". The
 * setters store values as given and never check them.
 */
package dvms.easygo.model;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import dvms.easygo.crypto.EasyGoDao;

/**
 * The application object: the session of the logged-in user and the state of the current trip.
 * Every screen reaches it by casting getApplicationContext().
 */
public class AppData extends Application {

	// 0 customer, 1 driver, 3 driver in customer mode, -1 nobody logged in
	private int userType = -1;
	// a driver's own id; for a customer, the id of the driver of the trip
	private int driverId = -1;
	// a customer's own id; for a driver, the id of the customer of the trip
	private int customerId = -1;
	// server zone, e.g. "vn" or "Europe"
	private String zone = "";
	// country code, e.g. "VN"
	private String zipcode = "";
	// md5 of the password
	private String password = "";
	// the GCM registration id of this device
	private String deviceKey = "";
	// the own phone number, the login name
	private String userName = "";
	// the phone of the other party of the trip
	private String otherPhone = "";
	/**
	 * -1 while there is no current order.
	 */
	private int orderId = -1;
	// the own profile for a driver, the chosen driver for a customer
	private Driver selectedDriver = new Driver();
	/**
	 * Null until setDao is called.
	 */
	private EasyGoDao dao;
	private String cancelReason;
	// the trip: begin point, last point counted by the taximeter (the trip's end), totals
	private LatLng startLatLng;
	private LatLng lastLatLng;
	private double totalKm;
	/**
	 * The trip totals start at 0 and change only through their setters.
	 */
	private double totalPrice;

	/**
	 * No check keeps the value within the codes listed above.
	 */
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public void setOtherPhone(String otherPhone) {
		this.otherPhone = otherPhone;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public Driver getSelectedDriver() {
		return selectedDriver;
	}

	/**
	 * Stores the reference itself, so later changes to the passed Driver show here.
	 */
	public void setSelectedDriver(Driver selectedDriver) {
		this.selectedDriver = selectedDriver;
	}

	public EasyGoDao getDao() {
		return dao;
	}

	public void setDao(EasyGoDao dao) {
		this.dao = dao;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public LatLng getStartLatLng() {
		return startLatLng;
	}

	/**
	 * Both trip points are null until they are set.
	 */
	public void setStartLatLng(LatLng startLatLng) {
		this.startLatLng = startLatLng;
	}

	public LatLng getLastLatLng() {
		return lastLatLng;
	}

	public void setLastLatLng(LatLng lastLatLng) {
		this.lastLatLng = lastLatLng;
	}

	public double getTotalKm() {
		return totalKm;
	}

	/**
	 * The units are whatever the caller stores; nothing here converts them.
	 */
	public void setTotalKm(double totalKm) {
		this.totalKm = totalKm;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
