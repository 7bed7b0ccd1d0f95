/*
 * Checks the splash screen's path from remote config through the system config call to sign-in,
 * under Robolectric against a local backend. A splash destroyed while the config loads must open
 * nothing. A backend that is down shows a retry card; a tap on it checks the network before
 * fetching again.
 */
package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.selteren.empstoremarketing.global.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // With latest version 2 and forced version 1, no update dialog comes between the splash
        // and sign-in.
        Host.remoteConfig(backend.baseUrl(), 2, 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadsTheSystemConfigAndOpensSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.next(splash, SignInActivity.class);
        // By the time sign-in starts, the system config answer is stored under sysConfigBase.
        assertNotEquals("", Preferences.getPreference(splash, "sysConfigBase"));

        // A splash closed while the config loads opens nothing. Task by task, so the config's
        // answer is still on its way when the splash goes.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).create();
        // Stops once nothing is queued, leaving the request in flight on its thread.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Destroyed before the answer is posted back.
        left.destroy();
        // The sleep lets the answer arrive, and the idle runs anything it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void backendDownShowsTheRetryCardWhoseTapRetries() {
        // Stopping the server first makes the system config call fail.
        backend.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.cv_retry);
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The failure toast uses the connection_to_database_failed string.
        assertEquals(splash.getString(R.string.connection_to_database_failed), ShadowToast.getTextOfLatestToast());

        // No network: the popup shows and the retry card comes back for another tap.
        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be put back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        retry.performClick();
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The progress bar stays hidden, so no fetch began.
        assertEquals(View.GONE, splash.findViewById(R.id.pb_load).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restarted on the same port, because the stored base URL still names it.
        backend = BackendServer.start(backend.port());
        retry.performClick();
        Host.next(splash, SignInActivity.class);
    }
}
