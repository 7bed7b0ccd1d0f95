/*
 * Runs the splash screen under Robolectric against a local backend and checks the update dialog it
 * shows from remote config. Each test starts a fresh backend on a free port and writes a config
 * through Host.remoteConfig before it builds the activity. Waiting goes through Host.waitFor,
 * which drains the main looper while the network threads answer.
 */
package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selteren.empstoremarketing.global.AppUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The update check at start: optional and forced update dialogs, and a failed remote config fetch. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        backend = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Waits for the latest dialog to be an AppUpdateDialog, then checks that its title and
     * description are the texts Host.remoteConfig writes.
     */
    private static Dialog updateDialog(SplashActivity splash) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("Please update the app", ((TextView) dialog.findViewById(R.id.tv_update_description)).getText().toString());
        return dialog;
    }

    @Test
    public void optionalUpdateOpensTheStorePageOrClosesAndGoesOn() throws Exception {
        // Latest version 3 with forced version 1 is expected to give the dialog with a visible
        // close button, an update the user may skip.
        Host.remoteConfig(backend.baseUrl(), 3, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = updateDialog(splash);
        View close = dialog.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The update button must start an ACTION_VIEW intent for this package's store page.
        dialog.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.selteren.empstoremarketing"));

        // Closing is expected to dismiss the dialog and let the splash go on to sign-in.
        close.performClick();
        assertFalse(dialog.isShowing());
        Host.next(splash, SignInActivity.class);
    }

    @Test
    public void forcedUpdateHasNoClose() throws Exception {
        // A forced version equal to the latest is expected to make the update mandatory.
        Host.remoteConfig(backend.baseUrl(), 3, 3);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = updateDialog(splash);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_close).getVisibility());
        // The dialog can't be cancelled, so back can't dismiss it, and no next screen starts while
        // it shows.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedFetchOrNoBaseUrlShowsFetchFailed() throws Exception {
        // With the config file property cleared, the fetch is expected to fail, showing the Fetch
        // Failed toast and starting no screen.
        System.clearProperty("firebase.remoteconfig.file");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> "Fetch Failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The retry card fetches again, and a good fetch goes on to sign-in.
        Host.remoteConfig(backend.baseUrl(), 2, 1);
        splash.findViewById(R.id.cv_retry).performClick();
        Host.next(splash, SignInActivity.class);

        // Reset so that the assertion below sees only a toast from the second splash.
        ShadowToast.reset();
        // An empty base URL gives a config with no address to use, which the test expects to end
        // in the same toast.
        Host.remoteConfig("", 2, 1);
        // Only create runs here, so the looper is stepped by hand below instead of through setup.
        splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Task by task: a check that ran itself again would never leave the queue empty.
        for (int task = 0; task < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
            // The cap of 100 tasks ends the loop either way, so the assertions below decide the
            // result.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Fetch Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
