/*
 * Glide listener that, once a bitmap has loaded, shows it stretched to fill the Aadhar photo view
 * of the activity held by the given CallUploadConsumer. Load failures are not handled here.
 */
package com.selteren.empstoremarketing

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class AadharPhotoRequestListener(private val callUpload: CallUploadConsumer) : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false
    }

    /**
     * Returning false from either callback lets Glide go on with its normal handling and still
     * pass the result to the target.
     */
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        callUpload.activity.findViewById<ImageView>(R.id.iv_aadhar_photo).scaleType = ImageView.ScaleType.FIT_XY
        callUpload.activity.findViewById<ImageView>(R.id.iv_aadhar_photo).setImageBitmap(resource)
        return false
    }
}
