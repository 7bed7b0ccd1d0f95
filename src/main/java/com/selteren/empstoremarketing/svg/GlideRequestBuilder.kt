/*
 * Builds a Glide request that decodes into PictureDrawable, shows an animated spinner while
 * loading, bypasses the disk cache and passes results through SvgSoftwareLayerSetter.
 */
package com.selteren.empstoremarketing.svg

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.support.v4.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class GlideRequestBuilder {

    /**
     * Each call creates a new spinner and builder; callers still add load and into.
     */
    fun GetRequestBuilder(mContext: Context): RequestBuilder<PictureDrawable> {

        val circularProgressDrawable = CircularProgressDrawable(mContext)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        // Started now so the placeholder animates as soon as it appears.
        circularProgressDrawable.start()

        val builder = Glide.with(mContext)
            .applyDefaultRequestOptions(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(circularProgressDrawable)
            )
            .`as`(PictureDrawable::class.java)
            .listener(SvgSoftwareLayerSetter())

        return builder
    }
}
