/*
 * Drives one launch of the app under Robolectric. It starts the BackendServer, points the app's
 * remote config at it, and resolves the activity the manifest marks as the launcher. It then
 * follows that activity to the SignInActivity it opens, saving a screenshot of each screen. The
 * backend is stopped in finally, so a failing step still shuts it down.
 */
package com.selteren.empstoremarketing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: runs the app in Robolectric against the backend stand-in, from the launcher
 * activity to the screen it opens, saving a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            // The remote config is set before any activity is built, so the launcher's first
            // requests already see the backend's base URL.
            Host.remoteConfig(backend.baseUrl(), 2, 1);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first match. Because setPackage limits the query to this app, the launcher
            // class is read from the manifest rather than named here. An empty result would throw
            // at get(0).
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
            Host.screenshot(splash, "screen-1-" + type.getSimpleName());
            Activity next = Host.next(splash, SignInActivity.class);
            Host.screenshot(next, "screen-2-" + next.getClass().getSimpleName());
        } finally {
            backend.stop();
        }
    }
}
