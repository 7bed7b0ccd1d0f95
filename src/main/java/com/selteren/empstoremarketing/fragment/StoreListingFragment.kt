/*
 * Lists the logged-in marketing user's stores in a swipe-to-refresh list loaded from the web
 * service, and starts the registration or detail screens from it. onCreateView inflates the layout
 * and calls initView, which reads the saved login, wires the list and adapter, and fires the first
 * callStoreList. Pull-to-refresh and a RESULT_OK for request code 99 reload the list. The loaded
 * rows and image base path live in the companion object, where StoreAdapter reads them on every
 * bind, so a reload only swaps storeListing and notifies the adapter. Tapping the sign-in title
 * asks for location and camera permission, then opens a lookup dialog that calls callFindUser.
 * Both web calls share the progress dialog mDialog and are added to compositeDisposable.
 */
package com.selteren.empstoremarketing.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.selteren.customviewwithfont.KartfillerTextView
import com.selteren.empstoremarketing.R
import com.selteren.empstoremarketing.StoreDetailsActivity
import com.selteren.empstoremarketing.StoreRegistrationActivity
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.model.StoreListData
import com.selteren.empstoremarketing.navdrawer.MainActivity
import com.selteren.empstoremarketing.svg.GlideRequestBuilder
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class StoreListingFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {


    /**
     * Progress dialog shared by both web calls; it is created in onCreateView, and callStoreList
     * and callFindUser rely on it being non-null when they call show().
     */
    private var mDialog: Dialog? = null
    private var mView: View? = null
    private var rv_store_listing: RecyclerView? = null
    private var storeAdapter: StoreAdapter? = null
    private var sr_store_listing: SwipeRefreshLayout? = null
    private var tv_sign_in_title: KartfillerTextView? = null
    private var ll_empty_view: LinearLayout? = null
    internal var rxPermissions: RxPermissions? = null
    /**
     * Login data parsed from the "marketAccessData" preference in initView; its data.id selects
     * whose stores are listed, and while it is null callStoreList loads nothing.
     */
    var marketingAccessLogin: MarketingAccessLogin? = null
    /**
     * Host activity, set in onActivityCreated; onStart uses it to set the toolbar title.
     */
    var mActivity: MainActivity? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var requestBuilder: RequestBuilder<PictureDrawable>? = null
    /**
     * Kept as a field so callFindUser can close the lookup dialog once a customer is matched.
     */
    var dialog_customer: Dialog? = null
    /**
     * Screen size in pixels, filled by getDeviceWH in onStart; customerDialog sizes its window
     * from height, which stays 0 until onStart has run.
     */
    var width: Int = 0
    var height: Int = 0
    /**
     * Collects every running request so that onDestroy can cancel them all with one call.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment's view is still null during a first onCreateView, so the layout is inflated
        // then.
        mView = if (view != null) view else inflater.inflate(R.layout.fragment_store_listing, container, false)
        rxPermissions = RxPermissions(activity!!)
        mDialog = CUC.createDialog(activity!!)

        // The device token is only logged; nothing else here uses it.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(OnSuccessListener { instanceIdResult ->
                    Log.i(StoreRegistrationActivity::class.java.simpleName, "Device Token :  " + instanceIdResult.token)

                })
        initView()


        return mView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast with as throws if the host is not a MainActivity.
        mActivity = activity as MainActivity
    }

    override fun onStart() {
        super.onStart()
        if (mActivity != null) {
            // The title is set on every start, so it comes back after returning from another
            // screen.
            mActivity!!.getTv_title()!!.setText("Store List")
        }
        // Screen size is read again on each start, so customerDialog uses the current height after
        // a rotation.
        getDeviceWH()
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Requests still in flight must not call back into a fragment that has gone.
        compositeDisposable.clear()
        // Dismissing here keeps a dialog window from outliving its activity.
        mDialog?.dismiss()
        super.onDestroy()
    }

    private fun initView() {
        val marketAccessData = Preferences.getPreference(activity!!, "marketAccessData")
        // A null JSON string makes Gson return null, which callStoreList treats as having no
        // login.
        marketingAccessLogin = Gson().fromJson<MarketingAccessLogin>(marketAccessData, MarketingAccessLogin::class.java)
        Log.i(StoreRegistrationActivity::class.java.simpleName, "marketingAccessLogin " + marketingAccessLogin)

        rv_store_listing = mView!!.findViewById(R.id.rv_store_listing)
        tv_sign_in_title = mView!!.findViewById(R.id.tv_sign_in_title)
        sr_store_listing = mView!!.findViewById(R.id.sr_store_listing)
        ll_empty_view = mView!!.findViewById(R.id.ll_empty_view)
        tv_sign_in_title!!.setOnClickListener {
            // RxPermissions emits one Boolean that is true only when both permissions are granted;
            // on any denial nothing happens and the dialog never opens.
            rxPermissions!!.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA).subscribe { aBoolean ->
                if (aBoolean!!) {
                    customerDialog()
                }
            }
        }

        sr_store_listing!!.setOnRefreshListener(this)
        requestBuilder = GlideRequestBuilder().GetRequestBuilder(context!!)
        storeAdapter = StoreAdapter(context!!, object : OnClickStoreItem {
            override fun onClick(category: StoreListData) {

                // step_done "3" opens StoreDetailsActivity under request code 100; any other value
                // resumes registration at that step under code 99, the only code onActivityResult
                // reloads on.
                if (category.step_done == "3") {

                    val intent = Intent(activity!!, StoreDetailsActivity::class.java)
                    intent.putExtra("store_id", category.store_id)
                    activity!!.startActivityForResult(intent, 100)

                } else {

                    val intent = Intent(activity!!, StoreRegistrationActivity::class.java)
                    intent.putExtra("step_done", category.step_done)
                    intent.putExtra("customer_id", category.customer_id)
                    intent.putExtra("store_id", category.store_id)
                    activity!!.startActivityForResult(intent, 99)

                }


            }
        })
        // Rows are stacked vertically in their normal order.
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_store_listing!!.layoutManager = linearLayoutManager
        rv_store_listing!!.itemAnimator = DefaultItemAnimator()
        rv_store_listing!!.adapter = storeAdapter

        callStoreList()
    }

    fun customerDialog() {
        dialog_customer = Dialog(activity!!, R.style.TransparentProgressDialog)
        dialog_customer!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window is one third of the screen high: a 1920 px tall display gives 640 px, while
        // the width wraps the content.
        dialog_customer!!.window!!.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, height / 3)
        dialog_customer!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog_customer!!.setContentView(R.layout.activity_find_coustomer)
        dialog_customer!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog_customer!!.show()
        val edt_aadharcard_number = dialog_customer!!.findViewById<EditText>(R.id.edt_aadharcard_number)
        val cv_get_details = dialog_customer!!.findViewById<CardView>(R.id.cv_get_details)
        val cv_skip = dialog_customer!!.findViewById<CardView>(R.id.cv_skip)

        cv_get_details.setOnClickListener {
            // Only a fully empty field is rejected; spaces are stripped afterwards, so "1234 5678
            // 9012" is sent as "123456789012".
            if (edt_aadharcard_number.text.toString() == "") {
                CUC.displayToast(activity!!, 1, "Enter aadharcard number")
            } else {
                callFindUser(edt_aadharcard_number.text.toString().replace(" ",""))
            }

        }

        // Skipping the lookup starts registration with step_done "-1" and no customer or store id,
        // under the same code 99.
        cv_skip.setOnClickListener {
            dialog_customer!!.dismiss()
            val intent = Intent(activity!!, StoreRegistrationActivity::class.java)
            intent.putExtra("step_done", "-1")
            activity!!.startActivityForResult(intent, 99)
        }
    }

    /**
     * Reads the default display's size in physical pixels into width and height.
     */
    fun getDeviceWH() {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        height = displayMetrics.heightPixels
        width = displayMetrics.widthPixels
    }


    /**
     * Covers the target returned by into() in bindView, which is not kept.
     */
    @SuppressLint("CheckResult")
    class StoreAdapter(val mContext: Context, val onClickStoreItem: OnClickStoreItem) : RecyclerView.Adapter<StoreAdapter.ViewHolder>() {


        /**
         * One options object serves every row: images are cached on disk as decoded resources,
         * decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and kept out of
         * hardware bitmaps.
         */
        val requestOptions: RequestOptions = RequestOptions()

        init {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            requestOptions.format(DecodeFormat.PREFER_RGB_565)
            requestOptions.disallowHardwareConfig()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.store_item, parent, false)

            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            // The companion list is read on each call, so when callStoreList reassigns
            // storeListing the adapter sees the new list after notifyDataSetChanged.
            return storeListing.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val category = storeListing.get(position)
            holder.bindView(mContext, category, requestOptions, onClickStoreItem)

        }

        /**
         * Each row's views are looked up once, when the holder is created, rather than on every
         * bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val tv_store_name = itemView.findViewById<KartfillerTextView>(R.id.tv_store_name)
            val tv_owner_name = itemView.findViewById<KartfillerTextView>(R.id.tv_owner_name)
            val iv_shop_board = itemView.findViewById<ImageView>(R.id.iv_shop_board)
            val cv_store_item = itemView.findViewById<CardView>(R.id.cv_store_item)
            val rl_business = itemView.findViewById<RelativeLayout>(R.id.rl_business)
            val rl_bank = itemView.findViewById<RelativeLayout>(R.id.rl_bank)

            fun bindView(mContext: Context, category: StoreListData,
                         requestOptions: RequestOptions, onClickStoreItem: OnClickStoreItem) {

                tv_store_name.text = category.name
                // The parts are joined with single spaces, so an empty middle name leaves two
                // spaces between the first and last names.
                tv_owner_name.text = category.customer_first_name + " " + category.customer_mid_name + " " + category.customer_last_name

                // into() ties the load to the row's ImageView, so a recycled row drops its earlier
                // load and image. Returning false from both callbacks leaves Glide's own handling
                // unchanged.
                Glide.with(mContext).applyDefaultRequestOptions(requestOptions).asBitmap().load(shop_board_path + category.shop_board)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // The crop scale type is set only once a bitmap arrives, so a row
                                // keeps its layout's scale type until its first successful load,
                                // and a recycled row keeps CENTER_CROP.
                                iv_shop_board.scaleType = ImageView.ScaleType.CENTER_CROP
                                iv_shop_board.setImageBitmap(resource)
                                return false
                            }

                        }).into(iv_shop_board)

                // "2" shows only rl_bank, "1" shows both rl_business and rl_bank, and any other
                // value, "0" and "3" included, hides both. Both visibilities are set every time
                // because the row view is reused.
                if (category.step_done == "2") {

                    rl_business.visibility = View.GONE
                    rl_bank.visibility = View.VISIBLE

                } else if (category.step_done == "1") {

                    rl_business.visibility = View.VISIBLE
                    rl_bank.visibility = View.VISIBLE
                } else {
                    rl_business.visibility = View.GONE
                    rl_bank.visibility = View.GONE
                }


                // The listener is replaced on each bind, so a recycled row reports the store it
                // currently shows.
                cv_store_item.setOnClickListener { onClickStoreItem.onClick(category) }

            }
        }


    }

    /**
     * Passes the tapped store from a row to the fragment, which decides which screen to start.
     */
    interface OnClickStoreItem {
        fun onClick(category: StoreListData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only code 99, used by every registration launch, triggers a reload; coming back from the
        // details screen under code 100 does not.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            callStoreList()
        }
    }

    private fun callStoreList() {

        // The swipe spinner is stopped at once, and mDialog shows the progress instead.
        sr_store_listing!!.isRefreshing = false

        // If the network check fails, nothing is requested and the list stays as it was.
        if (CUC.isNetworkAvailablewithPopup(activity!!)) {

            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }

            mDialog!!.show()
            val ri = RequetsInterface.Factory.create(activity!!)
            try {
                if (marketingAccessLogin != null) {


                    // The request runs on the io scheduler, and its result arrives on the main
                    // thread, where the views and the adapter are updated.
                    compositeDisposable
                            .add(ri.callStoreList(marketingAccessLogin!!.data.id)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe({ result ->

                                        if (mDialog != null) {
                                            if (mDialog!!.isShowing) {
                                                mDialog!!.dismiss()
                                            }
                                        }

                                        if (result != null) {

                                            Log.i("Result", "" + result.toString())

                                            // Status 200 replaces the rows. Status 400 and every
                                            // other code empty the list and show ll_empty_view:
                                            // 400 shows the server's message, and other codes show
                                            // a generic failure text.
                                            if (result.status == 200) {

                                                // This base path is put in front of each store's
                                                // shop_board name in bindView, so it is set before
                                                // notifyDataSetChanged; it stays empty until the
                                                // first status 200 reply.
                                                shop_board_path = result.path

                                                // A null or empty data list counts as no stores: the
                                                // rows are cleared and ll_empty_view is shown.
                                                if (result.data != null && result.data.size > 0) {

                                                    // The old list is emptied, then the reference moves
                                                    // to the response's list, which the adapter reads
                                                    // from then on.
                                                    storeListing.clear()
                                                    storeListing = result.data

                                                    storeAdapter!!.notifyDataSetChanged()

                                                    ll_empty_view!!.visibility = View.GONE

                                                } else {

                                                    storeListing.clear()
                                                    storeAdapter!!.notifyDataSetChanged()

                                                    ll_empty_view!!.visibility = View.VISIBLE

                                                }

                                                // The server's message_display and message go
                                                // straight to the toast, on success as well.
                                                CUC.displayToast(activity!!, result.message_display, result.message)

                                            } else if (result.status == 400) {

                                                storeListing.clear()
                                                storeAdapter!!.notifyDataSetChanged()

                                                ll_empty_view!!.visibility = View.VISIBLE

                                                CUC.displayToast(activity!!, result.message_display, result.message)

                                            } else {
                                                storeListing.clear()
                                                storeAdapter!!.notifyDataSetChanged()

                                                ll_empty_view!!.visibility = View.VISIBLE

                                                CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                            }

                                        } else {

                                            // A null result leaves the current rows in place and
                                            // only reports failure.
                                            if (mDialog != null) {
                                                if (mDialog!!.isShowing) {
                                                    mDialog!!.dismiss()
                                                }
                                            }

                                            CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                        }


                                    }) { throwable ->
                                        if (mDialog != null) {
                                            if (mDialog!!.isShowing) {
                                                mDialog!!.dismiss()
                                            }
                                        }

                                        // Network or parsing errors keep the current rows and only
                                        // show the generic failure text.
                                        CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                        throwable.printStackTrace()
                                    })

                } else {
                    // Without a stored login there is no user id to query, so the dialog is closed
                    // and nothing is loaded.
                    mDialog!!.dismiss()
                }
            } catch (e: Exception) {
                // Catches exceptions thrown while the request is built or subscribed; errors from
                // the request itself go to the error lambda instead.
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                e.printStackTrace()
            }


        }
    }

    /**
     * Called by the swipe gesture; callStoreList stops the spinner itself.
     */
    override fun onRefresh() {
        callStoreList()
    }


    /**
     * Looks up a customer by card number. Only a 200 reply with is_store_owner "0" moves on, to
     * registration at step "0" for that customer with an empty store id; every other reply leaves
     * the lookup dialog open.
     */
    private fun callFindUser(aadharcard: String) {


        if (CUC.isNetworkAvailablewithPopup(activity!!)) {

            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }

            mDialog!!.show()
            val requestInterface = RequetsInterface.Factory.create(activity!!)
            val connect = requestInterface.callFindUser(aadharcard)
            compositeDisposable
                    .add(connect
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ result ->

                                if (mDialog != null) {
                                    if (mDialog!!.isShowing) {
                                        mDialog!!.dismiss()
                                    }
                                }

                                if (result != null) {

                                    Log.i("Result", "" + result.toString())

                                    if (result.status == 200) {

                                        if (result.data != null) {

                                            if (result.data.is_store_owner == "0") {

                                                // The lookup dialog is closed before registration
                                                // starts, so it is gone when the user comes back.
                                                if (dialog_customer != null) {
                                                    if (dialog_customer!!.isShowing) {
                                                        dialog_customer!!.dismiss()
                                                    }
                                                }

                                                val intent = Intent(activity!!, StoreRegistrationActivity::class.java)
                                                intent.putExtra("step_done", "0")
                                                intent.putExtra("customer_id", result.data.customer_id)
                                                intent.putExtra("store_id", "")
                                                activity!!.startActivityForResult(intent, 99)

                                            }


                                        }



                                        // Shown for every 200 reply, whether or not registration
                                        // was started.
                                        CUC.displayToast(activity!!, result.message_display, result.message)

                                    } else {


                                        // Non-200 statuses show the generic failure text, unlike
                                        // callStoreList, which shows the server message for 400.
                                        CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                    }

                                } else {


                                    CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                }


                            }) { throwable ->
                                if (mDialog != null) {
                                    if (mDialog!!.isShowing) {
                                        mDialog!!.dismiss()
                                    }
                                }

                                CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                throwable.printStackTrace()
                            })


        }
    }

    companion object {

        /**
         * These are static, so the rows and the path outlive the fragment: a new instance shows
         * the previous list until its own load finishes, and the nested StoreAdapter reads them
         * without holding a fragment reference.
         */
        private var storeListing = ArrayList<StoreListData>()
        private var shop_board_path: String = ""
    }
}
