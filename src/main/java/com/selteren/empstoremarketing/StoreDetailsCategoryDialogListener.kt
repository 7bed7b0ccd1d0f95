/*
 * Copies a category picked in the dialog into the store details form, then dismisses the dialog.
 */
package com.selteren.empstoremarketing

import android.app.Dialog
import android.view.View
import com.selteren.empstoremarketing.model.CategoryListsData
import com.selteren.storevendor.ProductListByCategroyActivity

class StoreDetailsCategoryDialogListener(private val listener: StoreDetailsCategoryClickListener) : ProductListByCategroyActivity.CategoryClickListner {

    override fun onCategoryClick(categoryListsData: CategoryListsData, dialog: Dialog) {
        listener.fragment.bsv_category.text = categoryListsData.name
        // The category id is kept as the view's tag, separate from the name shown as its text.
        listener.fragment.bsv_category.setTag(categoryListsData.id)
        // Commission can be edited only when is_editable equals "1"; any other value, such as "0",
        // locks the field.
        listener.fragment.edt_commission.isEnabled = categoryListsData.is_editable == "1"
        listener.fragment.edt_commission.setText(categoryListsData.commission)
        // The commission row is shown only after a pick, once it holds that category's value.
        listener.fragment.ll_commission.visibility = View.VISIBLE
              dialog.dismiss()
    }
}
