/*
 * equals ignores id and parentId and compares only the class and the name, ignoring case, so new
 * ModelItem(0, 0, "abc") equals a stored row named "ABC". An item with a null name is never equal
 * to anything, not even itself.
 */
package dvms.easygo.model;

/**
 * A car model suggestion row of a make (YearItem and CarTrim are the rows of a model and of a year).
 * Equal by name within its class, so a probe built from typed text finds the row.
 */
public class ModelItem {

	private int id;
	private int parentId;
	private String name;

	public ModelItem(int id, int parentId, String name) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// getClass() instead of instanceof keeps a YearItem from ever equalling a ModelItem or
		// CarTrim with the same name.
		return o != null && o.getClass() == getClass() && name != null
				&& name.equalsIgnoreCase(((ModelItem) o).name);
	}

	@Override
	public int hashCode() {
		// Lowercasing keeps the hash consistent with equalsIgnoreCase.
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
