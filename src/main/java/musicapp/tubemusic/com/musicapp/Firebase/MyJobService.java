/*
 * A scheduled job for Firebase JobDispatcher that only writes a debug log line and reports that no
 * work is left running.
 */
package musicapp.tubemusic.com.musicapp.Firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // False reports that the job is finished and no background work is still pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
