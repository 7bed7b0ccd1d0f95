/*
 * Singleton click listener whose onClick ignores every tap.
 */
package com.selteren.empstoremarketing

import android.view.View

object StoreDetailsNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
