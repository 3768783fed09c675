/*
 * Adds no state, and equality by name only matches other CarTrim objects, because ModelItem
 * compares exact classes.
 */
package dvms.easygo.model;

/**
 * A car trim suggestion row of a year.
 */
public class CarTrim extends ModelItem {

	/**
	 * The year id is stored as the parent id.
	 */
	public CarTrim(int id, int yearId, String name) {
		super(id, yearId, name);
	}
}
