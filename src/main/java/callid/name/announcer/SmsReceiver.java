/*
 * Turns an incoming SMS broadcast into speech through CallAnnouncer's shared engine. onReceive
 * hands PDU parsing and contact lookups to a worker thread. That thread collects the sender and
 * body into fields, then posts speakNotification to the main thread. Two preferences, read again
 * at speaking time, decide whether it speaks the sender name, the message body, or both in
 * sequence.
 */
package callid.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SMSReceiver";
    /**
     * Overwritten on every broadcast; after the loop, senderName holds the last PDU's sender and
     * messageText the bodies of all parts in order.
     */
    SmsMessage[] messages;
    String senderName;
    String messageText;
    private SharedPreferences prefs;
    private Thread worker;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Kept in a field because speakNotification and the preference helpers read it later on
        // the main thread.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final Bundle extras = intent.getExtras();
        messages = null;

        worker = new Thread(new Runnable() {
            public void run() {
                try {
                    if (extras != null) {
                        // Each element of pdus is one raw PDU; a long message arrives as several,
                        // parsed here in order.
                        Object[] smsExtra = (Object[]) extras.get("pdus");
                        messages = new SmsMessage[smsExtra.length];
                        messageText = " ";
                        for (int i = 0; i < messages.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) smsExtra[i]);
                            senderName = messages[i].getDisplayOriginatingAddress();
                            Log.d(TAG, "displayName1 = " + senderName);

                            // The contact lookup runs for every part, and senderName is
                            // overwritten each time, so the last part's sender is the one spoken.
                            String displayName = lookupContactName(context, senderName);
                            if (displayName != null) {
                                senderName = displayName;
                            }

                            Log.d(TAG, "displayName2 = " + senderName);

                            // The leading space separates the body from "Message says"; each
                            // part of a long message adds its piece of the body.
                            messageText += messages[i].getMessageBody().toString();


                        }
                        Log.d("SMSDetail", "hello sms, parts: " + messages.length);
                    }

                } catch (NullPointerException e) {

                }

                // Speech is started on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        Log.d(TAG, "Text to voice on UI thread");
                        speakNotification();
                    }
                });
            }

        });
        worker.start();
    }

    /**
     * With both preferences on, the sender phrase flushes the queue and the body is appended with
     * QUEUE_ADD so it follows. With neither on, nothing is spoken. Any NullPointerException, such
     * as one from an engine that was never created, is swallowed.
     */
    private void speakNotification() {

        try {
            if (isSmsNameEnabled() && !isReadSmsEnabled()) {
                CallAnnouncer.tts.speak("New Message Received From  " + senderName, TextToSpeech.QUEUE_FLUSH, null);
            } else if (isReadSmsEnabled() && !isSmsNameEnabled()) {
                CallAnnouncer.tts.speak("Message says " + messageText, TextToSpeech.QUEUE_FLUSH, null);
            } else if (isReadSmsEnabled() && isSmsNameEnabled()) {
                CallAnnouncer.tts.speak("New Message Received From  " + senderName, TextToSpeech.QUEUE_FLUSH, null);
                CallAnnouncer.tts.speak("Message says " + messageText, TextToSpeech.QUEUE_ADD, null);
            }
        } catch (NullPointerException ex){}
    }

    private boolean isSmsNameEnabled() {
        return prefs.getBoolean("sms_name_status", false);
    }

    private boolean isReadSmsEnabled() {
        return prefs.getBoolean("read_sms_status", false);
    }

    /**
     * Same lookup as CallAnnouncer's, except that only the query call is guarded; an
     * IllegalArgumentException from it returns null.
     */
    public String lookupContactName(Context context, String number) {

        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(phoneUri, projection, null, null, null);
        } catch(IllegalArgumentException e) {
            return null;
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                return displayName;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
