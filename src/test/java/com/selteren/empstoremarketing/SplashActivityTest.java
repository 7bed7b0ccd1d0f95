package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.selteren.empstoremarketing.global.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        Host.remoteConfig(backend.baseUrl(), 2, 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadsTheSystemConfigAndOpensSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.next(splash, SignInActivity.class);
        assertNotEquals("", Preferences.getPreference(splash, "sysConfigBase"));
    }

    @Test
    public void backendDownShowsTheRetryCardWhoseTapRetries() {
        backend.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.cv_retry);
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.connection_to_database_failed), ShadowToast.getTextOfLatestToast());

        backend = BackendServer.start(backend.port());
        retry.performClick();
        Host.next(splash, SignInActivity.class);
    }
}
