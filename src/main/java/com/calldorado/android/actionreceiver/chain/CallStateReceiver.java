/*
 * Reacts to telephony broadcasts for a new outgoing call and for phone-state changes, and from
 * them drives the in-call WIC, the contact or server search, ad preloading and the post-call
 * screen. handleIntent is the entry point: it filters repeated or number-less broadcasts, stores
 * the number, direction, state and transition in phoneStateData, then calls onCallStarted on
 * RINGING or IDLE to OFFHOOK and onCallEnded on IDLE. onCallEnded either calls
 * serverResultReceived at once or from a LockWaitThread, and serverResultReceived applies the
 * user's Setting to choose between startAftercallForSearch, startNoResultActivity or only sending
 * "noshow" statistics. When the feature is disabled or not yet started, only statistics are sent
 * and the intent goes to the next handler in the chain. State carried between these steps lives in
 * previousState, phoneStateData, the server and contact searches held by clientConfig, and the
 * inherited enabled flag.
 */
package com.calldorado.android.actionreceiver.chain;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callerid.Callback;
import app.callerid.LockWaitThread;
import app.callerid.PackageFilter;
import callerid.PhoneStateData;
import callerid.RecordingManager;
import app.callerid.StringResources;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.SearchCache;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.db.dao.EventDao;
import com.calldorado.android.db.dao.EventModel;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.wic.WICController;
import com.calldorado.android.ui.wic.WicDialogActivity;
import com.calldorado.data.Address;
import com.calldorado.data.Email;
import com.calldorado.data.Item;
import com.calldorado.data.NoShowNumbers;
import com.calldorado.data.Phone;
import com.calldorado.data.Search;
import com.calldorado.data.Setting;
import com.calldorado.data.Url;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.util.ByteUtils;
import com.calldorado.util.ConsentUtils;
import com.calldorado.util.CryptoUtils;
import com.calldorado.util.OverlayUtils;
import com.calldorado.util.PhoneUtils;
import com.calldorado.util.CallStateTracker;
import com.calldorado.android.blocking.BlockChecker;
import com.calldorado.manual_search.ManualSearchManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class CallStateReceiver extends BaseIntentHandler {

    /**
     * Byte table read only by decodeString; initStringData fills it from the static initializer,
     * before TAG is assigned, so it is in place before any instance or reflective lookup runs.
     */
    private static byte[] stringData;

    /**
     * Only its lowest bit is used: decodeKey & 1 becomes both the value seed and the length seed
     * for the class-name lookup in the three reflective blocks.
     */
    private static int decodeKey;

    static final String TAG;

    static {
        // Must run before anything calls decodeString, which reads stringData directly.
        initStringData();
        TAG = CallStateReceiver.class.getSimpleName();
    }

    /**
     * Obtained from the application in the constructor; onCallStarted, onCallEnded and
     * startAftercallForSearch create, update, hide and remove the WIC through it.
     */
    WICController wicController;

    /**
     * Also taken from the application; onCallStarted clears its server and contact searches at
     * each call start, and the end-of-call code reads them to decide whether to wait for a search
     * and which aftercall to show.
     */
    ClientConfig clientConfig;

    /**
     * Holds the per-call number, direction, state, start time, length, completion and blocked
     * flags; handleIntent writes them and every later step of the call reads them from here.
     */
    PhoneStateData phoneStateData;

    /**
     * Seeded from phoneStateData in the constructor and reassigned in this class only at the end
     * of onCallEnded; handleIntent compares each broadcast's state against it to detect a
     * transition.
     */
    private int previousState;

    /**
     * Computed once from previousState in the constructor; joined with the current state's name it
     * forms transition keys such as "IDLE-RINGING".
     */
    private String previousStateName;

    /**
     * Receives each valid, non-emergency normalized number looked up in onCallStarted.
     */
    private SearchCache searchCache;

    /**
     * Re-read from the settings manager on every handleIntent before any call handling, because
     * onCallStarted, serverResultReceived and the no-result methods read it without null checks.
     */
    private Setting currentSetting;
    /**
     * Set in handleIntent when blocking is active while the main feature is disabled or not
     * started; nothing in this class sets it back to false, so it stays true for the rest of this
     * object's life.
     */
    private boolean blockingButNotCdoActivated = false;

    /**
     * The application field and context come from the superclass, which must have them ready
     * before these lookups. previousState starts as whatever state phoneStateData already holds,
     * so an object built during a call compares the next broadcast against that call's state.
     */
    public CallStateReceiver(Context context) {
        super(context);

        clientConfig = application.getClientConfig();
        wicController = application.getWicController();
        this.phoneStateData = application.getPhoneStateData();
        previousState = phoneStateData.getState();
        previousStateName = PhoneUtils.getStateName(previousState);
        searchCache = application.getSearchCache();

    }

    /**
     * Dispatches on the action: NEW_OUTGOING_CALL stores the dialed number, PHONE_STATE_CHANGED
     * filters and records the new state and starts or ends call handling, and any other action
     * goes to the next handler. When the feature is disabled or not started, only statistics are
     * sent and the intent is forwarded.
     */
    @Override
    public final void handleIntent(Intent intent) {
        this.currentIntent = intent;


        // Clearing the flag first means isBlocked() later in this broadcast only reflects
        // BlockChecker.check calls made while handling it.
        if (phoneStateData != null) {
            phoneStateData.setBlocked(false);
        }

        // Diagnostic only; the overlay check needs API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CalldoradoLogger.info(TAG, "CanDrawOverlay=" + OverlayUtils.canDrawOverlay(context));
        }


        // A broadcast carrying this extra skips every activation and state check: it loads the
        // setting that the end-of-call code reads and ends the call with length 0 and state IDLE,
        // as if the phone had just gone idle.
        if (intent.getBooleanExtra("shouldTriggerAcFromSms", false)) {
            CalldoradoLogger.info(TAG, "processIntent()   starting Aftercall after sending a sms");
            currentSetting = application.getSettingsManager().getCurrentSetting();
            onCallEnded(0, TelephonyManager.CALL_STATE_IDLE);
            return;
        }
        // Refreshed on every broadcast so the recording checks in onCallStarted and onCallEnded
        // see the current settings.
        RecordingManager.getInstance(context).refreshSettings();

        currentSetting = application.getSettingsManager().getCurrentSetting();

        CalldoradoLogger.info(TAG, "isDisabled = " + currentSetting.isDisabled() + ", " +
                "isActivated = " + startedAfterConfig + ", " +
                "blockActivated = " + application.getClientConfig().isBlockingActivated());

        // Together with the inherited startedAfterConfig this selects the branch: full call
        // handling only when not disabled and already started, otherwise the statistics-only path
        // at the end.
        boolean deactivated = currentSetting.isDisabled();


        // Blocking is active while Calldorado itself is deactivated or not yet activated
        if (application.getClientConfig().isBlockingActivated() && (deactivated || !startedAfterConfig)) {
            blockingButNotCdoActivated = true;
            CalldoradoLogger.info(TAG, "blockingButNotCdoActivated = " + blockingButNotCdoActivated);
        }



        // Everything inside needs both conditions; the matching else only records statistics and
        // forwards the intent.
        if ((!deactivated && startedAfterConfig)) {

            // The outgoing broadcast carries the dialed number before any state change, so it is
            // stored here for the state broadcasts that follow. This branch always returns without
            // passing the intent on.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                CalldoradoLogger.debug(TAG, "ACTION NEW_OUTGOING_CALL");

                CalldoradoLogger.info(TAG, "Intent extra: " + PhoneUtils.getExtrasString(intent));

                if ((!deactivated && startedAfterConfig)) {
                    // EXTRA_PHONE_NUMBER wins; only when it is null is the "resultData" extra
                    // used, and both may be null.
                    String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    CalldoradoLogger.info(TAG, "Previous saved number: " + phoneStateData.getPhoneNumber());
                    String extraResultData = intent.getStringExtra("resultData");
                    CalldoradoLogger.info(TAG, "Extra result data: " + extraResultData);
                    String outgoingNumber = null;
                    if (phoneNumber != null) {
                        outgoingNumber = phoneNumber;
                    } else {
                        outgoingNumber = extraResultData;
                    }

                    CalldoradoLogger.info(TAG, "EXTRA_PHONE_NUMBER: " + outgoingNumber);

                    // Stored trimmed; onCallStarted later normalizes it again before validating
                    // and searching.
                    outgoingNumber = PhoneUtils.trimNumber(outgoingNumber);
                    CalldoradoLogger.info(TAG, "trimmed: " + outgoingNumber);
                    phoneStateData.setPhoneNumber(outgoingNumber);
                    // Marked outgoing now; a later RINGING broadcast sets the direction back to
                    // incoming.
                    phoneStateData.setIncoming(false);
                    String packageName;
                    try {
                        // Resolves a class and a no-argument method through decodeString and
                        // invokes that method on context. The String it returns is the package
                        // name checked against PackageFilter. Any failure is rethrown unchecked.
                        byte seed = (byte) (decodeKey & 1);
                        Class<?> targetClass = Class.forName(decodeString(seed, seed, stringData[38]));
                        byte nameSeed = stringData[38];
                        packageName = (String) targetClass.getMethod(decodeString(nameSeed, nameSeed, (byte) (nameSeed + 1)), (Class<?>[]) null)
                                .invoke(context, (Object[]) null);
                    } catch (Throwable e) {
                        // Reflection wraps an exception thrown by the called method, so its cause
                        // is rethrown when present; either way the throwable leaves handleIntent
                        // unchecked.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(e);
                    }
                    // Only an excluded value reaches the reset of the blocked flag.
                    if (PackageFilter.isExcluded(packageName)) {
                        CalldoradoLogger.debug(TAG, "!!!!!!!!!!!!IN CIAx2!!!!!!!!!!!");
                        if (phoneStateData.isBlocked()) {
                            phoneStateData.setBlocked(false);
                        }
                    }
                } else {
                    CalldoradoLogger.info(TAG, "cdo deactivated2");
                    if (deactivated) {
                        StatsReceiver.sendDisabled(context);
                    }
                    if (next != null) {
                        next.handleIntent(intent);
                    }
                    StatsReceiver.sendEvent(context, "noshow", null);
                    ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");
                }
                // Returns for every outgoing-call broadcast on this path, so the next handler
                // never receives it.
                return;
            } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

                CalldoradoLogger.debug(TAG, "ACTION PHONE_STATE");


                CalldoradoLogger.info(TAG, "Intent extra: " + PhoneUtils.getExtrasString(intent));
                // Read from the intent through PhoneUtils; one of the TelephonyManager CALL_STATE
                // values used by the switch below.
                int currentState = PhoneUtils.getCallState(intent);

                // Example: previousState IDLE and a RINGING broadcast give "IDLE-RINGING"; the key
                // is compared with the last stored transition to spot duplicates.
                String stateTransition = previousStateName + "-" + PhoneUtils.getStateName(currentState);
                CalldoradoLogger.info(TAG, "currentState: " + (PhoneUtils.getStateName(currentState)) + ", previousState: " + previousStateName);
                // A broadcast repeating the stored state only updates the transition key, so a
                // repeated RINGING broadcast cannot start a second call.
                if (previousState == currentState) {
                    CalldoradoLogger.warning(TAG, "No state changes, returning...");
                    phoneStateData.setLastStateTransition(stateTransition);
                    return;
                }

                String incomingNumber = null;


                // Extras can be absent, which leaves the number null.
                if (intent.getExtras() != null) {
                    incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }

                // A broadcast without a number is skipped once per state transition, as it may be a duplicate
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                        || (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)) {

                    // A new transition resets the counter, so each transition gets its own
                    // one-time skip of a number-less broadcast.
                    if (!phoneStateData.getLastStateTransition().equals(stateTransition)) {
                        phoneStateData.setIntentCounter(0);
                    }

                    // On API 22 and below an IDLE that ends a ringing or active call reuses the
                    // stored number, so the end-of-call broadcast is never dropped for lacking
                    // one.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && currentState == TelephonyManager.CALL_STATE_IDLE &&
                            (previousState == TelephonyManager.CALL_STATE_OFFHOOK || previousState == TelephonyManager.CALL_STATE_RINGING)) {
                        incomingNumber = phoneStateData.getPhoneNumber();
                    }

                    // On API 19 and below, IDLE to OFFHOOK sets the counter to 1, so the
                    // number-less OFFHOOK broadcast of an outgoing call is handled at once instead
                    // of being skipped.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && currentState == TelephonyManager.CALL_STATE_OFFHOOK && previousState == TelephonyManager.CALL_STATE_IDLE) {
                        phoneStateData.setIntentCounter(1);
                    }

                    int intentCounter = phoneStateData.getIntentCounter();
                    CalldoradoLogger.debug(TAG, "intentCounter " + intentCounter);
                    // Example on API 29 with call-log permission: the first number-less IDLE to
                    // RINGING broadcast raises the counter to 1, stores "IDLE-RINGING" and
                    // returns; a second IDLE to RINGING broadcast finds the same key, keeps the
                    // counter at 1 and is handled.
                    if (incomingNumber == null && intentCounter == 0) {
                        phoneStateData.setIntentCounter(++intentCounter);
                        CalldoradoLogger.debug(TAG, "Either duplicate PHONE_STATE_CHANGE not containing phonenumber or private" +
                                " number");
                        phoneStateData.setLastStateTransition(stateTransition);
                        return;
                    }
                }

                // A received number replaces the saved one. A missing number only clears it when a
                // new call rings, so the one from NEW_OUTGOING_CALL stays for the outgoing call.
                if (incomingNumber != null || currentState == TelephonyManager.CALL_STATE_RINGING) {
                    phoneStateData.setPhoneNumber(incomingNumber);
                }


                CalldoradoLogger.info(TAG, "EXTRA_INCOMING_NUMBER: " + incomingNumber);
                // The transition and state are stored before the switch so onPhoneStateChanged and
                // everything the switch calls read the new state; startCallerIdActivity, for one,
                // only opens the aftercall screen while the stored state is IDLE.
                phoneStateData.setLastStateTransition(stateTransition);
                phoneStateData.setState(currentState);
                application.getPhoneStateHandler().onPhoneStateChanged(context);

                switch (currentState) {
                    // IDLE ends the call: the WIC is hidden, the length is measured and
                    // onCallEnded runs, either directly or after the recording check.
                    case TelephonyManager.CALL_STATE_IDLE:
                        CalldoradoLogger.info(TAG, "Destroyed from CALL_STATE_IDLE");
                        wicController.hideWic(true, "CALLSTATE IDLE");
                        final long callEndTime = System.currentTimeMillis();
                        // callStartTime was set at RINGING and reset at OFFHOOK. Example: OFFHOOK
                        // at 10:00:08.000 and IDLE at 10:00:38.500 give 30500 ms, stored by
                        // setCallLength as 30 seconds.
                        final long callLength = callEndTime - phoneStateData.getCallStartTime();

                        final SimpleDateFormat mDateFormat = new SimpleDateFormat("mm:ss:ms");
                        final SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm:ss:ms");

                        // Incoming call
                        if (phoneStateData.isIncoming()) {
                            CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 3");
                            if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                                CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 4");
                                CalldoradoLogger.info(TAG, "TimeWhenLastStateChangeWasInitiated: " + sdFormat.format(callEndTime));
                                CalldoradoLogger.info(TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " + sdFormat.format(phoneStateData.getCallStartTime()));
                                try {
                                    CalldoradoLogger.info(TAG, "CallLength without reading the log: " + mDateFormat.format(callLength));
                                } catch (NumberFormatException e) {

                                }

                                phoneStateData.setCallLength(callLength / 1000);
                                phoneStateData.setCurrentCallCompleted(true);
                            } else {
                                CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 5");
                                phoneStateData.setCallLength(0);
                                phoneStateData.setCurrentCallCompleted(false);
                            }
                            // A missed call keeps its zero length.
                            onCallEnded(phoneStateData.isCurrentCallCompleted() ? callLength : 0, currentState);
                        } else {
                            CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 6");
                            CalldoradoLogger.info(TAG, "phoneStateData.hasReadCallLogPermission() " + PhoneUtils.hasReadCallLogPermission(context) + " previousState:" + previousState);

                            // Only OFFHOOK to IDLE ends an outgoing call here; any other outgoing
                            // IDLE calls no end handler at all.
                            if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                                // With call-log permission, length and completion are left to the
                                // recording check, which receives phoneStateData; without it they
                                // are estimated from the clock in the else branch.
                                if (PhoneUtils.hasReadCallLogPermission(context)) {
                                    CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 7");
                                    CalldoradoLogger.info(TAG, "TimeWhenLastStateChangeWasInitiated: " + sdFormat.format(callEndTime));
                                    CalldoradoLogger.info(TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " + sdFormat.format(phoneStateData.getCallStartTime()));
                                    try {
                                        CalldoradoLogger.info(TAG, "CallLength without reading the log: " + mDateFormat.format(callLength));
                                    } catch (NumberFormatException e) {

                                    }

                                    // onCallEnded runs once the call recording check has completed
                                    RecordingManager.getInstance(context).runCallRecordingCheck(phoneStateData, new Callback() {
                                        @Override
                                        public void onComplete() {
                                            // Posting to the main looper makes onCallEnded run on
                                            // the main thread whichever thread invokes onComplete;
                                            // callLength and currentState are captured as
                                            // effectively final locals.
                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        onCallEnded(callLength, currentState);
                                                    } catch (NumberFormatException e) {

                                                    }
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    // Outgoing call with no permission to read the call log
                                    CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 8");
                                    // Completion is judged against the configured threshold
                                    // divided by 1000, so both sides are in seconds. Example: a
                                    // threshold of 5000 gives 5, so a 12-second call is completed
                                    // and a 3-second one is not.
                                    phoneStateData.setCallLength((callEndTime - phoneStateData.getCallStartTime()) / 1000);
                                    phoneStateData.setCurrentCallCompleted(phoneStateData.getCallLength() > (application.getClientConfig().getCompletedCallThreshold() / 1000));
                                    // onCallEnded stores callLength / 1000 again, the same value
                                    // as set two lines above.
                                    onCallEnded(callLength, currentState);
                                }

                                CalldoradoLogger.info(TAG, "phoneStateData - setCurrentCallCompleted= " + String.valueOf(phoneStateData.isCurrentCallCompleted()));
                            }
                        }
                        break;

                    // RINGING starts an incoming call: the searched number is cleared and the
                    // direction set, the block check runs, and then the start time is taken and
                    // call handling and ad preloading begin.
                    case TelephonyManager.CALL_STATE_RINGING:
                        CalldoradoLogger.info(TAG, "CALL_STATE_RINGING 1");

                        CalldoradoApplication.setActive(null, false);

                        // onCallEnded refuses the aftercall while this flag is set, so it is
                        // cleared at each new call to keep an earlier call's result from
                        // suppressing this one.
                        CalldoradoApplication.getInstance(context).getClientConfig().setCallBlocked(false);

                        StatsReceiver.sendCallStart(context);
                        // Clear the number that had been searched for before!
                        phoneStateData.setSearchedNumber(null);

                        phoneStateData.setIncoming(true);


                        // The number stored from this broadcast, which is null when none was sent.
                        String numberToCheck = phoneStateData.getPhoneNumber();
                        String packageName;
                        try {
                            byte seed = (byte) (decodeKey & 1);
                            Class<?> targetClass = Class.forName(decodeString(seed, seed, stringData[38]));
                            byte nameSeed = stringData[38];
                            packageName = (String) targetClass.getMethod(decodeString(nameSeed, nameSeed, (byte) (nameSeed + 1)), (Class<?>[]) null)
                                    .invoke(context, (Object[]) null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw sneakyThrow(cause);
                            }
                            throw sneakyThrow(e);
                        }

                        // The block check always runs for an excluded value; otherwise blockType
                        // decides: 0 skips it, 2 always checks, and 1 checks only while blocking
                        // is activated. Example: blockType 1 with blocking off leaves the call
                        // unchecked.
                        if (PackageFilter.isExcluded(packageName)) {
                            CalldoradoLogger.info(TAG, "CIA activated");
                            BlockChecker.check(context, phoneStateData, numberToCheck);
                        } else {
                            int blockType = application.getClientConfig().getBlockType();
                            if (blockType != 0) {
                                //If it's off but CDO blocking is activated, we still need to check
                                if (blockType == 2 || (blockType == 1 && application.getClientConfig().isBlockingActivated())) {
                                    CalldoradoLogger.info(TAG, "Checking block");
                                    BlockChecker.check(context, phoneStateData, numberToCheck);
                                }
                            }
                        }


                        // In this state the call is counted as not shown and handling stops after
                        // the block check: no start time, no WIC, no search and no ad loading.
                        if (blockingButNotCdoActivated) {
                            StatsReceiver.sendEvent(context, "noshow", null);
                            ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

                            break;
                        }


                        // Taken before onCallStarted; the IDLE case subtracts it to get the
                        // length, and startAftercallForSearch formats it as the call time.
                        phoneStateData.setCallStartTime(System.currentTimeMillis());
                        onCallStarted(false, true);
                        CalldoradoLogger.info(TAG, phoneStateData.toString());

                        // Ads are preloaded only for calls BlockChecker did not mark as blocked.
                        // API 23 and later use the job service; older releases use
                        // AdLoadingService with 2, the value this class also uses for incoming
                        // calls elsewhere.
                        if (!phoneStateData.isBlocked()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                AdLoadingJobService.startAdLoading(context, "START_CALL_INTENT");

                            } else {
                                AdLoadingService.start(context, 2, "START_CALL_INTENT");
                            }
                        } else {
                            CalldoradoLogger.info(TAG, "Skipping adloading due to not showing an Aftercall");

                        }
                        break;

                    // OFFHOOK resets the start time, so an answered incoming call is timed from
                    // answering, not from ringing.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        CalldoradoLogger.info(TAG, "CALL_STATE_OFFHOOK 1");
                        CalldoradoApplication.getInstance(context).getClientConfig().setCallBlocked(false);
                        phoneStateData.setCallStartTime(System.currentTimeMillis());
                        // IDLE straight to OFFHOOK is an outgoing call, handled like RINGING but
                        // with the direction set to outgoing and 3 passed to the older ad service.
                        if (previousState == TelephonyManager.CALL_STATE_IDLE) {
                            // We know this is not an incoming call because if that is the case
                            // a ringing state is set just before the offhook state
                            CalldoradoApplication.setActive(null, false);
                            phoneStateData.setIncoming(false);
                            // Clear the number that had been searched for before
                            phoneStateData.setSearchedNumber(null);

                            CalldoradoLogger.info(TAG, phoneStateData.toString());
                            onCallStarted(true, false);
                            StatsReceiver.sendCallStart(context);
                            if (!phoneStateData.isBlocked()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    AdLoadingJobService.startAdLoading(context, "START_CALL_INTENT");

                                } else {
                                    AdLoadingService.start(context, 3, "START_CALL_INTENT");
                                }
                            } else {
                                CalldoradoLogger.info(TAG, "Skipping adloading due to not showing an Aftercall");

                            }
                        } else {

                            // Any other previous state, normally RINGING, means an incoming call
                            // was answered; only the WIC activity is started, with its statistics
                            // flag on.
                            startActivityWic(true);
                        }
                        break;
                }

            } else {


                // Actions other than the two telephony ones are left to later handlers in the
                // chain.
                CalldoradoLogger.info(TAG, "Next log1");
                if (next != null) {
                    next.handleIntent(intent);
                }
            }

        } else {
            CalldoradoLogger.info(TAG, "cdo deactivated1");
            // The statistics-only path still derives the transition so each call start and each
            // state change is counted once.
            int currentState = PhoneUtils.getCallState(intent);

            String stateTransition = previousStateName + "-" + PhoneUtils.getStateName(currentState);

            CalldoradoLogger.info(TAG, "stateTranstition =" + stateTransition + ", " +
                    "    phoneStateData.getLastStateTransition() = " + phoneStateData.getLastStateTransition());


            // Only transitions out of IDLE begin a call, so trackCall sees each call once.
            if ("IDLE-RINGING".equals(stateTransition) || "IDLE-OFFHOOK".equals(stateTransition)) {
                CallStateTracker.trackCall(context, TAG);
            }


            // Statistics go out once per distinct transition, and the key is stored only for
            // PHONE_STATE broadcasts, so an outgoing-call broadcast never updates it.
            if (!phoneStateData.getLastStateTransition().equals(stateTransition)) {
                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {

                    //if a change is not in the same state
                    if (!previousStateName.equals(PhoneUtils.getStateName(currentState))) {
                        CalldoradoLogger.info(TAG, "sending noactivation stats");

                        StatsReceiver.sendEvent(context, "noshow_noactivation", null);
                        ConsentUtils.logEvent(context, "noshow_noactivation", ConsentUtils.Source.crashlytics, "");

                        if (deactivated) {
                            StatsReceiver.sendDisabled(context);
                        }

                        // Blocking without the main feature also counts as a plain noshow here.
                        if (blockingButNotCdoActivated) {

                            StatsReceiver.sendEvent(context, "noshow", null);
                            ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

                        }
                    }
                    phoneStateData.setLastStateTransition(stateTransition);
                }

            }

            // This path always forwards the intent, unlike the full handling above.
            if (next != null) {
                next.handleIntent(intent);
            }
        }

    }

    /**
     * Writes the flag synchronously with commit() before anything else, even when the WIC is
     * disabled, then opens WicDialogActivity after a delay. The delay is 200 ms, or 1000 ms for an
     * incoming call started with the flag off while the keyguard is up or the screen is off.
     * Example: onCallStarted for a ringing call on a locked phone waits 1000 ms.
     */
    private void startActivityWic(final boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enableWicStats", enabled).commit();
        int delay = 200;
        if (phoneStateData.isIncoming() && !enabled && isKeyguardBlockingWic(context)) {
            delay = 1000;
        }

        CalldoradoLogger.info(TAG, "startActivityWic");

        if (clientConfig.isWicDisabled()) {
            return;
        }

        // Nothing is launched for a blocked call or when the screen config forbids the WIC. The
        // no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one.
        if (clientConfig.getScreenConfig().isWicAllowed() && !phoneStateData.isBlocked()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent wicIntent = new Intent(context, WicDialogActivity.class);
                    wicIntent.putExtra("enableWicStats", enabled);
                    // Starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    wicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(wicIntent);
                }
            }, delay);
        }
    }

    /**
     * Records the end time, logs long calls and reloads ads, then decides whether an aftercall may
     * follow: emergency numbers and blocked calls stop with noshow statistics. Otherwise
     * serverResultReceived runs now when a search result exists or the number is empty, or later
     * from a LockWaitThread.
     */
    private void onCallEnded(long callLength, int currentState) {
        phoneStateData.setCallEndTime(System.currentTimeMillis());
        saveInvestigationTimestamp("INVESTIGATION_KEY_LATEST_CALL_END");

        if (!clientConfig.isWicDisabled()) {
            // Tells local broadcast listeners to close; skipped when the WIC is disabled.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_activity"));
        }
        CalldoradoLogger.info(TAG, phoneStateData.toString());
        CalldoradoLogger.info(TAG, application.getClientConfig().getServerSearch() + " : " + enabled + " : " + application.getClientConfig().getContactSearch());
        // Stored in seconds, overwriting any value set before; callLength itself stays in
        // milliseconds for the threshold below.
        phoneStateData.setCallLength(callLength / 1000);


        // The threshold is in seconds and callLength in milliseconds. Example: a threshold of 10
        // logs only calls longer than 10000 ms.
        if (callLength > clientConfig.getEventCallLengthThreshold() * 1000) {
            logCallEndEvent(phoneStateData.getPhoneNumber());
        }

        // If no search was made at call start, for example because the number only arrived at the
        // end, one is started now; generateSearchBroadcast sends nothing when a search was already
        // sent for this call.
        if (!PhoneUtils.isEmergencyNumber(CalldoradoApplication.getInstance(context).getEmergencyNumbers(context), phoneStateData.getPhoneNumber()) && application.getClientConfig().getServerSearch() == null && application.getClientConfig().getContactSearch() == null) {
            CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 9");
            CalldoradoLogger.info(TAG, "Create AB search for outgoing missed call...");

            CalldoradoLogger.info(TAG, "searchRequestActive: " + enabled);
            generateSearchBroadcast(true, phoneStateData.getPhoneNumber());
        }


        CalldoradoLogger.info(TAG, "blocked " + phoneStateData.isBlocked());
        String phoneNumber = phoneStateData.getPhoneNumber();

        // Ad reloading is skipped for blocked calls, when ads are disabled and for emergency
        // numbers; API 21 and later use the job service here, older releases pass 2 for incoming
        // and 3 for outgoing.
        if (!application.getClientConfig().isCallBlocked() && !application.getAdSettings().isAdsDisabled()) {
            if (!PhoneUtils.isEmergencyNumber(CalldoradoApplication.getInstance(context).getEmergencyNumbers(context), phoneNumber)) {
                CalldoradoLogger.info(TAG, "Reloading ad on call ended");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AdLoadingJobService.startAdLoading(context, "END_CALL_INTENT");

                } else {
                    AdLoadingService.start(context, phoneStateData.isIncoming() ? 2 : 3, "END_CALL_INTENT");
                }
            }
        }

        StatsReceiver.sendCallEnded(context);

        // The only update of previousState in this class; the next broadcast measures its
        // transition from this state.
        previousState = currentState;
        phoneStateData.setState(currentState);

        CalldoradoLogger.info(TAG, "CALL_STATE_IDLE 14 previousState=" + previousState + ", state=" + currentState);


        wicController.removeWic();

        wicController.hideWic(true, "CALLSTATE onCallEnded");

        CalldoradoLogger.info(TAG, "PhoneStateData.phoneNumber: : " + phoneNumber);

        // A hidden number is only logged; handling continues, and an empty number later makes
        // serverResultReceived run at once instead of waiting.
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
            CalldoradoLogger.warning(TAG, "phoneNumber is null - hidden number. moving on!");
        }

        // Emergency calls set the blocked flag and return, so no aftercall, search wait or call
        // statistics follow; the next RINGING or OFFHOOK clears the flag again.
        if (PhoneUtils.isEmergencyNumber(CalldoradoApplication.getInstance(context).getEmergencyNumbers(context), phoneNumber)) {
            CalldoradoLogger.warning(TAG, "Emergency number detected...returning");
            application.getClientConfig().setCallBlocked(true);

            StatsReceiver.sendEvent(context, "noshow", null);
            ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

            StatsReceiver.sendEvent(context, "noshow_emergency", null);
            ConsentUtils.logEvent(context, "noshow_emergency", ConsentUtils.Source.crashlytics, "");

            return;
        }

        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();


        // The blocked flag is consumed here: it is cleared, counted as noshow and the method
        // returns without an aftercall.
        if (config.isCallBlocked()) {
            CalldoradoLogger.info(TAG, "Number is blocked in phoneStateData...returning");
            config.setCallBlocked(false);

            StatsReceiver.sendEvent(context, "noshow", null);
            ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

            StatsReceiver.sendEvent(context, "noshow_blocked", null);
            ConsentUtils.logEvent(context, "noshow_blocked", ConsentUtils.Source.crashlytics, "");

            return;
        }

        // A pending aftercall is reset and recording turned off before the result is handled.
        if (phoneStateData.isAftercallPending()) {
            phoneStateData.setAftercallPending(false);
            RecordingManager.getInstance(context).setRecording(false);
        }
        StatsReceiver.sendEvent(context, "phone_calls", null);
        ConsentUtils.logEvent(context, "phone_calls", ConsentUtils.Source.crashlytics, "");


        Search search = application.getClientConfig().getServerSearch();
        Search contactSearch = application.getClientConfig().getContactSearch();

        // When a server or contact search already exists, or there is no number to search for, the
        // result is handled at once on this thread.
        if (search != null || contactSearch != null || TextUtils.isEmpty(phoneNumber)) {

            serverResultReceived();

        } else {
            CalldoradoLogger.info(TAG, "Search is null ");

            // Otherwise a named LockWaitThread calls serverResultReceived in runWork; both runWork
            // and onInterrupted remove it from helper, and onCallStarted or startCallerIdActivity
            // empty helper of any thread still pending.
            LockWaitThread serverSearchThread = new LockWaitThread("waitForServerResponse", true) {
                @Override
                protected void runWork() {
                    CalldoradoLogger.debug(TAG, getThreadName() + " runner threadpool = " + helper.describe());
                    serverResultReceived();
                    helper.remove(this);
                }

                @Override
                protected void onInterrupted() {
                    CalldoradoLogger.debug(TAG, getThreadName() + " interrupter threadpool = " + helper.describe());
                    helper.remove(this);
                }
            };

            // Registered in helper before starting so the next call start can drop it.
            helper.add(serverSearchThread);
            serverSearchThread.start();

        }

        if (config.isManualSearchEnabled()) {
            ManualSearchManager.getInstance(context).logError("ERROR_NETWORK");
        }


        try {
            // The end-of-communication broadcast is sent after every call that reaches this point,
            // carrying a fixed error string and the config's clidInit; a failure to send is only
            // logged when manual search is on.
            Intent commEndIntent = new Intent();
            commEndIntent.setAction("com.calldorado.android.intent.COMM_END");
            commEndIntent.putExtra("errorString", "communication error");
            commEndIntent.putExtra("senderClidInit", application.getClientConfig().getClidInit());
            context.sendBroadcast(commEndIntent);
        } catch (Throwable e) {
            if (config.isManualSearchEnabled()) {
                ManualSearchManager.getInstance(context).logError("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE");
            }
        }


    }

    /**
     * Uses apply(), so the write to "investigation_prefs" finishes asynchronously; each key keeps
     * only its latest timestamp.
     */
    private void saveInvestigationTimestamp(String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE).edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True when the keyguard restricts input or the screen is off; startActivityWic then waits
     * longer before showing the WIC.
     */
    private static boolean isKeyguardBlockingWic(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isInLockedMode = keyguardManager.inKeyguardRestrictedInputMode();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        // isInteractive exists from API 20; earlier releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = pm.isInteractive(); // check if screen is on
        } else {
            screenOn = pm.isScreenOn(); // check if screen is on
        }

        return isInLockedMode || !screenOn;

    }

    /**
     * Resets the call data, prepares the WIC and starts a search when a call starts.
     *
     * @param incoming flag for the phone state
     */
    private void onCallStarted(boolean outgoing, boolean incoming) {
        CalldoradoLogger.info(TAG, "Call started - Number from PhoneStateData: " + phoneStateData.getPhoneNumber());

        // Clearing both searches makes the end-of-call code wait for this call's own results
        // instead of reusing the previous call's.
        clientConfig.setLastCallTime(System.currentTimeMillis());
        clientConfig.setCallType(0);
        clientConfig.setServerSearch(null);
        clientConfig.setContactSearch(null);
        clientConfig.setCallStartTime(System.currentTimeMillis());
        // Clearing the inherited flag lets generateSearchBroadcast send one search for this call.
        enabled = false;

        // The WIC activity is requested with its statistics flag off; startActivityWic stores that
        // flag in preferences.
        startActivityWic(false);
        saveInvestigationTimestamp("INVESTIGATION_KEY_LATEST_CALL_START");

        // Threads still waiting from an earlier call are dropped so they cannot act on this one.
        if (!helper.isEmpty()) {
            CalldoradoLogger.debug(TAG, "Emptying pool containing = " + helper.describe());
            helper.removeAll(helper);
        }

        // A clid of "0" or an unfinished handshake means setup is incomplete, so permissions are
        // requested instead of showing a WIC or searching. A null clid with the handshake done
        // goes on to the search path.
        if ((application.getClientConfig().getClid() != null && "0".compareTo(application.getClientConfig().getClid()) == 0) || !application.getClientConfig().isHandshakeDone()) {
            CalldoradoLogger.info(TAG, " Clid = " + application.getClientConfig().getClid() + ", handshake = " + application.getClientConfig().isHandshakeDone());
            CalldoradoPermissionHandler.requestPermissions(context);
        } else {
            String phoneNumberNormalized = PhoneUtils.normalizeNumber(phoneStateData.getPhoneNumber());
            // An invalid normalized number, such as a hidden one, gets a WIC showing a search
            // already marked as having no result, and no lookup is made.
            if (!PhoneUtils.isValidNumber(phoneNumberNormalized)) {
                CalldoradoLogger.info(TAG, "Not valid number. Number is = " + phoneNumberNormalized);
                currentSetting.isWicContactEnabled();
                RecordingManager recordingManager = RecordingManager.getInstance(context);


                // The WIC only receives the number for recording when recording is both enabled
                // and allowed.
                if (recordingManager.isRecordingEnabled() &&
                        recordingManager.isRecordingAllowed()) {
                    CalldoradoLogger.info(TAG, "Setting data for Call recording feature, 1: phone = " + phoneStateData.getPhoneNumber());
                    wicController.setPhoneNumber(phoneStateData.getPhoneNumber());
                }
                CalldoradoLogger.info(TAG, "Creating WIC contact");
                wicController.createWic(context, incoming, recordingManager.isAutoRecord(), recordingManager.isRecordingAllowed());

                Search search = new Search();
                search.markNoResult();

                wicController.setSearch(search);
                wicController.updateWic();
                wicController.redrawWic();

            } else if (PhoneUtils.isEmergencyNumber(CalldoradoApplication.getInstance(context).getEmergencyNumbers(context), phoneNumberNormalized)) {
                // Emergency numbers get neither a WIC nor a search.
                CalldoradoLogger.info(TAG, "Emergenzy number. Number is = " + phoneNumberNormalized);

            } else {
                CalldoradoLogger.info(TAG, " Phonenumber is valid");
                // The device contact is looked up first; a non-null result is stored as the
                // contact search, which makes onCallEnded handle the result at once.
                Contact contact = ContactApi.getInstance().getContact(context, phoneNumberNormalized);
                Search search = Search.fromContact(context, contact, phoneStateData.getPhoneNumber());

                clientConfig.setContactSearch(search);

                // Without a contact, demo mode sends a fixed sample response after 1500 ms;
                // otherwise a server search is broadcast, with outgoing sent as the "isAb" extra.
                if (search == null) {
                    if (clientConfig.isDemoMode()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Builds one verified business item with a single URL, category,
                                // address, phone and email, sets it on the WIC and sends it
                                // through ResponseSender as a result list holding one Search.
                                ResponseSender responseSender = new ResponseSender(context);
                                Search demoWic = new Search();
                                demoWic.setStatus(0);

                                Item item = new Item();
                                item.setId("0");
                                item.setType("business");
                                item.setSource("de-dastelefonbuch");
                                item.normalize();
                                item.setVerified(Boolean.TRUE);
                                item.setName("Demo Pizza");
                                item.setBusiness(Boolean.TRUE);

                                ArrayList<Url> urls = new ArrayList<>();
                                Url url = new Url();
                                url.setUrl("www.pizza-demo.example");
                                urls.add(url);

                                item.setUrls(urls);

                                ArrayList<String> categories = new ArrayList<>();
                                categories.add("Pizza");
                                item.setCategories(categories);

                                ArrayList<Address> addresses = new ArrayList<>();
                                Address address = new Address();
                                address.setCity("Berlin");
                                address.setStreet("Musterstr.");
                                address.setHouseNumber("1");
                                address.setZip("10000");
                                address.setCountry("Germany");
                                address.setCountryCode("de");
                                addresses.add(address);

                                item.setAddresses(addresses);

                                ArrayList<Phone> phones = new ArrayList<>();
                                Phone phone = new Phone();
                                phone.setNumber("1111");
                                phone.setType("business");
                                phones.add(phone);
                                item.setPhones(phones);

                                ArrayList<Email> emails = new ArrayList<>();
                                Email email = new Email();
                                email.setEmail("pizza@demo.example");
                                email.setType("unknown");
                                emails.add(email);
                                item.setEmails(emails);

                                ArrayList<Item> items = new ArrayList<>();
                                items.add(item);

                                demoWic.setItems(items);

                                if (wicController != null) {
                                    wicController.setSearch(demoWic);
                                }
                                List<Object> results = new ArrayList<Object>();

                                results.add(demoWic);

                                responseSender.send(null, results, null);
                                CalldoradoLogger.info(TAG, "BROADCASTING DEMO RESPONSE");
                            }
                        }, 1500);

                    } else {
                        CalldoradoLogger.info(TAG, "Started call generate search");
                        generateSearchBroadcast(outgoing, phoneNumberNormalized);
                    }

                }
                // Every valid, non-emergency number is added, whether or not a contact matched.
                searchCache.add(phoneNumberNormalized);
                boolean showWic = currentSetting.isWicEnabled();
                boolean showWicContact = currentSetting.isWicContactEnabled();
                RecordingManager recordingManager = RecordingManager.getInstance(context);

                // A contact match creates the WIC only when the setting allows it for contacts.
                if (search != null) {
                    if (showWicContact) {

                        if (recordingManager.isRecordingEnabled() &&
                                recordingManager.isRecordingAllowed()) {
                            CalldoradoLogger.info(TAG, "Setting data for Call recording feature, 1: phone = " + phoneStateData.getPhoneNumber());
                            wicController.setPhoneNumber(phoneStateData.getPhoneNumber());
                        }
                        CalldoradoLogger.info(TAG, "Creating WIC contact");
                        wicController.createWic(context, incoming, recordingManager.isAutoRecord(), recordingManager.isRecordingAllowed());

                        // A named first item has its first phone number replaced with the number
                        // from phoneStateData, so the WIC shows the number as received.
                        if (Search.hasItems(search) && search.getItems().get(0).hasName()) {
                            search.getItems().get(0).getPhones().get(0).setNumber(phoneStateData.getPhoneNumber());
                        }

                        CalldoradoLogger.debug(TAG, "onCallStarted search = " + search.toString());
                        wicController.setSearch(search);
                        wicController.updateWic();
                        wicController.redrawWic();
                    }

                } else {

                    // Without a contact the WIC is created only when the general WIC setting
                    // allows it.
                    if (showWic) {

                        if (recordingManager.isRecordingEnabled() &&
                                recordingManager.isRecordingAllowed()) {
                            CalldoradoLogger.info(TAG, "Setting data for Call recording feature, 2: phone = " + phoneNumberNormalized);
                            wicController.setPhoneNumber(phoneStateData.getPhoneNumber());
                        }
                        CalldoradoLogger.info(TAG, "Creating WIC non contact");
                        wicController.createWic(context, incoming, recordingManager.isAutoRecord(), recordingManager.isRecordingAllowed());

                        // enabled is true once a search broadcast went out, so the label shows
                        // that a search is running.
                        if (enabled) {
                            wicController.setLabelAndNumber(StringResources.getInstance(context).searchingLabel, phoneNumberNormalized);
                        }

                        try {
                            // This thread takes processLock before reading the server search, then
                            // looks up the contact and posts the WIC update to the main thread.
                            LockWaitThread showServerSearchOnWic = new LockWaitThread("showServerSearchOnWic", true) {
                                @Override
                                protected void runWork() {
                                    CalldoradoLogger.debug(TAG, getThreadName() + " runner threadpool = " + helper.describe());
                                    synchronized (processLock) {
                                        final Search serverSearch = application.getClientConfig().getServerSearch();
                                        Contact contact = null;
                                        try {
                                            // The first cleaned form is tried first; a
                                            // NullPointerException in that step is ignored, and
                                            // when no named contact was found the raw number is
                                            // tried next.
                                            String cleanNumber = ConsentUtils.cleanNumber(context, phoneStateData.getPhoneNumber())[0];
                                            CalldoradoLogger.info(TAG, "cleanNumber = " + cleanNumber);
                                            contact = ContactApi.getInstance().getContact(context, cleanNumber);
                                        } catch (NullPointerException ignored) {

                                        }
                                        if (contact == null || contact.getName() == null || contact.getName().isEmpty()) {
                                            contact = ContactApi.getInstance().getContact(context, phoneStateData.getPhoneNumber());
                                            if (contact != null && contact.getName() != null) {
                                                contact.getName();
                                            }
                                        }
                                        final Contact finalContact = contact;
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A server result with no first item shows the
                                                // no-result label, otherwise it replaces the WIC's
                                                // search; with no server result the label is shown
                                                // only when no contact matched and demo mode is off.
                                                if (serverSearch != null) {
                                                    CalldoradoLogger.debug(TAG, "setSearchOnWic search = " + serverSearch.toString());
                                                    if (Search.getFirstItem(serverSearch) == null) {
                                                        CalldoradoLogger.debug(TAG, "updateWic1");
                                                        wicController.setLabelAndNumber(StringResources.getInstance(context).noResultLabel, phoneStateData.getPhoneNumber());

                                                    } else {
                                                        CalldoradoLogger.debug(TAG, "updateWic2");
                                                        CalldoradoLogger.info(TAG, "SSWic = " + serverSearch.toString());
                                                        wicController.setSearch(serverSearch);
                                                    }
                                                    wicController.updateWic();
                                                    wicController.redrawWic();

                                                } else if (finalContact == null && !clientConfig.isDemoMode()) {
                                                    CalldoradoLogger.warning(TAG, "Search was null in WIC ");
                                                    wicController.setLabelAndNumber(StringResources.getInstance(context).noResultLabel, phoneStateData.getPhoneNumber());
                                                    wicController.updateWic();
                                                    wicController.redrawWic();

                                                }
                                            }
                                        });

                                    }

                                    // Removed from helper once its work is done.
                                    helper.remove(this);
                                }

                                @Override
                                protected void onInterrupted() {
                                    CalldoradoLogger.debug(TAG, getThreadName() + " interrupter threadpool = " + helper.describe());
                                    helper.remove(this);
                                }
                            };
                            helper.add(showServerSearchOnWic);
                            showServerSearchOnWic.start();

                        } catch (OutOfMemoryError e) {
                            // Running out of memory while creating or starting the thread is
                            // logged, and the call continues without the WIC update.
                            e.printStackTrace();
                            CalldoradoLogger.warning(TAG, "Exception e = " + e.getMessage());
                        }

                    } else {
                        CalldoradoLogger.warning(TAG, "!!! Wic is disabled in ScreenConfig !!!");
                    }
                }
            }
        }

        CalldoradoLogger.info(TAG, "onCallStarted: " + phoneStateData.toString());
        ConsentUtils.logCallStarted(context);
    }

    /**
     * Starts the no-result aftercall unless the number is in the no-show list.
     *
     * @param countryZipCode, the country of address from server search
     */
    private void startNoResultCheck(final String countryZipCode) {

        CalldoradoLogger.info(TAG, "Start No Result");

        // With the unknown-caller setting off no aftercall is shown and both noshow events are
        // sent.
        if (currentSetting.isUnknownCaller()) {

            NoShowNumbers noShowList = clientConfig.getNoShowNumbers();
            if (noShowList != null) {
                // Matching is case-insensitive against the stored number and the first match stops
                // the method; a null stored number never matches.
                for (String number : noShowList.getNumbers()) {
                    if (number.equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                        CalldoradoLogger.warning(TAG, "Not starting activity since the number is in the no-show list...returning");

                        StatsReceiver.sendEvent(context, "noshow_settings", null);
                        ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                        StatsReceiver.sendEvent(context, "noshow", null);
                        ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

                        return;
                    }
                }
            }


            // Opens the aftercall with no search, type 2 or 3 by direction and hasResult false, so
            // startAftercallForSearch fills it from the contact search or the bare number.
            startAftercallForSearch(null, false,
                    phoneStateData.isIncoming() ? 2 : 3, false, "noResultCheckForNoShowList", countryZipCode);

        } else {

            StatsReceiver.sendEvent(context, "noshow", null);
            ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

            StatsReceiver.sendEvent(context, "noshow_settings", null);
            ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");
        }
    }

    /**
     * Without a contact search a LockWaitThread examines the server result; with one, the
     * no-result check runs only when the config allows it for contacts, and otherwise nothing is
     * shown.
     */
    private void startNoResultActivity(final String fromWhere) {


        CalldoradoLogger.info(TAG, "fromWhere: " + fromWhere);

        if (application.getClientConfig().getContactSearch() == null) {


            LockWaitThread serverSearchThread = new LockWaitThread("NoResult", false) {
                @Override
                protected void runWork() {
                    final Search search = application.getClientConfig().getServerSearch();

                    CalldoradoLogger.debug(TAG, "serverSearch=" + search + " number on phonestate = " + phoneStateData.getPhoneNumber());

                    // Needs a server search, an idle phone, the unknown-caller setting on and a
                    // status other than 101. Example: a status of 101 goes to the else branch even
                    // when everything else holds.
                    if (!(search == null || phoneStateData.getState() != TelephonyManager.CALL_STATE_IDLE || !currentSetting.isUnknownCaller() || search.getStatus() == 101)) {

                        String countryZipCode = null;

                        // The country comes from the first address of the first item, and only
                        // when that item is valid; an empty country becomes null.
                        if (search.getItems() != null && search.getItems().size() > 0) {
                            Item item = search.getItems().get(0);
                            if (item.getAddresses() != null && item.isValid()) {
                                countryZipCode = item.getAddresses().get(0).getCountry();

                                if (countryZipCode != null && !countryZipCode.isEmpty()) {
                                    CalldoradoLogger.info(TAG, "countryZipCode = " + countryZipCode);
                                } else {
                                    countryZipCode = null;
                                }
                            }
                        }

                        startNoResultCheck(countryZipCode);

                    } else {
                        // A number that fails validation still gets the no-result check, which
                        // applies the unknown-caller and no-show rules itself; a valid one is
                        // counted as not shown.
                        if (!PhoneUtils.isValidNumber(phoneStateData.getPhoneNumber())) {
                            startNoResultCheck(null);

                        } else {
                            StatsReceiver.sendEvent(context, "noshow", null);
                            ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

                            StatsReceiver.sendEvent(context, "noshow_settings", null);
                            ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");
                        }

                        CalldoradoLogger.warning(TAG, "startThreadNoResultActivity else  nothing...");

                    }
                    CalldoradoLogger.debug(TAG, getThreadName() + " threadpool=" + helper.describe());
                    helper.remove(this);
                }

                @Override
                protected void onInterrupted() {
                    CalldoradoLogger.debug(TAG, getThreadName() + " threadpool=" + helper.describe());
                    helper.remove(this);
                }
            };

            helper.add(serverSearchThread);
            serverSearchThread.start();

        } else if (clientConfig.isShowNoResultForContacts()) {
            startNoResultCheck(null);

        } else {
            CalldoradoLogger.warning(TAG, "getContactSearch() != null");
        }
    }


    /**
     * This represents the action that will be taken when a server response or local search completes
     */
    private void serverResultReceived() {

        // The device contact and the server search are read together; either or both may be null.
        String phoneNumber = phoneStateData.getPhoneNumber();
        Contact contact = ContactApi.getInstance().getContact(context, phoneNumber);
        Search serverSearch = application.getClientConfig().getServerSearch();

        boolean unknownCaller = false;
        // A status of 100, or a first phone of type "unknown" on the first item, marks the caller
        // as unknown to the server.
        if (serverSearch != null && serverSearch.getStatus() == 100) {
            unknownCaller = true;
        }
        // Exceptions from the nested lookups are ignored, leaving the flag as set above.
        try {
            if (serverSearch != null && serverSearch.getItems() != null && !serverSearch.getItems().isEmpty() && serverSearch.getItems().get(0) != null &&
                    serverSearch.getItems().get(0).getPhones() != null && !serverSearch.getItems().get(0).getPhones().isEmpty() && !serverSearch.getItems().get(0).getPhones().isEmpty() &&
                    serverSearch.getItems().get(0).getPhones().get(0) != null &&
                    serverSearch.getItems().get(0).getPhones().get(0).getType() != null &&
                    "unknown".equals(serverSearch.getItems().get(0).getPhones().get(0).getType())) {
                unknownCaller = true;
            }

        } catch (Exception ignored) {

        }

        CalldoradoLogger.info(TAG, "unknownCallerFromServer=" + unknownCaller);

        // The contact name wins and the first server item's name is the fallback; the pair goes to
        // the recording manager.
        String contactName = contact != null ? contact.getName() : null;

        if (contactName == null
                && serverSearch != null
                && serverSearch.getItems() != null
                && serverSearch.getItems().size() > 0
                && serverSearch.getItems().get(0) != null) {

            contactName = serverSearch.getItems().get(0).getName();
            CalldoradoLogger.info(TAG, "Search is: " + serverSearch.toString());
        }
        RecordingManager.getInstance(context).updateCallerInfo(phoneNumber, contactName);

        // A known caller with a valid number follows the settings: completed calls need
        // isCompletedCall, and for contacts also isCompletedCallInContacts; missed and unanswered
        // calls use isMissedCall and isNoAnswer, or their InContacts forms for contacts. Every
        // other case goes to the no-result screen or to noshow statistics.
        if (!unknownCaller && PhoneUtils.isValidNumber(phoneNumber)) {
            if (phoneStateData.isCurrentCallCompleted()) {
                CalldoradoLogger.info(TAG, "serverResultReceiver()  completed1");

                // Leaving the labeled block with break skips the noshow events; falling out of the
                // if-else sends them.
                completedCheck:
                {
                    if (!currentSetting.isCompletedCall()) {
                        CalldoradoLogger.info(TAG, "Not showing AC. Completed call and completed call turned off in settings");
                    } else {
                        if (contact == null) {
                            CalldoradoLogger.info(TAG, "serverResultReceiver()  completed2   not a contact");
                            // Example: an answered incoming call from a non-contact, with a server
                            // item whose first phone type is "mobile" and isCompletedCall on,
                            // opens the aftercall with type 2 and hasResult true.
                            startAftercallForSearch(serverSearch, contact != null, phoneStateData.isIncoming() ? 2 : 3, true, "isCurrentCallCompleted", null);
                            break completedCheck;
                        } else {
                            CalldoradoLogger.info(TAG, "serverResultReceiver()  completed5 completed call + contact");
                            if (currentSetting.isCompletedCallInContacts()) {

                                CalldoradoLogger.info(TAG, "serverResultReceiver()  completed6");
                                startAftercallForSearch(serverSearch, contact != null, phoneStateData.isIncoming() ? 2 : 3, true, "isCurrentCallCompleted", null);
                                break completedCheck;
                            }
                        }
                    }
                    StatsReceiver.sendEvent(context, "noshow_settings", null);
                    ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                    StatsReceiver.sendEvent(context, "noshow", null);
                    ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");
                }


                CalldoradoLogger.info(TAG, "Call completed. Incoming=" + phoneStateData.isIncoming() + ",      currentSetting.isCompletedCallInContacts() = " + currentSetting.isCompletedCallInContacts()
                        + ",       currentSetting.isUnknownCaller() = " + currentSetting.isUnknownCaller());


            } else {
                if (contact == null) {
                    // Incoming calls check isMissedCall and outgoing ones isNoAnswer.
                    if ((phoneStateData.isIncoming() && currentSetting.isMissedCall() || (!phoneStateData.isIncoming() && currentSetting.isNoAnswer()))) {
                        CalldoradoLogger.info(TAG, "Start aftercall from in-complete call with no contact\n" +
                                "Here are the params: Incoming=" + phoneStateData.isIncoming() + ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCall() + ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswer());
                        startAftercallForSearch(serverSearch, false, phoneStateData.isIncoming() ? 2 : 3, true, "inCompletedCallServerResultReceived", null);
                        return;
                    }
                    CalldoradoLogger.warning(TAG, "Not starting activity.\n" +
                            "Here are the params: Incoming=" + phoneStateData.isIncoming() + ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() + ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());

                    StatsReceiver.sendNoShow(context);

                    StatsReceiver.sendEvent(context, "noshow_settings", null);
                    ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                    StatsReceiver.sendEvent(context, "noshow", null);
                    ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");
                    return;
                }
                // For contacts the InContacts forms of the same settings decide.
                if ((phoneStateData.isIncoming() && currentSetting.isMissedCallInContacts() || (!phoneStateData.isIncoming() && currentSetting.isNoAnswerInContacts()))) {
                    CalldoradoLogger.info(TAG, "Start aftercall from in-complete call with contact\n" +
                            "Here are the params: Incoming=" + phoneStateData.isIncoming() + ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() + ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());
                    startAftercallForSearch(serverSearch, true, phoneStateData.isIncoming() ? 2 : 3, true, "inCompletedCallServerResultReceived", null);
                    return;
                }
                CalldoradoLogger.warning(TAG, "Not starting activity.\n" +
                        "Here are the params: Incoming=" + phoneStateData.isIncoming() + ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() + ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());

                StatsReceiver.sendNoShow(context);

                StatsReceiver.sendEvent(context, "noshow_settings", null);
                ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                StatsReceiver.sendEvent(context, "noshow", null);
                ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");
            }
        } else {
            // Reached for callers marked unknown and for numbers that fail validation, including
            // hidden ones.
            CalldoradoLogger.info(TAG, "Phonenumber is unknown");
            if (phoneStateData.isCurrentCallCompleted()) {
                if (currentSetting.isCompletedCall()) {
                    CalldoradoLogger.info(TAG, "Setting Unknown = " + currentSetting.isUnknownCaller());
                    // A completed call from an unknown number goes to the no-result screen only
                    // when both the completed-call and unknown-caller settings are on.
                    if (currentSetting.isUnknownCaller()) {
                        CalldoradoLogger.info(TAG, "Unknown is registered      " +
                                "isSettingNoAnswer = " + currentSetting.isNoAnswer() +
                                ",     isCurrentCallCompleted = " + phoneStateData.isCurrentCallCompleted());
                        startNoResultActivity("NoResAct onInCompleteCallEnded");
                        return;
                    }

                    CalldoradoLogger.info(TAG, "Not showing aftercall due to setting deactivated for unknown caller");
                    StatsReceiver.sendEvent(context, "noshow_settings", null);
                    ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                    StatsReceiver.sendEvent(context, "noshow", null);
                    ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");


                } else {
                    CalldoradoLogger.info(TAG, "Not starting...settings completed off 1");

                    StatsReceiver.sendEvent(context, "noshow_settings", null);
                    ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                    StatsReceiver.sendEvent(context, "noshow", null);
                    ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");

                }
            } else {
                // An unanswered call from an unknown number uses the same missed-call and
                // no-answer settings as a known caller.
                if ((phoneStateData.isIncoming() && currentSetting.isMissedCall() || (!phoneStateData.isIncoming() && currentSetting.isNoAnswer()))) {
                    startNoResultActivity("Starting unknown for incompleted missed or no answer");

                    return;

                }
                CalldoradoLogger.info(TAG, "Not starting...settings off 2");

                StatsReceiver.sendEvent(context, "noshow_settings", null);
                ConsentUtils.logEvent(context, "noshow_settings", ConsentUtils.Source.crashlytics, "");

                StatsReceiver.sendEvent(context, "noshow", null);
                ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");
            }
        }
    }

    /**
     * Generates and broadcasts a intent that initializes a search to
     * be made.
     *
     */
    private void generateSearchBroadcast(boolean outgoing, String phoneNumber) {
        // Nothing is sent for emergency numbers, once a server result exists, for an empty number,
        // or when the inherited flag shows a search was already sent for this call.
        if (!PhoneUtils.isEmergencyNumber(CalldoradoApplication.getInstance(context).getEmergencyNumbers(context), phoneNumber) &&
                application.getClientConfig().getServerSearch() == null && !TextUtils.isEmpty(phoneNumber)) {
            if (!enabled) {

                Intent startSearchBroadCast = new Intent();

                CalldoradoLogger.info(TAG, "Lock hasQueuedThreads generateSearchBroadcast 1: " + processLock.hasQueuedThreads());
                // Set before sending, so at most one search goes out per call until onCallStarted
                // clears it.
                enabled = true;
                CalldoradoLogger.info(TAG, "Lock hasQueuedThreads generateSearchBroadcast 2: " + processLock.hasQueuedThreads());

                // A fresh IV is generated for each search; the receiver needs both the raw IV
                // bytes and the encoded ciphertext to recover the number. getBytes() uses the
                // platform default charset.
                byte[] iv = CryptoUtils.generateIv();
                byte[] ciphertext = CryptoUtils.encrypt(phoneNumber.getBytes(), iv);

                CalldoradoLogger.info(TAG, "Phone number encrypted: " + ByteUtils.encode(ciphertext));
                CalldoradoLogger.info(TAG, "its connected direct send the search!");

                startSearchBroadCast.putExtra("iv", iv);
                startSearchBroadCast.putExtra("phone", ByteUtils.encode(ciphertext));

                startSearchBroadCast.putExtra("isAb", outgoing);
                startSearchBroadCast.putExtra("manualSearch", false);
                startSearchBroadCast.setAction("com.calldorado.android.intent.SEARCH");

                String packageName;
                try {
                    byte seed = (byte) (decodeKey & 1);
                    Class<?> targetClass = Class.forName(decodeString(seed, seed, stringData[38]));
                    byte nameSeed = stringData[38];
                    packageName = (String) targetClass.getMethod(decodeString(nameSeed, nameSeed, (byte) (nameSeed + 1)), (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(e);
                }
                // setPackage limits delivery to receivers in the package named by the reflective
                // call, resolved the same way as in handleIntent.
                startSearchBroadCast.setPackage(packageName);
                // Send failures are printed and ignored, leaving the flag set, so no second search
                // is attempted for this call.
                try {
                    if (context != null)
                        context.sendBroadcast(startSearchBroadCast);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the Aftercall ui with information from the search.
     *
     * @param search The search to be displayed on the aftercall activity
     */
    private void startAftercallForSearch(Search search, boolean contacts, int type, boolean packageFilterResult, String from, String countryZipCode) {

        CalldoradoLogger.info(TAG, "************clientConfig.getWaitForSms() = " + clientConfig.getWaitForSms());

        // A waitForSms value of -1 halts the WIC and shows nothing.
        if (clientConfig != null && clientConfig.getWaitForSms() == -1) {
            CalldoradoLogger.info(TAG, "halting aftercall for user to send sms");
            if (wicController != null)
                wicController.haltWic();

            return;
        }

        // No aftercall is built before the config reports it is initialized.
        if (!clientConfig.isInitialized()) {
            CalldoradoLogger.error(TAG, "Calldorado not initialized yet ...");
            return;
        }

        // The too-slow check applies only when consent is present; the limit is the configured
        // aftercall timeout.
        if (ConsentUtils.hasConsent(context)) {
            if (phoneStateData.isResponseTooSlow(System.currentTimeMillis(), clientConfig.getAftercallTimeout())) {
                CalldoradoLogger.error(TAG, "Server response too slow, skipping aftercall screen ...");
                StatsReceiver.sendEvent(context, "noshow", null);
                ConsentUtils.logEvent(context, "noshow", ConsentUtils.Source.crashlytics, "");
                return;
            }
        }


        CalldoradoLogger.info(TAG, "generateBundleToActivity from = " + from);
        Bundle bundle = new Bundle();


        CalldoradoLogger.info(TAG, "callType = " + type);
        bundle.putInt("callType", type);
        // hasResult carries the packageFilterResult argument.
        bundle.putBoolean("completedCall", phoneStateData.isCurrentCallCompleted());
        bundle.putBoolean("hasResult", packageFilterResult);

        // Formats the stored call start time in the default time zone, for example 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String time = sdf.format(phoneStateData.getCallStartTime());
        bundle.putString("time", time);
        bundle.putBoolean("outgoing", !phoneStateData.isIncoming());
        bundle.putBoolean("isBusiness", false);
        bundle.putBoolean("usePostLoading", true);
        bundle.putBoolean("isIncoming", (type == 2));
        bundle.putString("countryZipCode", countryZipCode);

        // Screen type 2 is the default for completed calls; a non-contact search with status 100
        // gives 6 even for completed calls; otherwise an unfinished call gives 3 when incoming and
        // 4 when outgoing. Example: a missed incoming call from a non-contact with status 0 gives
        // 3.
        int mode = 2;
        if (!contacts && search != null && search.getStatus() == 100) {
            mode = 6;

        } else if (!phoneStateData.isCurrentCallCompleted()) {
            if (phoneStateData.isIncoming()) {
                mode = 3;
            } else {
                mode = 4;
            }
        }
        bundle.putInt("screen_type", mode);


        // Without a search the contact search is used; if that yields no JSON, a search holding
        // one item with only the stored number is sent, so the screen always receives a search.
        if (search == null) {
            // search is reassigned so the isBusiness check below reads the contact search.
            search = application.getClientConfig().getContactSearch();
            JSONObject contactJson = Search.toJson(application.getClientConfig().getContactSearch());
            if (contactJson != null) {
                bundle.putString("search", contactJson.toString());

            } else {
                Search numberOnlySearch = new Search();
                Item item = new Item();
                ArrayList<Phone> phones = new ArrayList<Phone>();
                Phone phone = new Phone();
                phone.setNumber(phoneStateData.getPhoneNumber());
                phones.add(phone);
                item.setPhones(phones);
                ArrayList<Item> items = new ArrayList<Item>();
                items.add(item);
                numberOnlySearch.setItems(items);
                numberOnlySearch.setStatus(0);
                CalldoradoLogger.info(TAG, "numberOnlySearch= " + numberOnlySearch.toString());
                bundle.putString("search", Search.toJson(numberOnlySearch).toString());
            }


        } else {
            CalldoradoLogger.info(TAG, "search= " + search.toString());
            // A search lacking a number gets the stored one before being serialized.
            if (!search.hasNumber()) {
                search.setNumber(phoneStateData.getPhoneNumber());
            }
            bundle.putString("search", Search.toJson(search).toString());
        }

        if (search != null) {

            // isBusiness comes from the first item only when the search has items; otherwise it
            // stays false.
            Item item = Search.getFirstItem(search);
            if (item != null && Search.hasItems(search)) {
                bundle.putBoolean("isBusiness", item.isBusiness());
            } else {
                bundle.putBoolean("isBusiness", false);
            }
        }

        bundle.putBoolean("isInContacts", contacts);
        bundle.putString("from", "generateBundleToActivity");
        bundle.putString("phone", phoneStateData.getPhoneNumber());

        startCallerIdActivity(bundle);
    }

    /**
     * Shows the WIC again, drops any pending helper threads, and starts CallerIdActivity only
     * while the stored phone state is still IDLE; if another call is under way the aftercall
     * becomes a noshow.
     */
    private void startCallerIdActivity(Bundle bundle) {


        if (wicController != null) {
            wicController.setVisible(true);
        }
        if (!helper.isEmpty()) {
            CalldoradoLogger.debug(TAG, "Emptying pool 2 containing = " + helper.describe());
            helper.removeAll(helper);
        }

        CalldoradoLogger.debug(TAG, "Ad loaded - starting activity!");
        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is needed to start from a non-activity context, CLEAR_TOP closes activities
        // above an existing instance, and EXCLUDE_FROM_RECENTS keeps the screen out of the
        // recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_FROM_BACKGROUND);
        if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneStateData().getState() == TelephonyManager.CALL_STATE_IDLE) {
            // Start failures are printed and swallowed, after the activity-start statistic has
            // already been sent.
            try {
                CalldoradoLogger.info(TAG, "Starting calleridactivity");

                StatsReceiver.sendActivityStart(context);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            StatsReceiver.sendNoShow(context);

            CalldoradoLogger.info(TAG, "Skipping start of activity");
        }
    }

    /**
     * Stores a phone call event for the given number.
     */
    private void logCallEndEvent(String phoneNumber) {
        // The static formatter is set to UTC before use, so the stored date is in UTC whatever the
        // device's zone.
        EventModel.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = EventModel.DATE_FORMAT.format(Calendar.getInstance().getTime());
        EventModel.EventType eventType = EventModel.EventType.UNKNOWN;

        // Stored as an UNKNOWN PHONECALL event with all three flags false and "unknown" in the
        // field before the number.
        EventDao.getInstance(context).insert(new EventModel(eventType, false, false, false,
                EventModel.EventCategory.PHONECALL, date, "unknown", phoneNumber));
    }

    /**
     * Builds a string of lengthSeed * 9 + 14 bytes: the first byte is 103 - valueSeed * 6, and
     * each following byte adds stringData[index] - 8 to the previous value, reading from index
     * indexSeed * 22 + 4 onwards. Example: lengthSeed 0 gives 14 bytes and lengthSeed 1 gives 23.
     */
    private static String decodeString(short valueSeed, int lengthSeed, byte indexSeed) {
        int length = lengthSeed * 9 + 14;
        byte[] data = CallStateReceiver.stringData;
        int value = 103 - valueSeed * 6;
        int index = indexSeed * 22 + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            int previousIndex = index;
            index++;
            value = previousIndex + last - 8;
            pos = 0;
        } else {
            pos = 0;
        }
        // Each stored byte is the low 8 bits of the running total; the loop ends right after
        // writing the last position.
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // The two-argument String constructor with a high byte of 0 turns each byte into
                // the character whose code is that byte's unsigned value, 0 to 255.
                return new String(out, 0);
            }
            byte delta = data[index];
            pos++;
            index++;
            value = value + delta - 8;
        }
    }

    /**
     * Called only from the static initializer; decodeString's offsets index into this array.
     */
    private static void initStringData() {
        stringData = new byte[]{119, -113, 81, -103, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7,
                27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        decodeKey = 111;
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure leaves the cast unchecked at run time, so the original throwable propagates
        // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // each branch still ends in a throw.
        throw (T) thrown;
    }

}
