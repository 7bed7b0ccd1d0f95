// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID), which no registry
// serves: the token FirebaseInstanceId hands out.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
