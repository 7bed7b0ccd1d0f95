/*
 * Handles the server reply to a document image upload on the store registration screen. It first
 * closes the activity's progress dialog. It then uses the activity's uploadStatus to tell which
 * document was sent, tags the matching ImageView with the returned file name and asks Glide to
 * fetch that file as a bitmap. The fetch is started with submit(), and a per-view RequestListener,
 * given this consumer so it can reach the activity, draws the bitmap into the view when it
 * arrives. A toast then reports the server message, or a connection failure when the reply is
 * null.
 */
package com.selteren.empstoremarketing

import android.util.Log
import android.widget.ImageView
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.model.AssetsUpload
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.functions.Consumer

/**
 * Keeps the activity so that this method and the photo listeners can reach its dialog, upload
 * status and views.
 */
class CallUploadConsumer(val activity: StoreRegistrationActivity):Consumer<AssetsUpload>
{
    /**
     * Runs for each emitted upload result; the dialog is closed before anything else so that it
     * goes away on both success and failure.
     */
    override fun accept(assetsUpload: AssetsUpload?) {
        activity.mDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // A null reply counts as a failed request and only produces the error toast.
        if (assetsUpload != null) {
            // These load options are shared by every branch: the decoded resource is kept in the
            // disk cache, RGB_565 stores two bytes per pixel instead of the four used by
            // ARGB_8888, and hardware bitmaps are ruled out.
            val options = RequestOptions()
            options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            options.format(DecodeFormat.PREFER_RGB_565)
            options.disallowHardwareConfig()
            Log.i("Result", "callUpload() : $assetsUpload")
            // Show the uploaded file in the image view that belongs to the current upload request
            if (activity.uploadStatus == activity.REQUEST_CODE_PROFILE) {
                // The tag gets the first returned file name before the download starts, so it
                // stays set even if the image never loads. The URL is path plus that name, so a
                // path of p/ and a file of a.jpg loads p/a.jpg. Every branch reads from the
                // profile_photo field, and files[0] throws if the list is empty.
                activity.findViewById<ImageView>(R.id.iv_user_photo).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(UserPhotoRequestListener(this))
                        .submit()

            } else if (activity.uploadStatus == activity.REQUEST_CODE_ADHARCARD) {
                activity.findViewById<ImageView>(R.id.iv_aadhar_photo).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(AadharPhotoRequestListener(this))
                        .submit()

            } else if (activity.uploadStatus == activity.REQUEST_CODE_SHOPBANNER) {
                activity.findViewById<ImageView>(R.id.iv_store_photo).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(StorePhotoRequestListener(this))
                        .submit()

            } else if (activity.uploadStatus == activity.REQUEST_CODE_SHOPVISITINGCARD) {
                activity.findViewById<ImageView>(R.id.iv_visiting_card).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(VisitingCardPhotoRequestListener(this))
                        .submit()

            } else if (activity.uploadStatus == activity.REQUEST_CODE_SHOPOWNERSIGNATURE) {
                activity.findViewById<ImageView>(R.id.iv_signature_photo).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(SignaturePhotoRequestListener(this))
                        .submit()

            } else if (activity.uploadStatus == activity.REQUEST_CODE_BUSINESS_PANCARD) {
                activity.findViewById<ImageView>(R.id.iv_business_pancard).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(PancardPhotoRequestListener(this))
                        .submit()

            } else if (activity.uploadStatus == activity.REQUEST_CODE_SHOPCANCEL_CHEQUE) {
                activity.findViewById<ImageView>(R.id.iv_cancel_check).tag = assetsUpload.data.profile_photo.files.files[0]
                Glide.with(activity.applicationContext)
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(assetsUpload.data.profile_photo.path + assetsUpload.data.profile_photo.files.files[0])
                        .listener(CancelChequePhotoRequestListener(this))
                        .submit()

            }
            // Shown after whichever branch ran, including when uploadStatus matches none of the
            // request codes and no view is touched.
            CUC.displayToast(activity, 1, assetsUpload.message)
        } else {
            CUC.displayToast(activity, 1, activity.getString(R.string.connection_to_database_failed))
        }
    }

}
