// Stand-in for com.firebase.jobdispatcher.RetryStrategy (Firebase JobDispatcher), which no
// registry serves: a job's back-off policy; the stand-in dispatcher never retries.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
