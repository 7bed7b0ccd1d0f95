/*
 * Starts the activity's scan with REQUEST_CODE_ADHARCARD when the permission result is true. False
 * does nothing, and null throws.
 */
package com.selteren.empstoremarketing

class OwnerDetailsAadharScanResultConsumer(private val listener: OwnerDetailsAadharPermissionClickListener) : io.reactivex.functions.Consumer<Boolean> {

    override fun accept(b: Boolean?) {
        if (b!!)
            listener.fragment.mContext!!.onScanPress(listener.fragment.mContext!!.REQUEST_CODE_ADHARCARD)
    }
}
