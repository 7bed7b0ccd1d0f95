// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher), which no
// registry serves: what JobService.onStartJob/onStopJob receive about the job being run.
package com.firebase.jobdispatcher;

public interface JobParameters {

    String getTag();
}
