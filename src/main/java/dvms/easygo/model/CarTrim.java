package dvms.easygo.model;

/**
 * A car trim suggestion row of a year. Equal by name, so a probe built from typed text finds the row.
 */
public class CarTrim {

	private int id;
	private int yearId;
	private String name;

	public CarTrim(int id, int yearId, String name) {
		this.id = id;
		this.yearId = yearId;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CarTrim && name != null
				&& name.equalsIgnoreCase(((CarTrim) o).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
