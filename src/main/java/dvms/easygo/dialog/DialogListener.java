/*
 * Lets the language picker pass the chosen language code to its host.
 */
package dvms.easygo.dialog;

/**
 * Told the language picked in ChooseLanguageDialogFragment (ActivityWindow rebuilds its drawer rows).
 */
public interface DialogListener {
	void loadMenuItems(String language);
}
