/*
 * Lets a finished background job hand control back to the code that started it.
 */
package callback;

/**
 * Told when a background job is done (VersionUpdateTask calls it after the make list refresh).
 */
public interface Callback {
	void onComplete();
}
