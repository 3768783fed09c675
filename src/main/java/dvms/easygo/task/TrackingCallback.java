/*
 * Receives the body of a successful tracking reply on the UI thread.
 */
package dvms.easygo.task;

public interface TrackingCallback {
    void onTrackingResult(String data);
}
