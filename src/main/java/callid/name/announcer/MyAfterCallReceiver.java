/*
 * Logs the "adEvent" string extra of each "com.sdk.event.ad" broadcast, the action MainActivity
 * registers it for, and does nothing else with it.
 */
package callid.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyAfterCallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("MyAfterCallReceiver","onReceive: starts");

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.sdk.event.ad")) {

            String broadcast = intent.getExtras().getString("adEvent");
            Log.d("MyAfterCallReceiver", "onReceive: adEvent:" + broadcast);

        }

    }
}
