package dvms.easygo.model;

/**
 * A car year suggestion row of a model. Equal by name, so a probe built from typed text finds the row.
 */
public class YearItem {

	private int id;
	private int modelId;
	private String name;

	public YearItem(int id, int modelId, String name) {
		this.id = id;
		this.modelId = modelId;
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
		return o instanceof YearItem && name != null
				&& name.equalsIgnoreCase(((YearItem) o).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
