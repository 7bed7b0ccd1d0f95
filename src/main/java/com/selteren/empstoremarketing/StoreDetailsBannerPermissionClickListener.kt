/*
 * On a tap, asks RxPermissions for camera and storage access and hands the result to
 * StoreDetailsBannerScanResultConsumer.
 */
package com.selteren.empstoremarketing

import android.Manifest
import android.view.View

class StoreDetailsBannerPermissionClickListener(val fragment: StoreRegistrationActivity.StoreDetailsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Both mContext and rxPermissions must be set before any tap, or the !! throws.
        fragment.mContext!!.rxPermissions!!.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(StoreDetailsBannerScanResultConsumer(this))
    }
}
