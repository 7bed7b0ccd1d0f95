/*
 * Starts a recurring background job once the device finishes booting, using FirebaseJobDispatcher
 * on Google Play services. Any broadcast is logged, but only the boot-completed action shows a
 * toast and schedules the job.
 */
package com.selteren.empstoremarketing.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.selteren.empstoremarketing.fcm.MyJobService
import com.selteren.empstoremarketing.global.CUC
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

class StartUpBootReceiver : BroadcastReceiver() {
    /**
     * Identifies the scheduled job. Because replacement is turned off, a job already scheduled
     * under this tag is kept rather than overwritten.
     */
    val jobTag = "location_tag"

    override fun onReceive(context: Context, intent: Intent) {

        Log.d("startuptest", "Action : " + intent.action)

        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            Log.d("startuptest", "StartUpBootReceiver BOOT_COMPLETED")
            CUC.Companion.displayToast(context, 1, "BOOT_COMPLETED")

            scheduleJob(context)
        }
    }

    /**
     * Schedules a recurring MyJobService job with FirebaseJobDispatcher
     */
    private fun scheduleJob(context: Context) {
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
        // The job recurs every 10 to 15 seconds and persists across reboots. It needs any network
        // connection and retries with exponential backoff.
        val myJob = dispatcher.newJobBuilder()
            .setService(MyJobService::class.java)
            .setLifetime(Lifetime.FOREVER)
            .setRecurring(true)
            .setTag(jobTag)
            .setTrigger(Trigger.executionWindow(10, 15))
            .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
            .setReplaceCurrent(false)
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .build()
        dispatcher.schedule(myJob)
    }
}
