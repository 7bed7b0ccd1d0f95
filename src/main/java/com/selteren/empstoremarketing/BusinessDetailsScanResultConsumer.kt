/*
 * Starts the activity's scan with REQUEST_CODE_BUSINESS_PANCARD when the permission result is
 * true. False does nothing, and null throws.
 */
package com.selteren.empstoremarketing

class BusinessDetailsScanResultConsumer(private val listener: BusinessDetailsPermissionClickListener) : io.reactivex.functions.Consumer<Boolean> {

    override fun accept(b: Boolean?) {
        if (b!!)
            listener.fragment.mContext!!.onScanPress(listener.fragment.mContext!!.REQUEST_CODE_BUSINESS_PANCARD)
    }
}
