/*
 * Responds to phone-state broadcasts by starting CallDetectService when the called_name_status
 * preference is true. It never stops the service, which only MyBroadcastReceiver does. If the key
 * is missing, the default comes from the callerNameStatus field of a newly constructed
 * MainActivity.
 */
package callid.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyPhoneReceiver extends BroadcastReceiver {

    Intent serviceIntent;
    String logTag = "MyPhoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only PHONE_STATE actions are handled, and anything else is ignored silently.
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {

            Log.d(logTag, "onReceive: starts");

            Log.d(logTag, "onReceive: RECEIVED CALL");

            serviceIntent = new Intent( context, CallDetectService.class);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Boolean idk = preferences.getBoolean("called_name_status", new MainActivity().callerNameStatus);
            Boolean playFeature = Boolean.valueOf(idk);

            if(playFeature) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serviceIntent = new Intent(context, CallDetectService.class);
                    // Android 8.0 and later forbids plain background service starts, so the
                    // foreground variant is needed there.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
