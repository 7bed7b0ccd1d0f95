/*
 * Runs the splash screen: it fetches Firebase Remote Config, saves the base URL found there, may
 * show an update dialog, then requests the system config and opens either the main screen or
 * sign-in. Control passes from onCreate to checkAppUpdate, then to callSystemConfigBase, either
 * directly or when the update dialog is closed. A successful config response is stored in
 * Preferences and the splash finishes. The retry card and progress bar are shared state: each
 * failure path shown here brings back the card and hides the bar, and tapping the card reverses
 * that and starts the flow again.
 */
package com.selteren.empstoremarketing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.selteren.empstoremarketing.global.AppUpdateDialog
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.navdrawer.MainActivity
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class SplashActivity : Activity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var appUpdateDialog: AppUpdateDialog? = null
    /**
     * Version number compared with the remote latest and force-update numbers; checkAppUpdate sets
     * it to 2 before each comparison.
     */
    var VERSION_CODE=0
    var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    internal val FB_RC_KEY_TITLE = "update_title"
    /**
     * Key of the remote entry holding one JSON object with app_url and app_update_info objects;
     * the title, description and version keys name fields inside app_update_info rather than
     * separate remote entries.
     */
    internal val FB_RC_KEY_UPDATE = "ample_collaborator"
    internal val FB_RC_KEY_DESCRIPTION = "update_description"
    internal val FB_RC_KEY_FORCE_UPDATE_VERSION = "force_update_version"
    internal val FB_RC_KEY_LATEST_VERSION = "latest_version"
    /**
     * Holds the config request subscription so onDestroy can cancel it.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both window calls come before setContentView, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_splash_layout)

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Enable automatic Firebase messaging initialization
        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.isAutoInitEnabled = true


        val firebaseIn = FirebaseInstanceId.getInstance()
        // The token is only logged here; nothing in this class stores it.
        firebaseIn.instanceId.addOnSuccessListener(OnSuccessListener { instanceIdResult -> Log.i(SplashActivity::class.java.simpleName, "Device Token :  " + instanceIdResult.token) })

        // Tapping the card hides it and shows the progress bar before retrying, the reverse of
        // what every failure path does.
        val cvRetry = findViewById<CardView>(R.id.cv_retry)
        cvRetry.setOnClickListener {
            cvRetry.visibility = View.GONE
            val pbLoad = findViewById<ProgressBar>(R.id.pb_load)
            pbLoad.visibility = View.VISIBLE
            // Without a base URL the remote config fetch has not given one yet, so it runs again.
            if (Preferences.getPreference(this, "baseUrl") != "") callSystemConfigBase() else checkAppUpdate()
        }


        checkAppUpdate()

    }

    /**
     * Requests the system config on an IO thread and handles the result on the main thread. Only a
     * non-null response with status 200 leads on; a null response, any other status, or an error
     * shows the retry card, hides the bar and shows a database-connection toast.
     */
    internal fun callSystemConfigBase() {
        // Without a network, the popup is shown and the retry card comes back.
        if (CUC.isNetworkAvailablewithPopup(this)) {
            val pbLoad = findViewById<ProgressBar>(R.id.pb_load)
            pbLoad.visibility = View.VISIBLE

            val request = RequetsInterface.create(this)
            compositeDisposable.add(request.callSystemConfigBase()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()
                    )
                    .subscribe({ base ->


                        if (base != null) {
                            if (base.status == 200) {
                                Log.i("Result", "" + base.toString())
                                // The whole response is stored as one JSON string under
                                // sysConfigBase.
                                val getData = Gson().toJson(base)
                                Preferences.setPreference(this@SplashActivity, "sysConfigBase", getData)



                                // A stored marketAccessData value sends the user to MainActivity
                                // and an empty one to SignInActivity; finish removes the splash,
                                // so Back does not return to it.
                                if (Preferences.getPreference(this@SplashActivity, "marketAccessData") != "") {
                                    val go_to_main_page = Intent(this@SplashActivity, MainActivity::class.java)

                                    startActivity(go_to_main_page)
                                    finish()
                                } else {
                                    val go_to_signin_page = Intent(this@SplashActivity, SignInActivity::class.java)
                                    startActivity(go_to_signin_page)
                                    finish()
                                }

                            } else {
                                val cvRetry = findViewById<CardView>(R.id.cv_retry)
                                cvRetry.visibility = View.VISIBLE
                                val pbLoad = findViewById<ProgressBar>(R.id.pb_load)
                                pbLoad.visibility = View.GONE
                                CUC.displayToast(this, 1, getString(R.string.connection_to_database_failed))
                            }
                        } else {
                            val cvRetry = findViewById<CardView>(R.id.cv_retry)
                            cvRetry.visibility = View.VISIBLE
                            val pbLoad = findViewById<ProgressBar>(R.id.pb_load)
                            pbLoad.visibility = View.GONE
                            CUC.displayToast(this, 1, getString(R.string.connection_to_database_failed))
                        }
                    }) { throwable ->
                        val cvRetry = findViewById<CardView>(R.id.cv_retry)
                        cvRetry.visibility = View.VISIBLE
                        val pbLoad = findViewById<ProgressBar>(R.id.pb_load)
                        pbLoad.visibility = View.GONE
                        CUC.displayToast(this, 1, getString(R.string.connection_to_database_failed))
                        throwable.printStackTrace()
                    })
        } else {
            findViewById<CardView>(R.id.cv_retry).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // A config request still in flight must not call back into a splash that has gone.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Fetches and activates Remote Config, saves app_url.base_url, then compares the versions in
     * app_update_info with VERSION_CODE to choose between the update dialog, the config request,
     * and the retry card.
     */
    fun checkAppUpdate() {


        VERSION_CODE = 2

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val firebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()

        mFirebaseRemoteConfig!!.setConfigSettings(firebaseRemoteConfigSettings)

        // Cache expiration is four hours (14400 seconds), so a fetch inside that window may be
        // answered from cached values.
        mFirebaseRemoteConfig!!.fetch(TimeUnit.HOURS.toSeconds(4))
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Activation makes the fetched values visible to getValue; without it the
                        // previous values would still be read.
                        mFirebaseRemoteConfig!!.activateFetched()

                        val getUpdateJson = getValue(FB_RC_KEY_UPDATE)
                        Log.i(SplashActivity::class.java.simpleName, "getUpdateJson :  $getUpdateJson")

                        // The base URL is saved before any version check, so the retry handler in
                        // onCreate can tell whether this step has succeeded.
                        val obj_baseUrl = JSONObject(getUpdateJson).optJSONObject("app_url")
                        val baseUrl = obj_baseUrl!!.optString("base_url")
                        Preferences.setPreference(this@SplashActivity, "baseUrl", baseUrl)

                        Log.i(SplashActivity::class.java.simpleName, "getUpdateJson :  $baseUrl")


                        val title = JSONObject(getUpdateJson).optJSONObject("app_update_info").optString(FB_RC_KEY_TITLE)
                        val description = JSONObject(getUpdateJson).optJSONObject("app_update_info").optString(FB_RC_KEY_DESCRIPTION)
                        val forceUpdateVersion = JSONObject(getUpdateJson).optJSONObject("app_update_info").optInt(FB_RC_KEY_FORCE_UPDATE_VERSION)


                        val latest_version = JSONObject(getUpdateJson).optJSONObject("app_update_info").optInt(FB_RC_KEY_LATEST_VERSION)

                        // A newer published version shows the update dialog
                        if (latest_version > VERSION_CODE) {

                            // For example, with latest 3 and VERSION_CODE 2, a force version of 2
                            // gives an optional update, while a force version of 3 gives a
                            // required one.
                            val isOptionalUpdate = forceUpdateVersion <= VERSION_CODE


                            // Closing the dialog dismisses it and continues with the config
                            // request.
                            appUpdateDialog = AppUpdateDialog(this@SplashActivity,
                                    title, description, isOptionalUpdate,
                                    object : AppUpdateDialog.SetOnClickListner {
                                        override fun onCloseClick() {
                                            appUpdateDialog!!.dismiss()
                                            callSystemConfigBase()
                                        }
                                    })
                            // Not cancellable, so Back or a tap outside cannot dismiss it without
                            // going through the close callback.
                            appUpdateDialog!!.setCancelable(false)
                            appUpdateDialog!!.show()
                            // Stretches the dialog window to full width and content height.
                            appUpdateDialog!!.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        } else if (baseUrl != "") {
                            callSystemConfigBase()

                        } else {
                            // The config request runs only once a base URL is known; without one
                            // it ends as a failed fetch does.
                            Toast.makeText(this@SplashActivity, "Fetch Failed", Toast.LENGTH_SHORT).show()
                            findViewById<CardView>(R.id.cv_retry).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                        }
                    } else {
                        // A failed fetch shows a toast and the retry card, whose tap fetches again.
                        Toast.makeText(this@SplashActivity, "Fetch Failed", Toast.LENGTH_SHORT).show()
                        findViewById<CardView>(R.id.cv_retry).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                    }
                })
    }

    /**
     * Reads the activated string for the key; Remote Config returns an empty string when the key
     * has neither a fetched nor a default value.
     */
    fun getValue(parameterKey: String): String {
        return mFirebaseRemoteConfig!!.getString(parameterKey)
    }

    /**
     * Falls back to defaultMap only when the remote value is empty; the entry for the key must
     * then exist and be a String, because it is cast and asserted non-null before returning.
     */
    fun getValue(parameterKey: String, defaultMap: HashMap<String, Any>): String {
        var value: String? = mFirebaseRemoteConfig!!.getString(parameterKey)

        if (TextUtils.isEmpty(value)) {
            value = defaultMap[parameterKey] as String?
        }

        return value!!
    }


}
