package com.selteren.empstoremarketing.fcm

import android.content.Intent
import android.support.v4.content.ContextCompat
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.location.ForegroundService

/**
 * Scheduled at boot by StartUpBootReceiver. With a login stored it starts ForegroundService the
 * way MainActivity does, so the tracking notification comes back after a reboot.
 */
class MyJobService : JobService() {

    override fun onStartJob(job: JobParameters): Boolean {
        if (Preferences.getPreference(this, "marketAccessData") != "") {
            val startIntent = Intent(this, ForegroundService::class.java)
            startIntent.action = "com.selteren.empstoremarketing.action.startforeground"
            ContextCompat.startForegroundService(this, startIntent)
        }
        // Nothing keeps running after this returns, so the job is already finished.
        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        // No retry: the next run of the recurring job starts the service again.
        return false
    }
}
