/*
 * The title can change after construction, but the type cannot, since it has no setter.
 */
package dvms.easygo.model;

/**
 * A row of the drawer menu: its title and type (1 a plain row, 2 a settings row).
 */
public class MenuEntry {

	private String title;
	private int type;

	public MenuEntry(String title, int type) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}
}
