/*
 * Keeps the user's call recording switches, read from a private preferences file, together with
 * the recording state of the current call, in one shared instance per application context.
 * refreshSettings copies the stored switches into fields so the getters need no disk read.
 * runCallRecordingCheck clears the recording flag on its own thread before handing control back
 * through Callback.
 */
package callerid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The call recording settings (all off until the user turns them on) and the recording state of
 * the current call.
 */
public class RecordingManager {
	private static RecordingManager instance;
	/** The application the instance belongs to; another one gets its own instance. */
	private Context appContext;
	private final SharedPreferences prefs;
	private boolean enabled;
	private boolean allowed;
	private boolean autoRecord;
	private boolean recording;
	private String callerNumber;
	private String callerName;

	private RecordingManager(Context context) {
		prefs = context.getSharedPreferences("cdo_recording", Context.MODE_PRIVATE);
		refreshSettings();
	}

	public static synchronized RecordingManager getInstance(Context context) {
		// Compared by reference: a different application context builds a fresh instance, dropping
		// the recording flag and caller details of the old one.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new RecordingManager(context.getApplicationContext());
			// Set after construction, because the constructor does not store it.
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	/** Reads the settings again, as the user may have changed them since the last call. */
	public void refreshSettings() {
		// A missing key reads as false, which is why every switch starts off.
		enabled = prefs.getBoolean("enabled", false);
		allowed = prefs.getBoolean("allowed", false);
		autoRecord = prefs.getBoolean("autoRecord", false);
	}

	public boolean isRecordingEnabled() {
		return enabled;
	}

	public boolean isRecordingAllowed() {
		return allowed;
	}

	public boolean isAutoRecord() {
		return autoRecord;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	/** Names the recording of this call after its caller. */
	public void updateCallerInfo(String number, String name) {
		callerNumber = number;
		callerName = name;
	}

	/** Ends any recording of the call on a worker thread, then calls back from that thread. */
	public void runCallRecordingCheck(PhoneStateData data, final Callback callback) {
		// The callback runs on this new thread, not the caller's, so it must post any UI work
		// itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				recording = false;
				callback.onComplete();
			}
		}, "CallRecordingCheck").start();
	}
}
