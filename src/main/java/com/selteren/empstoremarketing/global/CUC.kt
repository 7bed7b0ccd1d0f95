package com.selteren.empstoremarketing.global

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.Patterns
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import com.selteren.empstoremarketing.R
import java.io.File
import java.io.FileOutputStream

/**
 * Common helpers shared by the screens: toasts, the progress dialog, the network check, email
 * validation, the soft keyboard and saving bitmaps.
 */
class CUC {
    companion object {

        /**
         * Shows the message only when messageDisplay is 1, the flag the server sends with each
         * answer (Toast.LENGTH_LONG is also 1).
         */
        @JvmStatic
        fun displayToast(context: Context, messageDisplay: Int, message: String) {
            if (messageDisplay == 1) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * A title-less dialog holding only a spinner. Touching outside does not close it.
         */
        @JvmStatic
        fun createDialog(context: Context): Dialog {
            val dialog = Dialog(context, R.style.TransparentProgressDialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(ProgressBar(context))
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }

        /**
         * True when the active network is connected; otherwise an alert tells the user and
         * false is returned.
         */
        @JvmStatic
        fun isNetworkAvailablewithPopup(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                return true
            }
            AlertDialog.Builder(context)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return false
        }

        @JvmStatic
        fun isValidEmail(text: CharSequence?): Boolean {
            return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }

        @JvmStatic
        fun hideSoftKeyboard(activity: Activity) {
            val view = activity.currentFocus ?: activity.window.decorView
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Writes the bitmap as a JPEG into a new file in the cache folder and returns the file's
         * absolute path, which Uri.parse(path).path gives back unchanged.
         */
        @JvmStatic
        fun saveImage(context: Context, bitmap: Bitmap): String {
            val file = File(context.cacheDir, "IMG_" + System.currentTimeMillis() + ".jpg")
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            return file.absolutePath
        }
    }
}
