/*
 * Small helpers over Robolectric's shadow application: the app instance, granted permissions and a
 * main-looper wait for background work. They also check registered receivers and started or
 * stopped components, read from queues the shadow keeps.
 */
package callid.name.announcer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** Shared steps of the tests: permissions, the main looper, started components. */
public final class AppTestSupport {
	/**
	 * The pair the tests grant before starting CallDetectService, in the same order as the results
	 * arrays passed to permission callbacks.
	 */
	static final String[] CALL_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

	private AppTestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grant(String... permissions) {
		shadowOf(app()).grantPermissions(permissions);
	}

	/** Runs the main looper for a while, letting worker threads post their results. */
	static void settle() throws InterruptedException {
		// Six rounds of 250 ms looper time and 50 ms real sleep: 1.5 s of scheduled main-thread
		// work, with about 300 ms for other threads to post.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
	}

	/** Whether a receiver of that type is registered, for that action when one is given. */
	static boolean registered(Class<? extends BroadcastReceiver> type, String action) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
			// A null action matches any filter.
			if (type.isInstance(wrapper.broadcastReceiver) && (action == null || wrapper.intentFilter.hasAction(action))) return true;
		}
		return false;
	}

	/** The latest started activity of that class, or null. */
	public static Intent started(Class<?> activity) {
		Intent found = null;
		// The loop drains the queue, so each entry is seen once and a later call finds only newer
		// starts; the last match wins.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
				found = intent;
			}
		}
		return found;
	}

	/** Whether a service of that class was stopped since the last look. */
	static boolean stopped(Class<?> service) {
		boolean found = false;
		for (Intent intent; (intent = shadowOf(app()).getNextStoppedService()) != null; ) {
			// Drains every stopped-service entry, matching or not.
			found |= intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName());
		}
		return found;
	}

	/** The latest started service of that class, or null. */
	static Intent startedService(Class<?> service) {
		Intent found = null;
		// Draining also clears old starts before a step, as the tests do before a click.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
				found = intent;
			}
		}
		return found;
	}
}
