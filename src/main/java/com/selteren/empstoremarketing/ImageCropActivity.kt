/*
 * Crops an image chosen elsewhere and hands the result back to the caller. onCreate reads the
 * image Uri from the Intent data and an optional requestCode extra, then initView loads that file
 * through Glide as a bitmap into the crop view. The crop button saves the cropped bitmap with
 * CUC.saveImage and returns RESULT_OK, with the saved value as cropUriString and the requestCode
 * echoed back. The back button returns RESULT_CANCELED with no data.
 */
package com.selteren.empstoremarketing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.selteren.empstoremarketing.global.CUC
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File

class ImageCropActivity : AppCompatActivity() {

    private var cropImageView: CropImageView? = null
    private var tv_crop: TextView? = null
    private var imageUri: Uri? = null
    private var iv_back: ImageView? = null
    /**
     * Echoed back in the result so the caller can match this crop to its request. It stays 0 when
     * the extra is absent.
     */
    private var requestCode: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)


        if (intent != null) {
            if (intent.data != null) {
                imageUri = intent.data
            }
        }


        if (intent != null && intent.hasExtra("requestCode")) {

            requestCode = intent.getIntExtra("requestCode", 0)

        }



        Log.i("@@@@Crop", "imageUri : " + imageUri)


        initView()
    }

    private fun initView() {
        cropImageView = findViewById(R.id.cropImageView)
        tv_crop = findViewById(R.id.tv_crop)
        iv_back = findViewById(R.id.iv_back)


        // Back gives RESULT_CANCELED with no Intent, so the caller receives no cropUriString.
        iv_back!!.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // Load the source image into the crop view without caching it on disk
        Glide.with(this)
                .asBitmap()
                .apply(
                        RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .disallowHardwareConfig()
                )
                .load(File(imageUri!!.path))
                .listener(object : RequestListener<Bitmap> {
                    // Returning false keeps Glide's default failure handling. Only a log line is
                    // added here.
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        Log.i("@@@@Crop", "imageUri onLoadFailed")
                        return false
                    }

                    // The request is started with submit() and has no view target, so this
                    // listener is the only place the decoded bitmap reaches the crop view.
                    override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        Log.i("@@@@Crop", "imageUri load")
                        cropImageView!!.setImageBitmap(resource)
                        return false
                    }

                })
                .submit()






        // getCroppedImage takes whatever region the crop window currently covers. The string
        // returned by saveImage is forwarded unchanged.
        tv_crop!!.setOnClickListener {
            val croppedImage = cropImageView!!.getCroppedImage()
            val cropUriString = CUC.saveImage(this@ImageCropActivity, croppedImage)


            // The new Intent shadows the activity's incoming one and carries only the two result
            // extras.
            val intent = Intent().apply {
                putExtra("cropUriString", cropUriString)
                putExtra("requestCode", requestCode)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()

        }



    }


}
