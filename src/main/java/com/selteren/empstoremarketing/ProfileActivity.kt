/*
 * Shows the signed-in marketing person's profile from a login record stored as JSON in
 * preferences, and lets them edit the contact number, address and photo. A new photo goes through
 * the image picker, then a crop screen, then compression and a multipart upload. The server's file
 * name for the upload is kept in the photo view's tag. "Update" then sends that tag with the
 * edited fields, and a 200 reply replaces the stored login record and redraws the screen. Every
 * request and compression is added to one CompositeDisposable, which onDestroy clears.
 */
package com.selteren.empstoremarketing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.model.SystemConfigBase
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.lopnik.attendance.global.ImagePiciker
import com.tbruyelle.rxpermissions2.RxPermissions
import id.zelory.compressor.Compressor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_profile_layout.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileActivity : AppCompatActivity() {

    /**
     * Progress dialog made by CUC.createDialog; shown for each upload or update call and dismissed
     * on success, on error and in onDestroy.
     */
    var mDialog: Dialog? = null
    /**
     * Holds the Uri returned by the picker, then the cropped Uri if the crop screen sends one;
     * photoCompressor builds its input File from this Uri's path.
     */
    private var imageUri: Uri? = null
    /**
     * Parsed from the "marketAccessData" preference in setData and parsed again after a successful
     * update; while it is null, setData fills nothing and the update sends an empty id.
     */
    private var marketingAccessLogin: MarketingAccessLogin? = null
    /**
     * Read once in onCreate; onActivityResult reads the upload folder from it with !!, so it must
     * have parsed before a crop result arrives.
     */
    private var sysConfigBase: SystemConfigBase? = null
    lateinit var rxPermissions: RxPermissions
    /**
     * Set to REQUEST_CODE_PROFILE just before a compression starts; callUpload only swaps the
     * shown photo when it still has that value.
     */
    var uploadStatus: Int = 0
    /**
     * Request code for the picker. It also travels to the crop screen as an extra and is checked
     * on return, so only crops started from this picker lead to an upload.
     */
    var REQUEST_CODE_PROFILE = 101
    /**
     * Server folder taken from the system config, sent as the "targeted" part of the upload.
     */
    private var uploadPath = ""
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_layout)
        rxPermissions = RxPermissions(this)

        mDialog = CUC.createDialog(this)
        // Must be parsed before any activity result needs the upload folder from it.
        sysConfigBase = Gson().fromJson(Preferences.getPreference(this@ProfileActivity, "sysConfigBase"), SystemConfigBase::class.java)

        initView()
    }

    override fun onDestroy() {
        // A compression or request still in flight must not call back into a screen that has gone.
        compositeDisposable.clear()
        mDialog?.dismiss()
        super.onDestroy()
    }


    @SuppressLint("CheckResult")
    private fun initView() {
        // Fills the fields and starts the photo load before the listeners are set and the fields
        // are locked.
        setData()

        // Stays "" unless the stored photo loads or an upload succeeds, so "profilePhoto" is sent
        // empty in that case.
        iv_user_photo.tag = ""
        ll_cameraView.setOnClickListener {
            // The Boolean is true only when all three permissions are granted. In that case the
            // picker opens; otherwise nothing happens.
            rxPermissions.request(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    if (t!!) {
                        onScanPress(REQUEST_CODE_PROFILE)
                    }
                }

            })
        }
        iv_back.setOnClickListener { finish() }
        tv_edit.setOnClickListener { setIsEditable(true) }
        // The screen opens read-only. The edit button unlocks it, and only a 200 update locks it
        // again.
        setIsEditable(false)
        rl_update.setOnClickListener { callProfileUpdate() }
    }

    private fun setData() {
        marketingAccessLogin = Gson().fromJson(Preferences.getPreference(this@ProfileActivity,
                "marketAccessData"), MarketingAccessLogin::class.java)
        if (marketingAccessLogin != null) {
            Log.i(this@ProfileActivity.javaClass.simpleName, "marketingAccessLogin : $marketingAccessLogin")

            edt_profile_Full_name.text = marketingAccessLogin!!.data.name
            edt_profile_email_address.text = marketingAccessLogin!!.data.email_address
            edt_profile_aadharcard_number.text = marketingAccessLogin!!.data.adhar_no
            edt_profile_contact_number.setText(marketingAccessLogin!!.data.contact_no)
            edt_profile_address.setText(marketingAccessLogin!!.data.address)

            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 500×500 photo
            // takes about 500 KB instead of 1 MB.
            val options = RequestOptions()
            options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            options.format(DecodeFormat.PREFER_RGB_565)
            options.disallowHardwareConfig()

            // The photo URL is the record's base path joined with the stored file name. submit()
            // loads with no view target, and the listener puts the bitmap into the view.
            Glide.with(this@ProfileActivity).applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(marketingAccessLogin!!.path + marketingAccessLogin!!.data.photo)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(resource: Bitmap?, model: Any?,
                                                     target: Target<Bitmap>?,
                                                     dataSource: DataSource?,
                                                     isFirstResource: Boolean): Boolean {
                            // Wraps the bitmap in a circular drawable so the photo is shown as a
                            // circle.
                            val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this@ProfileActivity.resources, resource)
                            roundedBitmapDrawable.isCircular = true
                            iv_user_photo.scaleType = ImageView.ScaleType.FIT_XY
                            iv_user_photo.setImageDrawable(roundedBitmapDrawable)
                            // Keeps the current file name so an update made without a new upload
                            // sends the existing photo back unchanged.
                            iv_user_photo.tag = marketingAccessLogin!!.data.photo
                            // Returning false tells Glide the event was not consumed, so its
                            // normal handling still runs.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?,
                                                  target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            // On failure both the image and the tag keep their earlier values.
                            return false
                        }

                    })
                    .submit()
        }

    }

    /**
     * Switches between view and edit mode. Name, contact and address are enabled or disabled here;
     * email and Aadhaar fields are never enabled.
     */
    private fun setIsEditable(isEdit: Boolean) {
        ll_cameraView.visibility = if (isEdit) View.VISIBLE else View.GONE

        edt_profile_Full_name.isEnabled = isEdit

        edt_profile_contact_number.isEnabled = isEdit
        edt_profile_address.isEnabled = isEdit
        rl_update.visibility = if (isEdit) View.VISIBLE else View.GONE
        tv_edit.visibility = if (isEdit) View.GONE else View.VISIBLE
    }

    /**
     * Opens the picker; the result comes back to onActivityResult with this request code.
     */
    fun onScanPress(requestCode: Int) {
        ImagePiciker.startPickImageActivity(this, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // First stage: a picked image is sent to the crop screen, with the original request code
        // carried as an extra.
        if (requestCode == REQUEST_CODE_PROFILE && resultCode == Activity.RESULT_OK) {
            try {
                Log.i(StoreRegistrationActivity::class.java.simpleName, "resultCode : $resultCode")
                imageUri = ImagePiciker.getPickImageResultUri(this, data)
                val mIntent = Intent(this, ImageCropActivity::class.java)
                mIntent.data = imageUri
                mIntent.putExtra("requestCode", requestCode)
                // 888 is the request code for the crop screen
                startActivityForResult(mIntent, 888)
            } catch (e: Exception) {
                // If reading the pick result or starting the crop fails, the trace is printed and
                // no crop screen opens.
                e.printStackTrace()
            }

        }
        // Second stage: a crop result whose carried request code matches starts compression and
        // upload.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("requestCode") && data.getIntExtra("requestCode", 0) == REQUEST_CODE_PROFILE) {
                uploadPath = sysConfigBase!!.data.upload.marketperson_image
                uploadStatus = REQUEST_CODE_PROFILE
                // Without "cropUriString", imageUri keeps the picked Uri, so the uncropped
                // image is compressed and uploaded.
                if (data.hasExtra("cropUriString")) {
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_PROFILE : $imageUri")
                // Upload happens as soon as the crop returns, before the user taps update.
                photoCompressor()
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun photoCompressor() {

        // Compression runs on the io scheduler and delivers its File on the main thread. A
        // compression error is only printed, so no upload starts and the dialog never appears.
        compositeDisposable.add(Compressor(this).compressToFileAsFlowable(File(imageUri!!.path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    callUpload(it)
                }, Consumer {
                    it.printStackTrace()
                }))
    }

    /**
     * Uploads the compressed file and, on success, shows the new photo and stores its server file
     * name for the later update. With no network, CUC.isNetworkAvailablewithPopup returns false
     * and nothing is sent.
     */
    private fun callUpload(it: File?) {
        if (CUC.isNetworkAvailablewithPopup(this@ProfileActivity)) {
            // If the dialog is already showing, it is dismissed and shown again, so one dialog
            // covers the new call.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
            mDialog!!.show()

            val mRequetsInterface: RequetsInterface = RequetsInterface.Factory.create(this@ProfileActivity)
            val parameterMap = HashMap<String, RequestBody>()
            // "existing" is sent as an empty text part next to the target folder.
            parameterMap.put("targeted", RequestBody.create(MediaType.parse("text/plain"), uploadPath))
            parameterMap.put("existing", RequestBody.create(MediaType.parse("text/plain"), ""))
            Log.i("Result", "parameterMap : " + parameterMap)
            Log.i(ProfileActivity::class.java.simpleName, "Image Path : " + imageUri!!.path)
            // The file goes in the "uploads" part under its own name, and the same name is also
            // sent as a separate text part.
            val fileUpload = MultipartBody.Part.createFormData("uploads", it!!.name, RequestBody.create(MediaType.parse("*/*"), it))
            val filename = RequestBody.create(MediaType.parse("text/plain"), it.name)
            // subscribeOn puts the request on the io scheduler, and observeOn delivers the reply
            // on the main thread, where views are touched.
            compositeDisposable.add(
                    mRequetsInterface.callUpload(parameterMap, fileUpload, filename)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer { t ->
                                if (mDialog != null && mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                                // A null reply gives the generic database-failure toast instead of
                                // the server message.
                                t?.let {
                                    val options = RequestOptions()
                                    options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    options.format(DecodeFormat.PREFER_RGB_565)
                                    options.disallowHardwareConfig()
                                    Log.i("Result", "callUpload() : " + it.toString())
                                    if (uploadStatus == REQUEST_CODE_PROFILE) {
                                        // The first returned file name becomes the tag that
                                        // callProfileUpdate sends as "profilePhoto". The profile
                                        // record itself only changes after the user taps update.
                                        iv_user_photo.tag = it.data.profile_photo.files.files.get(0)
                                        // Loads through the application context, so the load is
                                        // not bound to this activity's lifecycle.
                                        Glide.with(this@ProfileActivity.applicationContext).applyDefaultRequestOptions(options)
                                                .asBitmap()
                                                .load(it.data.profile_photo.path + it.data.profile_photo.files.files.get(0))
                                                .listener(object : RequestListener<Bitmap> {
                                                    override fun onResourceReady(resource: Bitmap?, model: Any?,
                                                                                 target: Target<Bitmap>?,
                                                                                 dataSource: DataSource?,
                                                                                 isFirstResource: Boolean): Boolean {
                                                        val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this@ProfileActivity.resources, resource)
                                                        roundedBitmapDrawable.isCircular = true
                                                        iv_user_photo.scaleType = ImageView.ScaleType.FIT_XY
                                                        iv_user_photo.setImageDrawable(roundedBitmapDrawable)
                                                        return false
                                                    }

                                                    override fun onLoadFailed(e: GlideException?, model: Any?,
                                                                              target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                                        return false
                                                    }

                                                })
                                                .submit()
                                    }
                                    // Shows the server's message for any non-null reply, whether
                                    // or not the photo was swapped.
                                    CUC.displayToast(this@ProfileActivity, 1, it.message)
                                } ?: run {
                                    CUC.displayToast(this@ProfileActivity, 1, getString(R.string.connection_to_database_failed))
                                }

                            }, Consumer { throwable ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            // A network or parse error closes the dialog and shows the generic
                            // failure toast.
                            mDialog!!.dismiss()
                        }
                        CUC.displayToast(this@ProfileActivity, 1, getString(R.string.connection_to_database_failed))
                        throwable.printStackTrace()
                    })
            )
        }
    }

    /**
     * Sends the id, photo tag, mobile number and address. On status 200 it saves the reply as the
     * new login record and redraws the screen from it.
     */
    private fun callProfileUpdate() {
        if (CUC.isNetworkAvailablewithPopup(this@ProfileActivity)) {
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
            mDialog!!.show()
            val mRequetsInterface: RequetsInterface = RequetsInterface.Factory.create(this@ProfileActivity)
            val parameterMap = HashMap<String, Any>()
            // Falls back to an empty id when no login record was parsed.
            parameterMap.put("marketing_person_id", marketingAccessLogin?.data?.id ?: "")
            // Sends whatever the tag holds: the stored photo name, a newly uploaded name, or "".
            parameterMap.put("profilePhoto", iv_user_photo.tag.toString())
            parameterMap.put("mobile", edt_profile_contact_number.text.toString())
            parameterMap.put("address", edt_profile_address.text.toString())
            Log.i("Result", "parameterMap : " + parameterMap)
            compositeDisposable.add(
                    mRequetsInterface.callProfileUpdate(parameterMap)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer { t ->
                                if (mDialog != null && mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                                Log.i("Result", "" + t.toString())
                                t?.let {
                                    // On 200, editing is locked and the whole reply is serialized
                                    // into "marketAccessData". setData then reads it back, so the
                                    // screen shows the server's copy rather than the typed text.
                                    if (it.status == 200) {
                                        setIsEditable(false)
                                        val mGson = Gson()
                                        val accessData = mGson.toJson(it)
                                        Preferences.setPreference(this@ProfileActivity, "marketAccessData", accessData)
                                        setData()
                                        // message_display is passed to the toast as its type, next
                                        // to the server's message.
                                        CUC.displayToast(this@ProfileActivity, it.message_display, it.message)
                                    } else {
                                        // Any other status keeps the screen editable so the user
                                        // can try again.
                                        CUC.displayToast(this@ProfileActivity, it.message_display, it.message)
                                    }
                                } ?: run {
                                    // A null reply body gives the same generic failure toast as a
                                    // thrown error.
                                    CUC.displayToast(this@ProfileActivity, 1, getString(R.string.connection_to_database_failed))
                                }

                            }, Consumer { throwable ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        // The dialog is closed first, then the failure toast is shown and the
                        // trace printed.
                        CUC.displayToast(this@ProfileActivity, 1, getString(R.string.connection_to_database_failed))
                        throwable.printStackTrace()
                    })
            )
        }
    }

}
