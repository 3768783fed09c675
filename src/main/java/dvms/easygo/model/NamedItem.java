/*
 * The identifier is left out of equality. Because equals uses instanceof, subclasses compare equal
 * by name too. ArrayAdapter shows each row through toString, so the suggestion list displays the
 * name.
 */
package dvms.easygo.model;

/**
 * A car make suggestion row. Equal by name, so a probe built from typed text finds the row.
 */
public class NamedItem {

	private int identifier;
	private String name;

	public NamedItem(int identifier, String name) {
		this.identifier = identifier;
		this.name = name;
	}

	public int getIdentifier() {
		return identifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NamedItem && name != null
				&& name.equalsIgnoreCase(((NamedItem) o).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		// Returns null when the name is null.
		return name;
	}
}
