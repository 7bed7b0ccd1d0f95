/*
 * Lets a user request a password reset by email: the submit card checks the typed address, then
 * posts it to the forgot-password call. onCreate sets the layout and builds the shared dialog
 * before init wires the cards, because the handlers look up views by id and use that dialog.
 * callForgotPassword shows the dialog, runs the request on an IO thread and handles the result on
 * the main thread. Each outcome hides the dialog and shows a toast, and only a status of 200
 * closes the screen. The subscription is kept in compositeDisposable so onDestroy can drop it.
 */
package com.selteren.empstoremarketing

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.selteren.customviewwithfont.KartfillerEditText
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.model.CountryGetData
import com.selteren.empstoremarketing.webservice.RequetsInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class ForgotPasswordActivity : AppCompatActivity() {
    /**
     * Made once in onCreate and shown for each request, then hidden by both result handlers and in
     * onDestroy.
     */
    private var mDialog: Dialog? = null
    /**
     * Holds the forgot-password subscription so clear() in onDestroy stops its callbacks.
     */
    private val compositeDisposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The title removal and fullscreen flags come before setContentView, because Android
        // requires requestWindowFeature to be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )



        setContentView(R.layout.activity_forgot_password)
        // The dialog must exist before init wires the buttons, since callForgotPassword
        // dereferences it with !!.
        mDialog = CUC.createDialog(this)
        this.init()
    }

    override fun onDestroy() {
        // A request still in flight must not call back into the closed screen or keep its dialog.
        compositeDisposable.clear()
        mDialog!!.dismiss()
        super.onDestroy()
    }

    private fun init() {

        // The reset card closes this screen without sending anything.
        findViewById<CardView>(R.id.cv_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<CardView>(R.id.cv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty field gets its own message and is never passed to isValidEmail. A
                // request is sent only when both checks pass.
                if (findViewById<KartfillerEditText>(R.id.edt_forgot_password).text.toString() == "") {

                    CUC.displayToast(
                        this@ForgotPasswordActivity,
                        1,
                        "Please enter register email address"
                    )

                }else if (!CUC.isValidEmail(findViewById<KartfillerEditText>(R.id.edt_forgot_password).text.toString())) {

                    CUC.displayToast(
                        this@ForgotPasswordActivity,
                        1,
                        "Please enter valid email address"
                    )

                } else {
                    callForgotPassword()


                }
            }
        })
    }

    private fun callForgotPassword() {
        // When CUC reports no network, the method returns without showing the dialog or sending
        // anything.
        if (CUC.isNetworkAvailablewithPopup(this)) {

            // A dialog that is already showing is dismissed before show() is called again, so
            // repeated submits reuse the single dialog instance.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
            mDialog!!.show()

            val requestInterface = RequetsInterface.create(this)
            val parameterMap = HashMap<String, String>()

            // The request carries the single key email_address, read from the field that the
            // submit handler has just validated.
            parameterMap["email_address"] =
                findViewById<KartfillerEditText>(R.id.edt_forgot_password).text.toString()


            Log.i("Result", "parameterMap : $parameterMap")

            // subscribeOn(io) moves the network work off the UI thread. observeOn(mainThread)
            // makes both consumers run on the UI thread, so they can touch the dialog, show toasts
            // and call finish().
            compositeDisposable.add(
                requestInterface.callForgotPassword(parameterMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<CountryGetData?> {
                        override fun accept(response: CountryGetData?) {
                            if (mDialog != null) {
                                if (mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                            }
                            Log.i("Result", "" + response!!)
                            if (response != null) {
                                // Status 200 shows the server's message and closes the screen. Any
                                // other status shows the message and leaves the user here to try
                                // again. message_display is passed unchanged as the toast's second
                                // argument.
                                if (response.status == 200) {
                                    CUC.displayToast(
                                        this@ForgotPasswordActivity,
                                        response.message_display,
                                        response.message
                                    )
                                    finish()

                                } else {
                                    CUC.displayToast(
                                        this@ForgotPasswordActivity,
                                        response.message_display,
                                        response.message
                                    )

                                }
                            } else {
                                CUC.displayToast(
                                    this@ForgotPasswordActivity,
                                    1,
                                    getString(R.string.connection_to_database_failed)
                                )
                            }
                        }
                    }, object : Consumer<Throwable> {
                        // Any error emitted by the call hides the dialog, shows the generic
                        // connection-failed string and keeps the screen open.
                        override fun accept(t: Throwable?) {
                            if (mDialog != null) {
                                if (mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                            }
                            CUC.displayToast(
                                this@ForgotPasswordActivity,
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
