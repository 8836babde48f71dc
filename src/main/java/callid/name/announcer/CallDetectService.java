/*
 * Hosts a CallAnnouncer in a started service. On creation it checks that both READ_PHONE_STATE and
 * READ_CONTACTS are granted; if so it builds and starts the announcer, and otherwise, on Android
 * 8.0 and later, it leaves the foreground and stops itself. Each start command on Android 8.0 and
 * later creates a silent, high-importance channel and moves the service to the foreground with a
 * notification that opens MainActivity. Destruction stops the announcer if one was built, and
 * onBind returns null, so clients cannot bind to it.
 */
package callid.name.announcer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class CallDetectService
        extends Service
{
    /**
     * True only when both permissions were granted at creation, which is also the only case where
     * callHelper is built.
     */
    private boolean helperStarted;
    /**
     * Stays null when permissions were missing at creation, which is why onDestroy checks it
     * before calling stop.
     */
    private CallAnnouncer callHelper;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate(){
        super.onCreate();
        Log.d("CallDetectService","onCreate: onCreate");

        helperStarted = hasCallPermissions();
        if(helperStarted) {
            Log.d("CallDetectService", "onCreate: starting call help");
            callHelper = new CallAnnouncer(this);
            callHelper.start();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Without the permissions there is nothing to announce, so leave the foreground state and stop
            stopForeground(true);
            stopSelf();
        }
    }


    /**
     * Gives true only when both permissions are granted to this process or its caller; a denial of
     * either one gives false.
     */
    private boolean hasCallPermissions() {
        int phoneStateResult = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int contactsResult = checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        return ((phoneStateResult == PackageManager.PERMISSION_GRANTED) && (contactsResult == PackageManager.PERMISSION_GRANTED));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CallDetectService", "onStartCommand: start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            Intent intenting= new Intent(this,MainActivity.class);
            // Uses request code 0 and no flags; tapping the notification opens MainActivity.
            PendingIntent pi= PendingIntent.getActivity(this,0,intenting,0);

            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.announce_notification))
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setChannelId("CNA")
                    .setContentIntent(pi)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // The id "CNA" must match the channel id set on the notification above. Creating a
            // channel whose id already exists only updates its name and description, so repeated
            // start commands re-register the same channel.
            NotificationChannel mChannel = new NotificationChannel("CNA", "CNA", NotificationManager.IMPORTANCE_HIGH);
            // A null sound keeps this high-importance channel silent.
            mChannel.setSound(null,null);
            notificationManager.createNotificationChannel(mChannel);
            // The channel must exist before this call, because on Android 8.0 and later the
            // notification is posted to channel "CNA".
            startForeground(667, notification);
        }
        // Returns the default start mode of the Service base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("CallDetectService", "  Service is destroyed");
        super.onDestroy();
        if(callHelper != null) {
            callHelper.stop();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            stopForeground(true);
            stopSelf();
        }

    }
}
