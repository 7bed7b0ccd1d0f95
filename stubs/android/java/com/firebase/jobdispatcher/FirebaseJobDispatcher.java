// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher, which no registry serves:
// schedule(job) starts the job's JobService right away (context.startService) through the
// driver and returns SCHEDULE_RESULT_SUCCESS; nothing is repeated or retried.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        driver.schedule(job);
        return SCHEDULE_RESULT_SUCCESS;
    }
}
