/*
 * Receives the raw JSON text of a new-order push from GcmMessageTask.
 */
package dvms.easygo.service;

public interface MessageListener {
	void onMessage(String message);
}
