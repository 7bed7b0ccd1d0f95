/*
 * Helpers shared by the Robolectric tests: writing the remote config file, stepping the main
 * looper until a condition holds, following started activities, signing in and saving screenshots.
 * remoteConfig points a system property at a temporary JSON file, so it must run before the
 * activity that reads the config is built. signIn calls the backend directly and stores the result
 * in preferences, so a test can start an activity already signed in. The state these helpers set
 * lives in system properties, preferences and files; the class itself holds only the two
 * credentials.
 */
package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.model.MarketingAccessLogin;
import com.selteren.empstoremarketing.webservice.RequetsInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the tests and the start share: the backend stand-in, remote config, waiting and screenshots. */
public final class Host {
    /**
     * Credentials the backend accepts; tests use them to sign in and as the email expected on
     * screen.
     */
    public static final String EMAIL = "ravi.mehta@example.com";
    public static final String PASSWORD = "Market@123";

    private Host() {
    }

    /** Writes the remote config the stand-in reads, pointing the app at baseUrl. */
    public static void remoteConfig(String baseUrl, int latestVersion, int forceUpdateVersion) throws IOException {
        // base_url is nested under app_url and the update fields under app_update_info; baseUrl
        // goes in unescaped, so it must hold no quote or backslash.
        String update = "{\"app_url\":{\"base_url\":\"" + baseUrl + "\"},\"app_update_info\":{"
                + "\"update_title\":\"New version\",\"update_description\":\"Please update the app\","
                + "\"force_update_version\":" + forceUpdateVersion + ",\"latest_version\":" + latestVersion + "}}";
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"ample_collaborator\":" + update + "}").getBytes(StandardCharsets.UTF_8));
        // Each call replaces the property, so the latest call wins; clearing it leaves no config
        // file to read.
        System.setProperty("firebase.remoteconfig.file", file.getPath());
    }

    /** Runs the main looper until the condition holds, while the io threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs every task due on the main looper, including callbacks the io threads
            // posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives the background threads time to deliver before the next
                // pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Waits for `from` to start an activity of the given class and brings it up as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The one-element array keeps the intent inside the lambda, because getNextStartedActivity
        // removes it from the queue.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the first started activity is of any other class, even if the expected one
        // comes after it.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The started intent is passed on, so the new activity sees the same extras.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Signs in through the app's own login call and stores the login as SignInActivity does. */
    public static MarketingAccessLogin signIn(BackendServer backend) {
        // The base URL must be stored before create, which reads it.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "baseUrl", backend.baseUrl());
        HashMap<String, String> map = new HashMap<>();
        map.put("email_address", EMAIL);
        map.put("password", PASSWORD);
        MarketingAccessLogin login = RequetsInterface.Factory.create(RuntimeEnvironment.getApplication())
                .callMarketingLogin(map).blockingFirst();
        assertNotNull(login.getData());
        // Stored as the Gson JSON of the whole response, the text the tests later search for the
        // name.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "marketAccessData", new Gson().toJson(login));
        return login;
    }

    /** Draws the activity's window into target/<name>.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // Needs a window that has been laid out, since createBitmap throws when the width or
        // height is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshots system property picks the folder, target by default, and mkdirs creates
        // it when missing.
        File dir = new File(System.getProperty("screenshots", "target"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
