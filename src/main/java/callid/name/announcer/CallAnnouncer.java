/*
 * Turns phone call-state events and SMS broadcasts into spoken announcements. start registers a
 * call-state listener, an outgoing-call receiver and, if the SMS-name preference was on at
 * construction, an SmsReceiver; stop unregisters the same set and shuts down the shared engine.
 * When the phone rings, the listener reads the speech preferences, looks up the caller's contact
 * name and passes the built phrase to a new CallSpeaker. It releases that speaker when the call is
 * answered or ends. The static tts engine is shared with SmsReceiver, which speaks through it.
 */
package callid.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class CallAnnouncer {
    private static final String TAG = "CallHelper";

    private static float defaultRate = 1.0f;
    private static float halfRate = 0.5f;
    private static float quarterRate = 0.25f;
    private static float doubleRate = 2.0f;
    private static float oneAndHalfRate = 1.5f;
    private static  float maxRate = 2.0f;
    /**
     * Public and static so SmsReceiver can speak through it; each new CallAnnouncer replaces it,
     * and stop shuts it down.
     */
    public  static TextToSpeech tts;
    private static String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
    volatile boolean running = true;
    Thread thread = null;
    String[] speeds;
    String[] pitches;

    private Context context;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    private OutgoingCallReceiver outgoingCallReceiver;
    private SmsReceiver smsReceiver;
    private SharedPreferences prefs;
    /**
     * Read once in the constructor; start and stop both branch on it, so they register and
     * unregister the SMS receiver as a pair even if the preference changes between the two calls.
     */
    boolean smsNameStatus;
    boolean readSmsStatus;

    /**
     * The preference store is loaded before the two status flags because both read through prefs.
     * Speed and pitch default to 1.0 when unset, and they are applied right after the engine is
     * created, before its init callback has run.
     */
    public CallAnnouncer(Context ctx) {
        this.context = ctx;
        speeds = ctx.getResources().getStringArray(R.array.arr_speed);
        pitches = ctx.getResources().getStringArray(R.array.arr_pitch);
        callStateListener = new CallStateListener();
        outgoingCallReceiver = new OutgoingCallReceiver();
        smsReceiver = new SmsReceiver();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        smsNameStatus=isSmsNameEnabled();
        readSmsStatus=isReadSmsEnabled();
        tts = new TextToSpeech(ctx, new TtsInitListener());
        tts.setSpeechRate(prefs.getFloat(SettingsActivity.KEY_TTS_SPEED, 1f));
        tts.setPitch(prefs.getFloat(SettingsActivity.KEY_TTS_PITCH, 1f));
    }

    /**
     * Returns the contact display name for the given number, or null if none is found.
     */
    public  String lookupContactName(Context context,String number) {
        // The phone-lookup filter URI matches the number against stored contacts; Uri.encode keeps
        // characters such as '+' from being read as URI syntax.
        try {
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };
            Cursor cursor = context.getContentResolver().query(phoneUri, projection, null, null, null);
            try {
                // Only the first matching row is used, so when several contacts share a number the
                // provider's first result wins.
                if (cursor != null && cursor.moveToFirst()) {
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    return displayName;
                }

            } finally {
                // The finally block closes the cursor on both the return path and the fall-through
                // path.
                if (cursor != null)
                    cursor.close();
            }
        }catch(IllegalArgumentException e){}
        return null;
    }

    private boolean isSmsNameEnabled(){
        return prefs.getBoolean("sms_name_status", false);
    }

    private boolean isReadSmsEnabled(){
        return prefs.getBoolean("read_sms_status", false);
    }



    /**
     * Must run before stop, which uses the telephonyManager assigned here.
     */
    public void start() {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter callFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(outgoingCallReceiver, callFilter);



        // The SMS receiver is registered only when the SMS-name flag was on at construction;
        // enabling read-SMS alone does not register it.
        if(smsNameStatus) {
            IntentFilter smsFilter = new IntentFilter(smsReceivedAction);
            context.registerReceiver(smsReceiver, smsFilter);
        }
    }

    public void stop() {

        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        context.unregisterReceiver(outgoingCallReceiver);

        if(smsNameStatus) {
            context.unregisterReceiver(smsReceiver);
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Keeps the CallSpeaker between callbacks so that a later OFFHOOK or IDLE event can release
     * the speaker created on RINGING.
     */
    private class CallStateListener extends PhoneStateListener {

        SharedPreferences prefs;
        AudioManager audioManager;
        CallSpeaker speaker;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Preferences are fetched again on each ring, so settings changed between
                    // calls take effect on the next one.
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    announce(incomingNumber);
                    break;
                // Answering the call stops the announcement, cutting off any repeats still to
                // come.
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    if (speaker != null) {
                        speaker.release();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (speaker != null) {
                        speaker.release();
                    }
                    break;
            }
        }

        /**
         * Builds the phrase as optional prefix, name, optional suffix. For example, with the
         * prefix enabled and set to "Call from", contact "Ann" and the suffix off, the phrase is
         * "Call from Ann". Repeats default to 3. The new speaker starts talking by itself once its
         * engine finishes initialising.
         */
        private void announce(String number) {
            float pitch = prefs.getFloat(SettingsActivity.KEY_TTS_PITCH, 1f);
            float speed = prefs.getFloat(SettingsActivity.KEY_TTS_SPEED, 1f);
            int repeats = prefs.getInt(SettingsActivity.KEY_TTS_REPEAT, 3);
            String name = lookupContactName(context, number);
            // When the lookup finds no contact, this fixed text is spoken in place of the name.
            if(name==null) name = "NO NUMBER";
            if (prefs.getBoolean(SettingsActivity.KEY_BEFORE_ENABLED, true)) {
                name = prefs.getString(SettingsActivity.KEY_BEFORE_MESSAGE, "") +" "+ name;
            }
            if (prefs.getBoolean(SettingsActivity.KEY_AFTER_ENABLED, false)) {
                name += " " + prefs.getString(SettingsActivity.KEY_AFTER_MESSAGE, "");
            }
            // Uses the ring stream when the phone setting is on (default true), otherwise the
            // media stream, so the announcement follows that stream's volume.
            int streamType = prefs.getBoolean(SettingsActivity.KEY_PHONE_ENABLED, true) ?
                    AudioManager.STREAM_RING :
                    AudioManager.STREAM_MUSIC;
            Log.d(TAG, "pitch = " + pitch + " speed = " + speed);
            speaker = new CallSpeaker(context, pitch, speed, repeats, name, streamType);
        }
    }

       /**
        * Sets US English on the shared engine once it is ready; if that language is missing or
        * unsupported, the failure is only logged.
        */
       private class TtsInitListener implements TextToSpeech.OnInitListener {

           @Override
           public void onInit(int status) {

               if (status == TextToSpeech.SUCCESS) {

                   int result = tts.setLanguage(Locale.US);

                   if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                       Log.e("TextToSpeechActivity", "This language is not supported");
                   }
               }
           }
       }

    /**
     * Receiver for outgoing call broadcasts; it ignores them.
     */
    public class OutgoingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
