package com.lopnik.attendance.global

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Picks an image from the camera or the gallery. The result is always handed back as a file Uri,
 * so callers can read it with File(uri.path).
 */
object ImagePiciker {

    /**
     * The file the camera was asked to write into by the last startPickImageActivity.
     */
    private var cameraFile: File? = null

    /**
     * Starts a chooser over the gallery and the camera. The result comes back to the activity's
     * onActivityResult under requestCode.
     */
    @JvmStatic
    fun startPickImageActivity(activity: Activity, requestCode: Int) {
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "camera_" + System.currentTimeMillis() + ".jpg")
        cameraFile = file

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))

        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"

        val chooserIntent = Intent.createChooser(galleryIntent, "Select Image")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(cameraIntent))
        activity.startActivityForResult(chooserIntent, requestCode)
    }

    /**
     * The picked image as a file Uri. A gallery pick carries its Uri in data; content is copied
     * into a new cache file. A camera result carries none, and the camera file is returned.
     */
    @JvmStatic
    fun getPickImageResultUri(activity: Activity, data: Intent?): Uri {
        val dataUri = data?.data
        if (dataUri == null) {
            return Uri.fromFile(cameraFile!!)
        }
        if (ContentResolver.SCHEME_FILE == dataUri.scheme) {
            return dataUri
        }
        val file = File(activity.cacheDir, "gallery_" + System.currentTimeMillis() + ".jpg")
        activity.contentResolver.openInputStream(dataUri)!!.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }
        return Uri.fromFile(file)
    }
}
