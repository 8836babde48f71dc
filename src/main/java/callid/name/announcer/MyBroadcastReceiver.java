/*
 * Handles the app-update broadcast. When the action is MY_PACKAGE_REPLACED, it resets the stored
 * first_install flag to false and schedules JobSchedulerService on Android 8.0 and later. It also
 * reapplies the Calldorado color scheme. Then it starts or stops CallDetectService according to
 * the called_name_status preference. Any other action is only logged.
 */
package callid.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calldorado.Calldorado;

public class MyBroadcastReceiver extends BroadcastReceiver {

    Intent serviceIntent;
    String logTag = "MyBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive: starts");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            // The static flag and the stored first_install value are both set to false here.
            MainActivity.initialized = false;
            preferences.edit().putBoolean("first_install", MainActivity.initialized).apply();

            serviceIntent = new Intent(context, CallDetectService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The job is scheduled only on API 26+, and older devices rely on the service
                // start below alone.
                JobSchedulerService.scheduleJob(context);
            }

            Calldorado.setColors(context, Color.parseColor("#FFFFFF"),
                    Color.parseColor("#4fadc1"), Color.parseColor("#086165"));

            // Seeds the key with false when it is absent, so the read below yields false unless a
            // value was already stored.
            if (!(preferences.contains("called_name_status"))) {
                preferences.edit().putBoolean("called_name_status", false).apply();
            }
            Boolean callerNameStatus = preferences.getBoolean("called_name_status", new MainActivity().callerNameStatus);
            if (callerNameStatus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8.0 a background start must use startForegroundService, and the
                    // service then has to call startForeground promptly.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
                Log.d(logTag, "service started");
            } else {
                // When the preference is false, any running CallDetectService is stopped.
                context.stopService(serviceIntent);
                Log.d(logTag, "service stopped");
            }
        }

        Log.d("Replaced receiveer", "action = " + intent.getAction());
    }
}
