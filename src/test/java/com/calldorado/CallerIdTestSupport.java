/*
 * Shared steps for the caller-ID tests: reaching the component's ClientConfig, starting the
 * component with the permissions it needs, driving Robolectric's main looper, and sending
 * phone-state broadcasts. start() and phoneState() both end by settling, so a caller sees the
 * effects of the work it triggered before it checks anything.
 */
package com.calldorado;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import callid.name.announcer.AppTestSupport;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Shared steps of the caller-ID tests: the component's start, call broadcasts, the looper. */
final class CallerIdTestSupport {
	private CallerIdTestSupport() {
	}

	/**
	 * The config is looked up on every call rather than cached here, so a test reads whatever the
	 * application currently holds.
	 */
	static ClientConfig config() {
		return CalldoradoApplication.getInstance(AppTestSupport.app()).getClientConfig();
	}

	/** Grants the phone and contacts permissions and starts the component as the app does. */
	static Activity start() throws InterruptedException {
		// The permissions are granted before the start, so the start has nothing to report as
		// missing.
		AppTestSupport.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calldorado.start(activity, null);
		settle(Duration.ofSeconds(1));
		return activity;
	}

	/** Runs the main looper (and its clock) for the given time, letting worker threads finish. */
	static void settle(Duration time) throws InterruptedException {
		// The time is cut into 250 ms looper steps, with at least one step: one second gives four
		// steps and 100 ms gives one. The 30 ms real sleep after each step lets worker threads
		// post their results to the main looper, and the next step then runs them.
		long steps = Math.max(1, time.toMillis() / 250);
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(30);
		}
		// A final idle runs whatever was posted during the last sleep, without moving the clock
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void phoneState(String state, String number) throws InterruptedException {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		// The incoming-number extra is added only when a number is given, so passing null models a
		// state change that carries no number.
		if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		AppTestSupport.app().sendBroadcast(intent);
		settle(Duration.ofSeconds(1));
	}
}
