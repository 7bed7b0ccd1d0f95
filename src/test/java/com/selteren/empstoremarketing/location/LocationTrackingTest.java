/*
 * Drives the app's location tracking under Robolectric against a local BackendServer. Each test
 * signs in and starts ForegroundService, then works its notification by reading the first action's
 * title and sending that action's PendingIntent. Robolectric only records the start that follows,
 * so startCommand hands it back to the service by hand. Whether tracking is live is judged by
 * simulating a GPS fix and looking for LocationUpdatesService's log line. setUp makes binds to
 * LocationUpdatesService reach a created instance and enables GPS, and tearDown stops the backend.
 */
package com.selteren.empstoremarketing.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.selteren.empstoremarketing.Host;
import com.selteren.empstoremarketing.R;
import com.selteren.empstoremarketing.SignInActivity;
import com.selteren.empstoremarketing.fcm.MyJobService;
import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.navdrawer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Location tracking: the START/STOP notification, logout, boot and the restored bound state. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Counts simulated fixes so each one gets a distinct latitude: the first is at 23.03 + 1, the
     * second at 23.03 + 2. A log line from an earlier fix therefore cannot satisfy a later check.
     */
    private int fixes;

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        // the service the notification binds to, as the system would create it
        LocationUpdatesService updates = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // Registers this instance's binder for the component, so a bindService to
        // LocationUpdatesService connects to it instead of finding nothing to bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                updates.onBind(new Intent(app, LocationUpdatesService.class)));
        // Marks GPS enabled so location requests and simulated fixes on that provider go through.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The button the tracking notification offers now. */
    private String button() {
        // Runs pending main-looper work first, so a notification update the service posted is in
        // place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 101 is the id the tracking notification is posted under, and the assert fails the test
        // when none is shown.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertNotNull(n);
        return n.actions[0].title.toString();
    }

    /** Presses the notification's button and hands the service the command the system delivers. */
    private void press(ForegroundService service) throws Exception {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        // Fires the action's PendingIntent, which under Robolectric only records a service start;
        // startCommand is what delivers it.
        n.actions[0].actionIntent.send();
        startCommand(service);
    }

    private void startCommand(android.app.Service service) {
        Intent command = shadowOf(app).getNextStartedService();
        // Skips records for LocationUpdatesService, and stops at the first record for another
        // component or when the queue is empty.
        while (command != null && command.getComponent().getClassName().equals(LocationUpdatesService.class.getName())) {
            command = shadowOf(app).getNextStartedService(); // a bind is recorded as a start too
        }
        // The next command must be addressed to the given service's class, so a start meant for
        // another component is not delivered by mistake.
        assertEquals(service.getClass().getName(), command.getComponent().getClassName());
        // The command is passed with flags 0 and start id 1, and idling afterwards runs whatever
        // it posted.
        service.onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Simulates a location and tells whether LocationUpdatesService received it. */
    private boolean locationReceived() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.03 + ++fixes);
        location.setLongitude(72.58);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The service is expected to log "New location: <latitude>, <longitude>". The latitude
        // text is built from getLatitude, so it matches the double's own formatting.
        String expected = "New location: " + location.getLatitude() + ", 72.58";
        return ShadowLog.getLogsForTag("LocationUpdatesService").stream().anyMatch(l -> l.msg.equals(expected));
    }

    private ForegroundService started(Intent intent) {
        // create runs onCreate, and onStartCommand is then called directly with the same intent.
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, intent);
        ForegroundService service = controller.create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    @Test
    public void startTracksStopEndsAndLogoutStopsTheService() throws Exception {
        Host.signIn(backend);
        // Setting up MainActivity with a stored login starts ForegroundService, which must be the
        // first start recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        ForegroundService service = started(start);
        // Before fine location is granted, the toggle still reads START.
        assertEquals("START", button());

        // With the permission granted, pressing START starts updates instead of opening the app
        // settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        press(service);
        assertEquals("STOP", button());
        assertTrue(locationReceived());
        assertTrue(Preferences.getPreference_boolean(app, "mBound"));

        // A second press stops updates: the button returns to START and a new fix is no longer
        // logged.
        press(service);
        assertEquals("START", button());
        assertTrue(!locationReceived());

        press(service);
        assertEquals("STOP", button());
        // Logout issues a command to the service that startCommand delivers. The service stops
        // itself, fixes are no longer logged, the stored login becomes "" and SignInActivity is
        // expected next.
        main.findViewById(R.id.ll_logout).performClick();
        startCommand(service);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(!locationReceived());
        assertEquals("", Preferences.getPreference(app, "marketAccessData"));
        Host.next(main, SignInActivity.class);
    }

    @Test
    public void startWithoutPermissionOpensTheAppSettings() throws Exception {
        Host.signIn(backend);
        // The service is started with the startforeground action while fine location has not been
        // granted.
        ForegroundService service = started(new Intent(app, ForegroundService.class)
                .setAction("com.selteren.empstoremarketing.action.startforeground"));
        press(service);
        // The press sends the user to this package's app details settings with a toast, and
        // tracking stays off.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("Please enable your location permissions", ShadowToast.getTextOfLatestToast());
        assertEquals("START", button());
        assertTrue(!locationReceived());
    }

    @Test
    public void bootStartsTrackingOnlyWithAStoredLogin() {
        // The signed-out pass runs first, because nothing signs out again once signIn has stored a
        // login.
        for (boolean signedIn : new boolean[] {false, true}) {
            if (signedIn) {
                Host.signIn(backend);
            }
            // Idling delivers the boot broadcast, whose handling records a start of MyJobService.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent job = shadowOf(app).getNextStartedService();
            assertNotNull(job);
            assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
            // The job is run by hand, and it must start ForegroundService with the startforeground
            // action only when a login is stored.
            Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
            Intent next = shadowOf(app).getNextStartedService();
            if (signedIn) {
                assertEquals(ForegroundService.class.getName(), next.getComponent().getClassName());
                assertEquals("com.selteren.empstoremarketing.action.startforeground", next.getAction());
            } else {
                assertNull(next);
            }
        }
    }

    @Test
    public void recreatedServiceWithMBoundResumesTracking() {
        Host.signIn(backend);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // "mBound" is preset as a session that was tracking would leave it.
        Preferences.setPreference(app, "mBound", true);
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        // A sticky restart hands the service a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // Despite the null intent, the stored flag makes the service resume: the button shows STOP
        // and fixes arrive.
        assertEquals("STOP", button());
        assertTrue(locationReceived());
    }
}
