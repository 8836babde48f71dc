/*
 * Keeps SMS and phone-state broadcast receivers registered at runtime for as long as a scheduled
 * job keeps this service alive. scheduleJob asks the JobScheduler for a persisted job with id 667
 * that targets this service. When the system runs the job, onCreate registers an SmsReceiver for
 * SMS_RECEIVED and a MyBroadcastReceiver for PHONE_STATE, and onStartJob returning true keeps the
 * job open. onDestroy unregisters both receivers, so each registration is paired with its removal
 * over one service lifetime.
 */
package callid.name.announcer;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

/**
 * This annotation only silences lint API-level checks and does not block calls on older versions;
 * MainActivity schedules the job only on Android 8.0 and later.
 */
@TargetApi(Build.VERSION_CODES.O)
public class JobSchedulerService extends JobService {


    /**
     * One receiver and one filter of each kind per service instance; onDestroy must unregister
     * these same instances that onCreate registered.
     */
    SmsReceiver smsReceiver= new SmsReceiver();
    MyBroadcastReceiver phoneStateReceiver= new MyBroadcastReceiver();
    IntentFilter smsFilter= new IntentFilter();
    IntentFilter phoneStateFilter = new IntentFilter();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("JobSchedulerService","onCreate: starts");


        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(smsReceiver, smsFilter);
        registerReceiver(phoneStateReceiver,phoneStateFilter);
        Log.d("JobSchedulerService","Action Receiver registered");
        new Intent(getApplicationContext(), CallDetectService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public boolean onStartJob(JobParameters parameters) {
        Log.d("JobSchedulerService", "OnStartJob called");
        // Returning true keeps the job, and with it this service and its receivers, running
        // until the scheduler stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Log.d("JobSchedulerService", "OnStopJob called");
        // Returning true asks the scheduler to reschedule the job after a stop, so the service and
        // its receivers come back later.
        return true;
    }

    public static void scheduleJob( Context mContext ) {
        Log.d("JobSchedulerService","Starting JobScheduler");
        JobScheduler jobScheduler;

        jobScheduler = (JobScheduler) mContext.getApplicationContext()
                .getSystemService( Context.JOB_SCHEDULER_SERVICE);

        ComponentName mServiceComponent = new ComponentName(mContext, JobSchedulerService.class);
        // Id 667 identifies the job, and scheduling again with the same id replaces the pending
        // job rather than adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(667, mServiceComponent);

        // A persisted job survives a reboot, which requires the app to hold
        // RECEIVE_BOOT_COMPLETED, or schedule throws.
        builder.setPersisted(true);
        // Zero latency lets the job run as soon as the scheduler's other conditions allow.
        builder.setMinimumLatency(0);


        // getSystemService can return null; in that case nothing is scheduled and only an error is
        // logged.
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        } else {
            Log.e("JobSchedulerService", "Jobscheduler is null");
        }

    }
}
