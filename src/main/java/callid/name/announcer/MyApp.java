/*
 * Application entry point that sets up Firebase and the Adjust attribution SDK and then ties
 * Adjust to app usage. MultiDex is installed in attachBaseContext, which runs before onCreate.
 * Firebase is initialized before the instance ID lookup, and Adjust.onCreate runs before the
 * asynchronous push-token callback calls Adjust.setPushToken. ActivityLifecycleTracker forwards
 * every activity resume and pause to Adjust so sessions follow the foreground activity. Tracking
 * listeners for events and sessions are then attached to the same AdjustConfig object.
 */
package callid.name.announcer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MyApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        // Android requires the superclass onCreate to run before the application does its own
        // setup.
        super.onCreate();

        // Must come before FirebaseInstanceId.getInstance below, which looks up the default
        // FirebaseApp.
        FirebaseApp.initializeApp(this);
        String appToken = "YOUR_APP_TOKEN"; // Replace with your app token
        // The production environment makes Adjust treat the tracked data as live traffic rather
        // than test traffic.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // Replace with your app secret
        config.setAppSecret(0L, 0L, 0L, 0L, 0L);
        // Adjust is started with the config here, and the onResume and onPause calls from
        // ActivityLifecycleTracker report to it.
        Adjust.onCreate(config);
        // In order to gain access to session life cycle changes
        // We should register to this callback

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        //Get instance id
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the exception is logged and no push token is set, and a later token
                // can still reach Adjust through MyFirebaseMessagingService.onNewToken.
                if (!task.isSuccessful()) {
                    Log.w("MyApp", "getInstanceId failed", task.getException());
                    return;
                }
                // Guards the getToken call below against a successful task that carries no result.
                if (task.getResult() == null) return;

                // Get new Instance ID token
                String token = task.getResult().getToken();
                // Set push token in Adjust
                Adjust.setPushToken(token, MyApp.this);
            }
        });

        /* adjust event tracking */
        // Set event success tracking delegate
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            // Only logs, and ignores the response data.
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.d("MyApp", "onFinishedEventTrackingSucceeded: Event successfully recorded");
            }
        });
        // Set event failure tracking delegate
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log.d("MyApp", "onFinishedEventTrackingFailed: Event Failed");
            }
        });

        // Empty session listeners, so session outcomes are neither logged nor handled.
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
            }
        });

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs while the base context is attached, before onCreate, so that classes in secondary
        // dex files can be loaded there.
        MultiDex.install(this);
    }

    /**
     * Registered once for the whole app, so it receives callbacks for every activity. Only resume
     * and pause do work, and they mark the start and end of an Adjust session period.
     */
    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
            Log.d("MyApp", "onActivityResumed: starts");
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
            Log.d("MyApp", "onActivityPaused: starts");
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
