/*
 * Glide listener that, once a bitmap has loaded, wraps it in a circular drawable and shows it
 * stretched in the user photo view of the activity held by the given CallUploadConsumer. Load
 * failures are not handled here.
 */
package com.selteren.empstoremarketing

import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class UserPhotoRequestListener(private val callUpload: CallUploadConsumer) : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // The activity's resources give the drawable the screen density used to size the bitmap.
        val roundedDrawable = RoundedBitmapDrawableFactory.create(callUpload.activity.resources, resource)
        // Making the drawable circular overrides any corner radius, so the photo is drawn as a
        // circle.
        roundedDrawable.isCircular = true
        callUpload.activity.findViewById<ImageView>(R.id.iv_user_photo).scaleType = ImageView.ScaleType.FIT_XY
        callUpload.activity.findViewById<ImageView>(R.id.iv_user_photo).setImageDrawable(roundedDrawable)
        // Returning false lets Glide go on with its normal handling and still pass the result to
        // the target.
        return false
    }
}
