/*
 * Shows the details of one store, picked by the "store_id" intent extra, and fills the screen's
 * fields and two images from a single network call. onCreate creates the loading dialog before
 * initView runs, because callStoreDetails shows it through a non-null assertion. The request runs
 * on an IO thread and its result comes back on the main thread, where the text fields are set and
 * two Glide loads are started with the shared requestOptions. Both result branches and onDestroy
 * dismiss the dialog, and the subscription is kept in compositeDisposable so that onDestroy can
 * drop it.
 */
package com.selteren.empstoremarketing

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView

import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.MarketingAccessLogin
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_store_details.*

class StoreDetailsActivity : AppCompatActivity() {

    // Created in onCreate and shown and dismissed around each store-details request.
    internal var mDialog: Dialog? = null
    private var marketingAccessLogin: MarketingAccessLogin? = null
    // Set up once in initView and then applied as the default options for both the banner load and
    // the visiting-card load.
    private val requestOptions = RequestOptions()
    // Keeps its initial value when the intent has no "store_id" extra, and the request is still
    // sent with that value.
    private var store_id:String=""
    private val compositeDisposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_details)
        // This must come before initView, because initView ends in callStoreDetails, which calls
        // mDialog!!.show().
        mDialog = CUC.createDialog(this)
        initView()
    }

    override fun onDestroy() {
        // A request still in flight must not call back into a screen that has gone.
        compositeDisposable.clear()
        mDialog?.dismiss()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        val marketingAccessLoginData: String = Preferences.getPreference(this, "marketAccessData")
        // In this class the parsed login is only written to the log.
        marketingAccessLogin = Gson().fromJson(marketingAccessLoginData, MarketingAccessLogin::class.java)
        Log.i(javaClass.simpleName, "marketingAccessLogin : " + marketingAccessLogin)
        if (intent != null && intent.hasExtra("store_id")) {
            store_id = intent.getStringExtra("store_id")
        }
        Log.i("Result", "store_id : " + store_id)
        // PREFER_RGB_565 decodes at 2 bytes per pixel instead of the 4 used by ARGB_8888, so a
        // 1000x500 image takes about 1 MB instead of 2 MB.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        requestOptions.format(DecodeFormat.PREFER_RGB_565)
        requestOptions.disallowHardwareConfig()
        iv_back.setOnClickListener {

            finish()
        }
        callStoreDetails()

    }



    private fun callStoreDetails() {
        // If this check fails, no request is made and the fields stay as the layout defines them.
        if (CUC.isNetworkAvailablewithPopup(this)) {
            if (mDialog != null) {
                // Any dialog already on screen is closed first, so the show call below always
                // starts from a hidden dialog.
                if (mDialog!!.isShowing) mDialog!!.dismiss()
            }
            mDialog!!.show()
            val requestInterface = RequetsInterface.create(this)
            // subscribeOn moves the network call onto an IO thread, and observeOn brings both
            // consumers back to the main thread, where the views can be touched.
            compositeDisposable.add(requestInterface.callStoreDetails(store_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { storeDetails ->
                    if (mDialog != null) {
                        // The dialog is closed before the result is looked at, so it goes away on
                        // the success, non-200 and null paths alike.
                        if (mDialog!!.isShowing) mDialog!!.dismiss()
                    }
                    if (storeDetails!=null) {
                        Log.i("Result", "" + storeDetails.toString())
                        // Only status 200 fills the screen; any other status just shows the
                        // server's message through displayToast.
                        if (storeDetails.status==200){
                            tv_title.text=storeDetails.data.name
                            edt_store_name.text=storeDetails.data.name
                            edt_store_address.text=storeDetails.data.address
                            edt_pincode.text=storeDetails.data.pincode
                            edt_country.text=storeDetails.data.country_name
                            edt_state.text=storeDetails.data.state_name
                            edt_city.text=storeDetails.data.city_name
                            edt_business_email_id.text=storeDetails.data.business_email_address
                            edt_contact_number.text=storeDetails.data.contact_no
                            // The image URL is the path joined directly to the file name. submit()
                            // loads without a view target, so the listener puts the bitmap on the
                            // view itself and stretches it with FIT_XY.
                            Glide.with(applicationContext).applyDefaultRequestOptions(requestOptions).asBitmap().load(storeDetails.data.shopbanner_data.path+storeDetails.data.shopbanner_data.shop_board).listener(object :
                                RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide carry on with its normal failure
                                    // handling, and the image view keeps what it showed before.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    val scaleType = ImageView.ScaleType.FIT_XY
                                    iv_store_photo.scaleType = scaleType
                                    iv_store_photo.setImageBitmap(resource)
                                    // Returning false leaves Glide's normal handling in place
                                    // after the bitmap has been set by hand.
                                    return false
                                }

                            }).submit()

                            // Same pattern as the banner load above, but for the visiting-card
                            // image and view.
                            Glide.with(applicationContext).applyDefaultRequestOptions(requestOptions).asBitmap().load(storeDetails.data.visitingcard_data.path+storeDetails.data.visitingcard_data.visiting_card).listener(object :
                                RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    val scaleType = ImageView.ScaleType.FIT_XY
                                    iv_visiting_card.scaleType = scaleType
                                    iv_visiting_card.setImageBitmap(resource)
                                    return false
                                }

                            }).submit()
                            // The server message is shown on success as well, with message_display
                            // passed through to displayToast.
                            CUC.displayToast(this, storeDetails.message_display, storeDetails.message)
                        }else{
                            CUC.displayToast(this, storeDetails.message_display, storeDetails.message)
                        }
                    } else {
                        // A null response gets the same generic connection message as a thrown
                        // error.
                        CUC.displayToast(this, 1, getString(R.string.connection_to_database_failed))
                    }
                }, Consumer { throwable ->
                    if (mDialog != null) {
                        if (mDialog!!.isShowing) mDialog!!.dismiss()
                    }
                    // Errors from the request arrive in this second consumer; the dialog is closed
                    // and a generic connection message is shown in place of the error's own text.
                    CUC.displayToast(this, 1, getString(R.string.connection_to_database_failed))
                    throwable.printStackTrace()
                }))
        }
    }

}
