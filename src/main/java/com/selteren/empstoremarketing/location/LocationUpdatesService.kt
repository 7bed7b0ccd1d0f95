package com.selteren.empstoremarketing.location

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.util.Log

/**
 * Bound by ForegroundService, which turns updates on and off through LocalBinder.service. Updates
 * come from the framework's GPS provider.
 */
class LocationUpdatesService : Service() {

    companion object {
        private val TAG = LocationUpdatesService::class.java.simpleName
        private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
    }

    private val mBinder = LocalBinder()
    private var mLocationManager: LocationManager? = null

    private val mLocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.i(TAG, "New location: " + location.latitude + ", " + location.longitude)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    inner class LocalBinder : Binder() {
        val service: LocationUpdatesService
            get() = this@LocationUpdatesService
    }

    override fun onCreate() {
        super.onCreate()
        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Must run on a thread with a Looper (ForegroundService calls it from onServiceConnected, on
     * the main thread); the listener is called on that Looper.
     */
    fun requestLocationUpdates() {
        try {
            mLocationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    UPDATE_INTERVAL_IN_MILLISECONDS, 0f, mLocationListener)
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission. Could not request updates. $unlikely")
        }
    }

    fun removeLocationUpdates() {
        mLocationManager!!.removeUpdates(mLocationListener)
    }
}
