// Stand-in for com.firebase.jobdispatcher.RetryStrategy (Firebase JobDispatcher), which no
// registry serves: the back-off policy of a job (30 s doubling up to an hour by default).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    private static final int RETRY_POLICY_EXPONENTIAL = 1;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int policy;
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }
}
