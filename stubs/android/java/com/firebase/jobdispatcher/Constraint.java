// Stand-in for com.firebase.jobdispatcher.Constraint (Firebase JobDispatcher), which no registry
// serves: the conditions a job may ask for, as bit flags.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
