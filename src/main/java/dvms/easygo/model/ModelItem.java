package dvms.easygo.model;

/**
 * A car model suggestion row of a make. Equal by name, so a probe built from typed text finds the row.
 */
public class ModelItem {

	private int id;
	private int makeId;
	private String name;

	public ModelItem(int id, int makeId, String name) {
		this.id = id;
		this.makeId = makeId;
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
		return o instanceof ModelItem && name != null
				&& name.equalsIgnoreCase(((ModelItem) o).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
