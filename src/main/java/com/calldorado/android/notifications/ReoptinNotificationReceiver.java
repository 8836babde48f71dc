/*
 * Posts a reoptin notification on the show action when the client config enables it and either
 * consent is not required or the settings allow reoptin. Title and body come from string templates
 * with #APP_NAME replaced by the app name, and the consent state picks between default and
 * alternate texts. Tapping the notification and its single action button both launch the host app,
 * and swiping it away sends the dismiss action back here, which only logs. The package name both
 * intents need is resolved reflectively from names decoded out of a byte table.
 */
package com.calldorado.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.callerid.StringResources;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.util.ConsentUtils;

public class ReoptinNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = ReoptinNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // The config is read on every broadcast, before the intent is checked for null.
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        if (intent != null && config.isReoptinNotificationEnabled()) {

            if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_SHOW")) {
                if (!ConsentUtils.isConsentRequired(context) || ConsentUtils.isConsentRequired(context) && Calldorado.getSettings(context).isReoptinAllowed()) {
                    // A missing id defaults to 0.
                    showReoptinNotification(context, intent.getIntExtra("notificationId", 0));
                }
            }
            if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_DISMISS")) {
                CalldoradoLogger.info(TAG, "Notification dismissed");
            }
        }
    }

    private void showReoptinNotification(Context context, int notificationId) {

        try {
            XMLAttributes attributes = XMLAttributes.getInstance(context);
            // If the icon bytes are null, reading their length throws, and the catch below then
            // leaves no notification.
            Bitmap appIcon = BitmapFactory.decodeByteArray(attributes.getAppIconBytes(), 0, attributes.getAppIconBytes().length);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "ReoptinNotificationReceiver")
                            .setLargeIcon(appIcon)
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle(StringResources.getInstance(context).reoptinTitleTemplate.replace("#APP_NAME", ConsentUtils.getAppName(context)))
                            .setContentText(getReoptinText(context))
                            .setContentIntent(createOpenAppIntent(context))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .addAction(android.R.drawable.ic_menu_directions, getReoptinTitle(context), createOpenAppIntent(context))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getReoptinText(context)))
                            .setDeleteIntent(createReoptinDismissIntent(context, notificationId, "com.calldorado.android.intent.NOTIFICATION_DISMISS"));

            createNotificationChannel(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any exception above is logged by message and swallowed.
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            CalldoradoLogger.error(TAG, e.getMessage());
        }
    }

    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the channel id given to the builder; channels exist only from API
            // 26.
            NotificationChannel channel = new NotificationChannel("ReoptinNotificationReceiver", TAG, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(TAG);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The button label switches to the alternate text whenever consent is required.
     */
    private static CharSequence getReoptinTitle(Context context) {
        String title = StringResources.getInstance(context).defaultButtonText;
        if (ConsentUtils.isConsentRequired(context)) {
            title = StringResources.getInstance(context).alternateButtonText;
        }
        return title;
    }

    private static String getReoptinText(Context context) {
        // Uses the same consent switch as the title, and every #APP_NAME in the chosen text is
        // replaced.
        String reoptinText = StringResources.getInstance(context).defaultReoptinText;

        if (ConsentUtils.isConsentRequired(context)) {
            reoptinText = StringResources.getInstance(context).alternateReoptinText;
        }
        return reoptinText.replace("#APP_NAME", ConsentUtils.getAppName(context));
    }

    // Decodes a string from encodedBytes.
    private static String decode(short lengthKey, byte valueKey, short indexKey) {
        // The first character is valueKey*6+97 and the length is 23-lengthKey*9. The index starts
        // at 25-indexKey*22 and moves ahead before each read, and each later character subtracts
        // the table byte and 8 from the previous one.
        int value = valueKey * 6 + 97;
        byte[] data = encodedBytes;
        int index = 25 - indexKey * 22;
        int length = 23 - lengthKey * 9;
        byte[] result = new byte[length];
        int position = -1;
        int last = length - 1;
        if (data == null) {
            value = index + -value - 8;
        }
        while (true) {
            position++;
            index++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            value = value + -data[index] - 8;
        }
    }

    /**
     * The request code is notificationId and FLAG_CANCEL_CURRENT is set, so a newer delete intent
     * for the same id replaces the older one.
     */
    private static PendingIntent createReoptinDismissIntent(Context context, int notificationId, String action) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", notificationId);
            String packageName;
            try {
                // The package name comes from a reflective call whose class and method names are
                // decoded from encodedBytes and which is invoked on the context.
                byte first = encodedBytes[38];
                byte second = first;
                Class<?> targetClass = Class.forName(decode(first, second, (byte) (second + 1)));
                byte third = (byte) (encodedBytes[5] - 1);
                packageName = (String) targetClass.getMethod(decode(third, third, encodedBytes[38]), null).invoke(context, null);
            } catch (Throwable e) {
                // The wrapped cause of a reflective failure is rethrown so the original error
                // surfaces.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.setPackage(packageName);
            intent.setAction(action);
            return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the launch intent for the resolved package with the reOptinFromNotification extra,
     * clearing that task. getLaunchIntentForPackage returns null when the package has no launcher
     * activity, and the resulting exception escapes through sneakyThrow into the caller's catch.
     */
    private static PendingIntent createOpenAppIntent(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName;
            try {
                byte first = encodedBytes[38];
                byte second = first;
                Class<?> targetClass = Class.forName(decode(first, second, (byte) (second + 1)));
                byte third = (byte) (encodedBytes[5] - 1);
                packageName = (String) targetClass.getMethod(decode(third, third, encodedBytes[38]), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.putExtra("reOptinFromNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return PendingIntent.getActivity(context, 0, intent, 0);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased unchecked cast throws the throwable unchanged without declaring it.
        throw (T) thrown;
    }


    /**
     * Static initializers run in text order, so this null assignment runs before the static block
     * below fills the table.
     */
    private static byte[] encodedBytes = null;
    private static int decodeKey;

    private static void initEncodedBytes() {
        // Only decode reads this table, at indexes chosen by its keys.
        encodedBytes = new byte[]{86, -118, 9, -15, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        decodeKey = 148;
    }

    static {
        initEncodedBytes();
    }
}
