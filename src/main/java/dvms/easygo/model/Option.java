package dvms.easygo.model;

/**
 * Result of an HTTP request: status code, body and the "result"/"service" headers.
 */
public class Option {

	private int index;
	private String name;
	private String description;
	private int rank;

	public Option() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
