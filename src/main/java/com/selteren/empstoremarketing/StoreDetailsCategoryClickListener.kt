/*
 * On a tap, opens the ProductListByCategroyActivity dialog with "0" and "Category", passing it a
 * StoreDetailsCategoryDialogListener.
 */
package com.selteren.empstoremarketing

import android.view.View
import com.selteren.storevendor.ProductListByCategroyActivity

class StoreDetailsCategoryClickListener(val fragment: StoreRegistrationActivity.StoreDetailsFragment) :
   View.OnClickListener {

   override fun onClick(v: View?) {
       fragment.let {
           val dialog = ProductListByCategroyActivity(it.context, "0", "Category", StoreDetailsCategoryDialogListener(this))
           // The !! throws if the fragment has no activity at the moment of the tap.
           dialog.show(it.activity!!.supportFragmentManager, "")
       }
    }
}
