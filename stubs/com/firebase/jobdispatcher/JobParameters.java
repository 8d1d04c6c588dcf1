// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobParameters (not served).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
