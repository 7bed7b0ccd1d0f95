// Stand-in for com.firebase.jobdispatcher.Trigger (Firebase JobDispatcher), which no registry
// serves: executionWindow(start, end) names when a job runs; the stand-in dispatcher runs it at once.
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
