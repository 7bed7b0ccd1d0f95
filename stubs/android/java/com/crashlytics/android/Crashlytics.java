// Stand-in for com.crashlytics.android.Crashlytics, which no registry serves: the kit
// AmpleApplication hands to Fabric.with; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
