/*
 * Lets a background task hand control back when it ends; RecordingManager calls it from its worker
 * thread.
 */
package callerid;

/** Called once a background check is done. */
public interface Callback {
	void onComplete();
}
