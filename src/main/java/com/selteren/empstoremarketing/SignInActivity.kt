/*
 * Sign-in screen: the button validates the email and password fields, then callMarketingLogin
 * posts them and, on status 200, saves the whole response as JSON under "marketAccessData" before
 * opening MainActivity and finishing. mDialog is created in onCreate before init wires the
 * buttons, so it exists whenever a login runs. Other outcomes close the spinner and leave the form
 * for another try.
 */
package com.selteren.empstoremarketing

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.selteren.customviewwithfont.KartfillerButton
import com.selteren.customviewwithfont.KartfillerEditText
import com.selteren.customviewwithfont.KartfillerTextView
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.navdrawer.MainActivity
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class SignInActivity : AppCompatActivity() {
    /**
     * Progress spinner shown while a login request is in flight and closed when either of its
     * results arrives.
     */
    private var mDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // FLAG_FULLSCREEN hides the status bar for this screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )



        setContentView(R.layout.activity_sign_in)
        // One dialog per screen, reused by every sign in.
        mDialog = CUC.createDialog(this)
        // Called after setContentView, since init looks up views in the inflated layout.
        this.init()
    }

    private fun init() {

        // Opens the reset screen on top; this screen stays in the back stack.
        findViewById<KartfillerTextView>(R.id.tv_forgot_password).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SignInActivity, ForgotPasswordActivity::class.java))
            }
        })

        findViewById<KartfillerButton>(R.id.btn_sign_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing is sent until both fields pass, checked in this order.
                if (findViewById<KartfillerEditText>(R.id.edt_sign_in_email).text.toString() == "") {

                    // A messageDisplay of 1 makes the toast always appear for these local checks.
                    CUC.displayToast(
                        this@SignInActivity,
                        1,
                        "Please enter email address"
                    )

                } else if (!CUC.isValidEmail(findViewById<KartfillerEditText>(R.id.edt_sign_in_email).text.toString())) {

                    CUC.displayToast(
                        this@SignInActivity,
                        1,
                        "Please enter valid email address"
                    )

                } else if (findViewById<KartfillerEditText>(R.id.edt_sign_in_password).text.toString() == "") {

                    // Only emptiness is tested: a password of a single space goes through.
                    CUC.displayToast(
                        this@SignInActivity,
                        1,
                        "Please enter password"
                    )

                } else {
                    // Reached only when all three checks pass.
                    callMarketingLogin()


                }
            }
        })
    }

    private fun callMarketingLogin() {
        // No request is sent unless this check passes.
        if (CUC.isNetworkAvailablewithPopup(this)) {

            // The same dialog is reused, so it is dismissed if still up before being shown again.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
            mDialog!!.show()

            val requestInterface = RequetsInterface.create(this)
            val parameterMap = HashMap<String, String>()

            // Both values are read from the fields again here rather than passed in from the
            // validation step; the map keys are the names the request sends.
            parameterMap["email_address"] =
                findViewById<KartfillerEditText>(R.id.edt_sign_in_email).text.toString()
            parameterMap["password"] =
                findViewById<KartfillerEditText>(R.id.edt_sign_in_password).text.toString()


            Log.i("Result", "parameterMap : $parameterMap")

            // A new CompositeDisposable is made on each call and holds only this request.
            val compositeDisposable = CompositeDisposable()
            // The call runs on the IO scheduler, and its results arrive on the main thread so
            // toasts, the dialog and the next screen can be touched.
            compositeDisposable.add(
                requestInterface.callMarketingLogin(parameterMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<MarketingAccessLogin?> {
                        override fun accept(response: MarketingAccessLogin?) {
                            // The spinner is closed first on every answer, whatever the status.
                            if (mDialog != null) {
                                if (mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                            }
                            Log.i("Result", "" + response)
                            if (response != null) {
                                // Only a status of 200 stores the login and opens the main
                                // screen. Any other status shows the server's message and leaves
                                // the form open for another try.
                                if (response.status == 200) {
                                    // The stored JSON is what MyJobService tests for: any
                                    // non-empty value under this key makes it start location
                                    // tracking at boot.
                                    Preferences.setPreference(
                                        this@SignInActivity,
                                        "marketAccessData",
                                        Gson().toJson(response)
                                    )
                                    startActivity(Intent(this@SignInActivity, MainActivity::class.java))
                                    // finish removes sign-in from the back stack, so Back from
                                    // MainActivity does not return here.
                                    finish()

                                } else {
                                    // The server's own message_display flag decides whether the
                                    // text shows; for example a non-200 answer with
                                    // message_display 0 just closes the spinner silently.
                                    CUC.displayToast(
                                        this@SignInActivity,
                                        response.message_display,
                                        response.message
                                    )

                                }
                            } else {
                                // A null body is treated like a connection failure and always
                                // shows the generic text.
                                CUC.displayToast(
                                    this@SignInActivity,
                                    1,
                                    getString(R.string.connection_to_database_failed)
                                )
                            }
                        }
                    }, object : Consumer<Throwable> {
                        // Network and parse errors show the generic failure text rather than any
                        // server message.
                        override fun accept(t: Throwable?) {
                            if (mDialog != null) {
                                if (mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                            }
                            CUC.displayToast(
                                this@SignInActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                            t!!.printStackTrace()
                        }
                    })
            )


        }
    }
}
