/*
 * Forwards each refreshed Firebase messaging token to Adjust, alongside the token MyApp fetches at
 * startup.
 */
package callid.name.announcer;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Set push token in Adjust.
        Adjust.setPushToken(s, this);
    }
}
