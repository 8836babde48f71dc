/*
 * Turns broadcast intents into call-reminder notifications and removes them again. On the show
 * action, onReceive parses the "search" JSON extra, takes a phone number and display name from its
 * first item or from plain extras, and normalises the header. When a notification id is given,
 * consent is required, reminders are enabled and a number exists, it hands everything to
 * showNotification. That method renders the contact avatar to a bitmap and adds a tap intent that
 * reopens the caller screen with the same extras. It also adds a delete intent that comes back
 * here with the dismiss action, then posts on its own channel; the dismiss action cancels the
 * notification and resets its stored state.
 */
package com.calldorado.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import app.callerid.StringResources;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.data.Search;
import com.calldorado.util.ConsentUtils;
import com.calldorado.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallReminderNotificationReceiver extends BroadcastReceiver {
    /**
     * The class simple name serves as the log tag and as the channel's name and description.
     */
    private static final String TAG = CallReminderNotificationReceiver.class.getSimpleName();
    /**
     * Byte table read by decode. The field initializer sets it to null, and then the static block
     * at the end of the class fills it during class initialization, before any method can run.
     */
    private static byte[] encodedBytes = null;
    private static int decodeKey;
    /**
     * Set by onReceive only when a non-empty contact name is found, and read by showNotification
     * for the avatar; otherwise it stays null.
     */
    private String contactName;

    @Override
    public void onReceive(Context context, Intent intent) {
        CalldoradoLogger.debug(TAG, "onReceive: starts");

        if (intent != null) {
            String phoneNumber;
            String prettyPhoneNumber;
            // -1 marks a missing id, and both the show and dismiss paths then skip their
            // notification work.
            int notificationId = intent.getIntExtra("notificationId", -1);
            String stringSearch = intent.getStringExtra("search");
            String notificationHeader = intent.getStringExtra("screenName");
            // The defaults are screen type 1, aftercall time now, duration 0 and not incoming;
            // these values are only forwarded unchanged to the tap intent.
            int screenType = intent.getIntExtra("screen_type", 1);
            long aftercallTime = intent.getLongExtra("aftercallTime", System.currentTimeMillis());
            long callDuration = intent.getLongExtra("callDuration", 0);
            boolean isIncoming = intent.getBooleanExtra("isIncoming", false);
            try {
                // A JSONException from malformed search JSON is caught below and only printed, so
                // the dismiss check that follows still runs.
                if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_SHOW")) {
                    JSONObject search = new JSONObject(stringSearch);
                    Search mySearch = Search.fromJson(search);
                    CalldoradoLogger.debug(TAG, "onReceive: " + search);

                    String contactViewName;
                    boolean completedCall;
                    completedCall = intent.getBooleanExtra("completedCall", false);

                    // The first search item wins. Its first phone and its name are used, and if
                    // that item has no phones the number is null even when the intent carried one;
                    // with no items, the plain phoneNumber and contactViewName extras are used
                    // instead.
                    if (mySearch != null && mySearch.getItems().size() > 0) {
                        CalldoradoLogger.debug(TAG, "onReceive: search phone" + mySearch.getItems().get(0).getPhones());
                        if (mySearch.getItems().get(0).getPhones() != null && mySearch.getItems().get(0).getPhones().size() > 0) {
                            phoneNumber = mySearch.getItems().get(0).getPhones().get(0).getNumber();
                        } else {
                            phoneNumber = null;
                        }
                        contactViewName = mySearch.getItems().get(0).getName();
                    } else {
                        phoneNumber = intent.getStringExtra("phoneNumber");
                        contactViewName = intent.getStringExtra("contactViewName");
                    }

                    // Formatting needs the parsed search, so an empty or null number is passed
                    // through unformatted.
                    if (!TextUtils.isEmpty(phoneNumber) && mySearch != null) {
                        prettyPhoneNumber = ConsentUtils.formatPhoneNumber(context, phoneNumber, mySearch, false);
                    } else {
                        prettyPhoneNumber = phoneNumber;
                    }


                    if (!TextUtils.isEmpty(contactViewName)) {
                        CalldoradoLogger.debug(TAG, "notificationBuilder: Name on");
                        // The name is prefixed to the number, so name "Ann" and number "555 0100"
                        // give "Ann 555 0100"; an empty number never reaches the notification
                        // because of the check below.
                        prettyPhoneNumber = contactViewName + " " + prettyPhoneNumber;
                        contactName = contactViewName;
                    } else {
                        CalldoradoLogger.debug(TAG, "notificationBuilder: No name");
                    }

                    // Only the aftercall and other screen names pass through. Any other header, or
                    // none, is replaced with the default screen name.
                    if (!StringResources.getInstance(context).screenNameAftercall.equals(notificationHeader)
                            && !StringResources.getInstance(context).screenNameOther.equals(notificationHeader)) {
                        CalldoradoLogger.info(TAG, "screenType " + screenType);
                        notificationHeader = StringResources.getInstance(context).screenNameDefault;
                    }

                    // A reminder is posted only when an id was supplied, consent is required, the
                    // reminder setting is on and a number exists; otherwise the broadcast is
                    // dropped without a log line.
                    if (notificationId != -1 && ConsentUtils.isConsentRequired(context)) {
                        if (!(Calldorado.getSettings(context).isCallReminderEnabled())) {
                            return;
                        }
                        if(TextUtils.isEmpty(phoneNumber)){
                            return;
                        }

                        showNotification(notificationId, isIncoming, completedCall, phoneNumber, prettyPhoneNumber, notificationHeader, stringSearch, screenType, aftercallTime, callDuration, context);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Reached when the delete intent built by getPendingIntent fires after the user swipes
            // the notification away.
            if (intent.getAction().equals("com.calldorado.android.intent.NOTIFICATION_DISMISS")) {
                CalldoradoLogger.info(TAG, "Notification dismissed");

                if (notificationId != -1) {
                    NotificationHelper.cancelNotification(context, notificationId);
                    // Records the state string "none:0" for this id after cancelling.
                    NotificationHelper.updateNotificationState(context, "none:0", notificationId);
                }
            }
        }
    }

    /**
     * Any exception while building or posting is logged by message and swallowed, so a failed
     * avatar render or a failed reflective lookup leaves no notification.
     */
    private void showNotification(int notificationId, boolean isIncoming, boolean completedCall, String phoneNumber, String prettyPhoneNumber, String notificationHeader, String stringSearch, int screenType, long aftercallTime, long callDuration, Context context) {

        try {
            CalldoradoCircleImageViewHelper circleImageViewHelper = new CalldoradoCircleImageViewHelper(context);
            boolean spam = false;
            circleImageViewHelper.loadContactImage(spam, false, phoneNumber, contactName, 6);
            // The helper's image view is drawn off-screen into a bitmap sized by its layout
            // params; see viewToBitmap.
            Bitmap avatar = viewToBitmap(circleImageViewHelper.getImageView());
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "CallReminderNotificationReceiver")
                            .setLargeIcon(avatar)
                            .setSmallIcon(android.R.drawable.ic_menu_call)
                            .setContentTitle(notificationHeader)
                            .setContentText(prettyPhoneNumber)
                            .setContentIntent(getActivityIntent(context, isIncoming, completedCall, phoneNumber, stringSearch, screenType, aftercallTime, callDuration, notificationId))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(prettyPhoneNumber))
                            .setDeleteIntent(getPendingIntent(context, notificationId, "com.calldorado.android.intent.NOTIFICATION_DISMISS"));

            // The channel is created before notify so that it exists on API 26 and later; the
            // platform allows the call to repeat with the same id.
            createNotificationChannel(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id is the delete intent's request code, so posting again with this id
            // replaces both the notification and its delete intent.
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            CalldoradoLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Channels exist only from API 26, so older versions skip this step.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CallReminderNotificationReceiver", TAG, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(TAG);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * The delete intent returns to this receiver with the given action. Using notificationId as the
     * request code gives each notification its own PendingIntent, and FLAG_CANCEL_CURRENT replaces
     * an older one with the same id.
     */
    private PendingIntent getPendingIntent(Context context, int notificationId, String action) {
        try {
            Intent intent = new Intent(context, CallReminderNotificationReceiver.class);
            intent.putExtra("notificationId", notificationId);
            String packageName;
            try {
                // Resolves the package name at run time. decode turns slices of encodedBytes into
                // a class name and a no-argument method name, that method is invoked reflectively
                // on the context, and its String result limits the broadcast to that package.
                byte first = encodedBytes[38];
                byte second = first;
                Class<?> targetClass = Class.forName(decode(first, second, (byte) (second + 1)));
                byte third = (byte) (encodedBytes[8] - 1);
                packageName = (String) targetClass.getMethod(decode(third, third, encodedBytes[38]), null).invoke(context, null);
            } catch (Throwable e) {
                // Reflective invocation wraps failures, so the underlying cause is rethrown when
                // present and callers see the original error.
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
            // Lets checked throwables escape without a throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies the call data into an intent for the caller screen. The flags let it start from a
     * receiver in a new task, clear activities above an existing instance, and keep it out of
     * recents.
     */
    private PendingIntent getActivityIntent(Context context, boolean isIncoming, boolean completedCall, String phoneNumber, String stringSearch, int screenType, long aftercallTime, long callDuration, int notificationId) {

        CalldoradoLogger.debug(TAG, "getActivityIntent: " + stringSearch);
        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.putExtra("aftercallFromNotification", true);
        intent.putExtra("search", stringSearch);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("aftercallTime", aftercallTime);
        intent.putExtra("callDuration", callDuration);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("isIncoming", isIncoming);
        intent.putExtra("completedCall", completedCall);
        intent.putExtra("screen_type", screenType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_FROM_BACKGROUND);

        // The request code is the current time masked to 28 bits; for example, millis
        // 0x18F00000123 give 0x123, which is 291. This keeps codes distinct between notifications
        // so each gets its own PendingIntent. With flags 0, a matching PendingIntent that already
        // exists keeps its old extras.
        return PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff), intent, 0);
    }

    /**
     * Needs layout params with positive pixel width and height, because negative values such as
     * MATCH_PARENT make createBitmap throw. The view is laid out at that size from the origin and
     * drawn into an ARGB_8888 bitmap.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(canvas);

        return bitmap;
    }

    // Decodes a string from encodedBytes.
    private static String decode(short lengthKey, int indexKey, short valueKey) {
        // The keys pick a slice: start index indexKey*22+4, length 23-lengthKey*9 and first
        // character 103-valueKey*6. Each later character adds the next table byte minus 8 to the
        // previous one, so 100 followed by byte 13 gives 105.
        int index = indexKey * 22 + 4;
        int value = 103 - valueKey * 6;
        byte[] data = encodedBytes;
        int length = 23 - lengthKey * 9;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        if (data == null) {
            value = index + value - 8;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                // This constructor uses each byte as the low 8 bits of a char with high byte 0.
                return new String(result, 0);
            }
            byte next = data[index];
            position++;
            value = value + next - 8;
            index++;
        }
    }

    /**
     * Run only from the static block, which gives decode its table.
     */
    private static void initEncodedBytes() {
        encodedBytes = new byte[]{82, -87, -86, -5, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        decodeKey = 190;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }


    static {
        initEncodedBytes();
    }
}
