/*
 * A Dialog filled from its constructor values: onCreate sets the title and description, wires
 * Update to openStorePage and Close to the listener. Neither button dismisses the dialog here, so
 * after Update it stays open over the activity, and closing it is left to the listener or the
 * caller.
 */
package com.selteren.empstoremarketing.global

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import com.selteren.customviewwithfont.KartfillerButton
import com.selteren.customviewwithfont.KartfillerTextView
import com.selteren.empstoremarketing.R

/**
 * Tells the user a newer version is out. Update opens the app's store page; Close is shown only
 * for an optional update and hands over to the listener.
 */
class AppUpdateDialog(
    private val activity: Activity,
    private val title: String,
    private val description: String,
    private val isOptionalUpdate: Boolean,
    private val listener: SetOnClickListner
) : Dialog(activity) {

    interface SetOnClickListner {
        fun onCloseClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView, which the window feature call must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_app_update)

        findViewById<KartfillerTextView>(R.id.tv_update_title).text = title
        findViewById<KartfillerTextView>(R.id.tv_update_description).text = description

        findViewById<KartfillerButton>(R.id.btn_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openStorePage()
            }
        })

        val btnClose = findViewById<KartfillerButton>(R.id.btn_close)
        // GONE rather than INVISIBLE, so a forced update's layout leaves no gap where Close would
        // be.
        btnClose.visibility = if (isOptionalUpdate) View.VISIBLE else View.GONE
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onCloseClick()
            }
        })
    }

    /**
     * The store app when one is installed, else the store's web page.
     */
    private fun openStorePage() {
        val packageName = activity.packageName
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // resolveActivity returns null when no installed app handles the market scheme; the https
        // page then opens in a browser instead, with the same package id.
        if (intent.resolveActivity(activity.packageManager) == null) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        }
        activity.startActivity(intent)
    }
}
