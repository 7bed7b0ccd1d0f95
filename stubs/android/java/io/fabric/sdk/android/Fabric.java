// Stand-in for io.fabric.sdk.android.Fabric, which no registry serves: with(context, kits) starts
// nothing and no report is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric SINGLETON = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return SINGLETON;
    }
}
