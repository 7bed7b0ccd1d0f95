/*
 * Runs a foreground service that keeps an ongoing notification and turns location tracking on or
 * off by binding to and unbinding from LocationUpdatesService. The notification's START button
 * sends the "prev" action, which binds; the connection callback then checks the fine location
 * permission, starts location updates and redraws the notification with a STOP button. STOP sends
 * the "play" action, which removes updates, unbinds and redraws with START. The bound flag is
 * mirrored to the "mBound" preference so that onCreate can rebind after the system restarts the
 * service.
 */
package com.selteren.empstoremarketing.location

import android.Manifest
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.support.annotation.NonNull
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationCompat
import android.util.Log
import android.widget.Toast
import com.selteren.empstoremarketing.R
import com.selteren.empstoremarketing.SplashActivity
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences

class ForegroundService : Service() {
    /**
     * Set from the LocalBinder in onServiceConnected and cleared in onServiceDisconnected; it
     * stays null until a binding has connected.
     */
    private var mService: LocationUpdatesService? = null

    // Tracks the bound state of the service.
    private var mBound = false

    companion object {
        private var LOG_TAG = "ForegroundService"
        var IS_SERVICE_RUNNING = false
    }

    /**
     * Receives the result of the bindService calls in onCreate and in the "prev" action; no other
     * code in this class binds.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {

            try {
                // The connection is used only when the stored "marketAccessData" preference is
                // non-empty; otherwise the binding is left connected but unused and mBound is not
                // changed.
                if (Preferences.getPreference(
                        applicationContext,
                        "marketAccessData"
                    ).length > 0
                ) {
                    if (Preferences.getPreference(
                            applicationContext,
                            "marketAccessData"
                        ) != ""
                    ) {
                        // A binder of another type throws ClassCastException here, which the
                        // surrounding catch logs.
                        val binder = iBinder as LocationUpdatesService.LocalBinder
                        mService = binder.service
                        // Permission is checked only after binding. Without it, mBound and the
                        // notification keep their previous state, and the user is sent to the
                        // app's settings screen.
                        if (checkPermissions()) {
                            mBound = true
                            // Persisted before updates are requested, so a restart of this service
                            // rebinds.
                            Preferences.setPreference(applicationContext, "mBound", mBound)
                            mService!!.requestLocationUpdates()
                            // Now that mBound is true, the notification is redrawn with the STOP
                            // action.
                            showNotification()
                        } else {
                            launchPermissionsSetting()
                            CUC.displayToast(
                                applicationContext,
                                Toast.LENGTH_LONG,
                                "Please enable your location permissions"
                            )
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // The system calls this when the bound service's process is lost, not after unbindService.
        // Resetting the state here puts the START button back.
        override fun onServiceDisconnected(componentName: ComponentName) {
            if (Preferences.getPreference(applicationContext, "marketAccessData").length > 0) {
                if (Preferences.getPreference(
                        applicationContext,
                        "marketAccessData"
                    ) != ""
                ) {
                    mService = null
                    mBound = false
                    Preferences.setPreference(applicationContext, "mBound", mBound)
                    showNotification()
                }
            }

        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not granted.
     */
    private fun checkPermissions(): Boolean {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Opens the app's system details page. The NEW_TASK flag is needed because an activity is
     * started from a service context.
     */
    fun launchPermissionsSetting() {
        val i = Intent()
        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        i.data = Uri.fromParts("package", packageName, null)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    /**
     * Clients cannot bind to this service; it is controlled only by start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        // Used only in case of bound services.
        return null
    }

    override fun onCreate() {
        super.onCreate()

        try {
            if (Preferences.getPreference(applicationContext, "marketAccessData").length > 0) {
                if (Preferences.getPreference(
                        applicationContext,
                        "marketAccessData"
                    ) != ""
                ) {
                    // Rebinds only if tracking was on before, for example after a START_STICKY
                    // restart, so a fresh start begins untracked.
                    if (Preferences.getPreference_boolean(applicationContext, "mBound"))
                        mBound = true
                    if (mBound)
                        applicationContext.bindService(
                            Intent(this, LocationUpdatesService::class.java),
                            mServiceConnection, Context.BIND_AUTO_CREATE
                        )

                    // Called even when not bound, so the service enters the foreground with a
                    // START button.
                    showNotification()
                }
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(LOG_TAG, "In onDestroy")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The foreground state is already entered in onCreate, so this action only logs.
        if (intent?.action == "com.selteren.empstoremarketing.action.startforeground") {
            Log.i(LOG_TAG, "Received Start Foreground Intent ")

        } else if (intent?.action == "com.selteren.empstoremarketing.action.prev") {
            Log.i(LOG_TAG, "Clicked Previous")
            try {
                // The START button lands here. Binding alone does not set mBound; the connection
                // callback does that once permission is confirmed.
                if (checkPermissions()) {
                    applicationContext.bindService(
                        Intent(this, LocationUpdatesService::class.java),
                        mServiceConnection, Context.BIND_AUTO_CREATE
                    )
                } else {
                    launchPermissionsSetting()
                    CUC.displayToast(
                        applicationContext,
                        Toast.LENGTH_LONG,
                        "Please enable your location permissions"
                    )
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (intent?.action == "com.selteren.empstoremarketing.action.play") {
            Log.i(LOG_TAG, "Clicked Play")
            try {
                // The STOP button lands here: updates stop, the binding is released, and the
                // redraw shows START again.
                mService!!.removeLocationUpdates()
                if (mBound) {
                    applicationContext.unbindService(mServiceConnection)
                    mBound = false
                    Preferences.setPreference(applicationContext, "mBound", mBound)
                }
                showNotification()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else if (intent?.action == "com.selteren.empstoremarketing.action.next") {
            Log.i(LOG_TAG, "Clicked Next")
        } else if (intent?.action == "com.selteren.empstoremarketing.action.stopforeground") {
            Log.i(LOG_TAG, "Received Stop Foreground Intent")
            try {
                mService!!.removeLocationUpdates()
                if (mBound) {
                    applicationContext.unbindService(mServiceConnection)
                    mBound = false
                    Preferences.setPreference(applicationContext, "mBound", mBound)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            stopForeground(true)
            stopSelf()
        }
        // Asks the system to recreate the service after it is killed. onCreate then restores the
        // tracking state from preferences, and the restart's null intent matches no action.
        return Service.START_STICKY

    }

    private fun showNotification() {

        // Tapping the notification opens SplashActivity in a new task and clears any existing task
        // of the app.
        val notificationIntent = Intent(this, SplashActivity::class.java)
        notificationIntent.action = "com.selteren.empstoremarketing.action.main"
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // All three PendingIntents use request code 0. The prev and play intents differ in action,
        // so the system treats them as separate PendingIntents and does not reuse one for the
        // other.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, 0
        )

        val prevIntent = Intent(this, ForegroundService::class.java)
        prevIntent.action = "com.selteren.empstoremarketing.action.prev"
        val prevPendingIntent =
            PendingIntent.getService(this, 0, prevIntent, 0)

        val playIntent = Intent(this, ForegroundService::class.java)
        playIntent.action = "com.selteren.empstoremarketing.action.play"
        val playPendingIntent =
            PendingIntent.getService(this, 0, playIntent, 0)

        // Decoded on each redraw and scaled to 128×128 for the large icon.
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        val CHANNEL_ID: String
        // Notification channels exist only from API 26, so createChannel runs only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createChannel()
        } else
            CHANNEL_ID = ""
        // Bound: offer STOP (play action); unbound: offer START (prev action)
        val notification = if (mBound)
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(
                    getString(R.string.app_name)
                )
                .setContentText("")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(
                    Bitmap.createScaledBitmap(icon, 128, 128, false)
                )
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_pause, "STOP", playPendingIntent)


                .build()
        else {
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(
                    getString(R.string.app_name)
                )
                .setContentText("")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(
                    Bitmap.createScaledBitmap(icon, 128, 128, false)
                )
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_play, "START", prevPendingIntent)


                .build()
        }
        // Reusing id 101 makes each call replace the same notification instead of posting a new
        // one.
        startForeground(
            101, notification
        )
    }


    /**
     * Returns a fixed channel id, so repeated calls reuse one channel. IMPORTANCE_LOW posts
     * notifications without sound.
     */
    @TargetApi(26)
    @NonNull
    @Synchronized
    private fun createChannel(): String {
        // create android channel
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val androidChannel = NotificationChannel(
            "snap map channel",
            "snap map fake location ",
            NotificationManager.IMPORTANCE_LOW
        )
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true)
        // Sets the notification light color for notifications posted to this channel
        androidChannel.lightColor = Color.BLUE

        // When no manager is available, the channel cannot be created and the service stops
        // itself, but the id is still returned.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(androidChannel)
        } else {
            stopSelf()
        }
        return androidChannel.id
    }
}
