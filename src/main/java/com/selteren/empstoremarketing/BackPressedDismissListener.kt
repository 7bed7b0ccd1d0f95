/*
 * Dialog button handler that dismisses the dialog whichever button was pressed.
 */
package com.selteren.empstoremarketing

import android.content.DialogInterface

object BackPressedDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
