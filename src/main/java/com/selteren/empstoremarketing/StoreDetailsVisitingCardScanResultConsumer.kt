/*
 * Starts the activity's scan with REQUEST_CODE_SHOPVISITINGCARD when the permission result is
 * true. False does nothing, and null throws.
 */
package com.selteren.empstoremarketing

class StoreDetailsVisitingCardScanResultConsumer(private val listener: StoreDetailsVisitingCardPermissionClickListener) : io.reactivex.functions.Consumer<Boolean> {

    override fun accept(b: Boolean?) {
        if (b!!)
            listener.fragment.mContext!!.onScanPress(listener.fragment.mContext!!.REQUEST_CODE_SHOPVISITINGCARD)
    }
}
