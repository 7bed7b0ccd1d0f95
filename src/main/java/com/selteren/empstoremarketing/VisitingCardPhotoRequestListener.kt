/*
 * Puts the downloaded visiting card image into iv_visiting_card when the Glide request from
 * CallUploadConsumer finishes, stretching it with FIT_XY to cover the view.
 */
package com.selteren.empstoremarketing

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class VisitingCardPhotoRequestListener(val consumer: CallUploadConsumer) : RequestListener<Bitmap> {

    /**
     * The view is found through the consumer's activity; false leaves the rest of Glide's delivery
     * in place.
     */
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        consumer.activity.findViewById<ImageView>(R.id.iv_visiting_card).scaleType = ImageView.ScaleType.FIT_XY
        consumer.activity.findViewById<ImageView>(R.id.iv_visiting_card).setImageBitmap(resource)
        return false
    }

    /**
     * A failed load changes nothing on screen, and the error is left to Glide.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false
    }
}
