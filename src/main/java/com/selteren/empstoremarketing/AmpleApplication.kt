/*
 * Sets up the app process at startup: turns on multidex class loading, then starts Crashlytics
 * crash reporting through Fabric.
 */
package com.selteren.empstoremarketing

import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class AmpleApplication : MultiDexApplication() {


    override fun onCreate() {
        super.onCreate()


        MultiDex.install(this)


        Fabric.with(this, Crashlytics())
    }
}
