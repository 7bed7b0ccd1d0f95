// Stand-in for com.firebase.jobdispatcher.Trigger (Firebase JobDispatcher), which no registry
// serves: executionWindow(start, end) is the window, in seconds from scheduling, a job runs in.
package com.firebase.jobdispatcher;

public final class Trigger {

    private final int windowStart;
    private final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window: " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }
}
