// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobService (not served): a job
// arrives as a start command with ACTION_EXECUTE and its "tag" extra; the service stops itself
// once no job is left running.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    private int runningJobs = 0;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        runningJobs = Math.max(0, runningJobs - 1);
        if (runningJobs == 0) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final String tag = intent.getStringExtra("tag");
            JobParameters job = new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }
            };
            runningJobs++;
            if (!onStartJob(job)) {
                jobFinished(job, false);
            }
        } else if (runningJobs == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
