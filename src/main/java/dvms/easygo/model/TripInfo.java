package dvms.easygo.model;

/**
 * A country row of the local database.
 */
public class TripInfo {

	// row _id
	private int code;
	// country name
	private String title;
	// zipcode column: ISO code such as "VN"
	private String detail;
	// code column: dial code such as "84"
	private String status;
	// server zone
	private String note;
	// col_order
	private int level;
	// currency
	private String label;
	// server id of the country
	private int titleCode;

	public TripInfo() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTitleCode(int titleCode) {
		this.titleCode = titleCode;
	}
}
