/*
 * Shows a ranked list of marketing people with each one's store count, plus the logged-in user's
 * own rank, all fetched from a web service. onCreateView parses the saved login from Preferences,
 * then initView wires the swipe-refresh and the RecyclerView and fires the first request.
 * onRefresh sends the same request again. callMarketingPersonList runs the call on an io thread,
 * handles the reply on the main thread, and on status 200 replaces marketingPersonList and
 * image_path, which the inner adapter reads on every bind. Subscriptions are gathered in
 * compositeDisposable and cleared in onDestroy, while onStart and onStop switch the host
 * activity's title.
 */
package com.selteren.empstoremarketing.fragment

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selteren.empstoremarketing.R
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.model.MarketingPersonData
import com.selteren.empstoremarketing.navdrawer.MainActivity
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * Implements OnRefreshListener itself, so initView can pass this fragment to the swipe layout.
 */
class StoreCountByPepoleFragment: Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private var rv_store_count_by_person: RecyclerView? = null
    private var storeCountByPepoleAdapter: StoreCountByPepoleAdapter? = null
    private var sr_store_listing: SwipeRefreshLayout? = null
    /**
     * Reassigned, not mutated, on each successful reply; the inner adapter reads this field
     * directly, so the new list shows after notifyDataSetChanged without handing it to the
     * adapter. Starts empty, so the list shows no rows until the first reply.
     */
    private var marketingPersonList: ArrayList<MarketingPersonData> = ArrayList()
    private var rootView: View? = null
    private var mDialog: Dialog? = null
    /**
     * Base prefix from the reply's path, joined to each person's photo; for path "p/" and photo
     * "a.jpg" the load string is "p/a.jpg". Stays empty until the first status 200 reply.
     */
    private var image_path = ""
    /**
     * Parsed from the stored "marketAccessData" JSON; its data.id is the request parameter, and
     * the !! there needs a stored, parseable login.
     */
    private var marketingAccessLogin: MarketingAccessLogin? = null
    private var mActivity : MainActivity ? = null
    /**
     * Holds every request subscription so onDestroy can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()


    /**
     * Called by the swipe gesture; the swipe spinner is turned off at once in
     * callMarketingPersonList, and the dialog shows progress instead.
     */
    override fun onRefresh() {
        callMarketingPersonList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the fragment's existing view when getView() is non-null, otherwise inflates the
        // list layout.
        rootView = view ?: inflater.inflate(R.layout.fragment_marketing_store_list,container,false)
        mDialog = CUC.createDialog(activity!!)
        // Assumes the host is MainActivity; mActivity is used later to set the title.
        mActivity = activity as MainActivity
        val marketAccessData = Preferences.getPreference(mActivity!!, "marketAccessData");
        marketingAccessLogin = Gson().fromJson(marketAccessData, MarketingAccessLogin::class.java)
        // Runs only after rootView and marketingAccessLogin are set, because initView looks up
        // views in rootView and starts the request at once.
        initView()
        return rootView
    }

    /**
     * Banner for the user's own rank, shown only when the reply's rank is neither empty nor "0".
     */
    private var tv_my_rank: TextView? = null
    private var ll_my_rank: LinearLayout? = null

    private fun initView() {
        rv_store_count_by_person = rootView!!.findViewById(R.id.rv_store_count_by_person)
        sr_store_listing = rootView!!.findViewById(R.id.sr_store_listing)
        ll_my_rank = rootView!!.findViewById(R.id.ll_my_rank)
        tv_my_rank = rootView!!.findViewById(R.id.tv_my_rank)
        sr_store_listing!!.setOnRefreshListener(this)
        val itemDecorator = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.divider)
        itemDecorator.setDrawable(drawable!!)
        rv_store_count_by_person!!.layoutManager = LinearLayoutManager(activity)
        // The adapter holds no data of its own and reads marketingPersonList from the fragment.
        storeCountByPepoleAdapter = StoreCountByPepoleAdapter()
        rv_store_count_by_person!!.adapter = storeCountByPepoleAdapter
        callMarketingPersonList()
    }

    /**
     * Sets the title to "My Ranking" while started; onStop sets it back to "Store List". The null
     * check covers a start before onCreateView has set mActivity.
     */
    override fun onStart() {
        if(mActivity != null){
            mActivity!!.tv_title!!.text = "My Ranking"
        }
        super.onStart()
    }

    override fun onStop() {
        if(mActivity != null){
            mActivity!!.tv_title!!.text = "Store List"
        }
        super.onStop()
    }

    override fun onDestroy() {
        // A request still in flight must not call back into a fragment that has gone.
        compositeDisposable.clear()
        // Closes the progress dialog if it is still showing when the fragment is destroyed.
        mDialog?.dismiss()
        super.onDestroy()
    }

    private fun callMarketingPersonList(){
        // Stops the swipe spinner whether or not the request goes ahead.
        sr_store_listing!!.isRefreshing =false
        // Nothing else runs unless CUC reports a network connection.
        if (CUC.isNetworkAvailablewithPopup(activity!!)) {
            // Dismisses a dialog left showing from an earlier call, so only one is shown; the show
            // below relies on onCreateView having created mDialog.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
            mDialog!!.show()
            val ri = RequetsInterface.create(activity!!)
            // subscribeOn(io) keeps the network call off the main thread, and
            // observeOn(mainThread) lets both callbacks touch views and the adapter.
            compositeDisposable.add(
                    ri.callMarketingPersonList(marketingAccessLogin!!.data.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { result ->
                                        if (mDialog != null) {
                                            // The dialog closes first, whatever the outcome of the
                                            // reply.
                                            if (mDialog!!.isShowing) {
                                                mDialog!!.dismiss()
                                            }
                                        }
                                        if (result != null) {
                                            Log.i("Result", "" + result.toString())
                                            when {
                                                result.status == 200 -> {
                                                    // For rank "5" the banner reads "Your Ranking : 5"
                                                    // and is shown; for "" or "0" it is hidden.
                                                    if(result.data.rank!="" && result.data.rank != "0") {
                                                        tv_my_rank!!.text = "Your Ranking : " + result.data.rank
                                                        ll_my_rank!!.visibility = VISIBLE
                                                    } else {
                                                        ll_my_rank!!.visibility = GONE
                                                    }
                                                    // Path and list are both set before
                                                    // notifyDataSetChanged, so rebound rows read the new
                                                    // prefix and the new list together.
                                                    image_path = result.path
                                                    marketingPersonList = result.data.list
                                                    storeCountByPepoleAdapter!!.notifyDataSetChanged()
                                                    // A success also shows a toast, using the server's
                                                    // message_display and message.
                                                    CUC.displayToast(activity!!, result.message_display, result.message)
                                                }
                                                // On 401 or 400 only the server's message is shown;
                                                // the list and rank banner keep their earlier
                                                // content.
                                                result.status == 401 -> {
                                                    CUC.displayToast(activity!!, result.message_display, result.message)
                                                }
                                                result.status == 400 -> {
                                                    CUC.displayToast(activity!!, result.message_display, result.message)
                                                }
                                                else -> {
                                                    // Any other status code shows the generic connection
                                                    // failure text.
                                                    CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                                }
                                            }
                                        } else {
                                            CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                        }
                                    },
                                    { error ->
                                        if (mDialog != null) {
                                            if (mDialog!!.isShowing) {
                                                mDialog!!.dismiss()
                                            }
                                        }
                                        CUC.displayToast(activity!!, 1, getString(R.string.connection_to_database_failed))
                                        error.printStackTrace()
                                    }
                            )
            )
        }
    }

    /**
     * Inner class, so it reads the fragment's current marketingPersonList and image_path on each
     * call.
     */
    inner class StoreCountByPepoleAdapter : RecyclerView.Adapter<StoreCountByPepoleAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.store_list_by_pepole_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Zero before the first successful reply.
            return marketingPersonList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
            // Passes the position as well, because bindView picks trophies by list position.
            holder.bindView(marketingPersonList[postion],postion)
        }

        /**
         * Views are looked up once per holder and reused when the row is recycled.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_connection_title: TextView = itemView.findViewById(R.id.tv_connection_title)
            var iv_connection_user_photo: ImageView = itemView.findViewById(R.id.iv_connection_user_photo)
            var tv_store_count: TextView = itemView.findViewById(R.id.tv_store_count)
            var iv_rank: ImageView = itemView.findViewById(R.id.iv_rank)
            var tv_rank: TextView = itemView.findViewById(R.id.tv_rank)
            var rl_rank: RelativeLayout = itemView.findViewById(R.id.rl_rank)

            /**
             * Every path sets the photo, and rl_rank is shown or hidden on every path, so a
             * recycled row does not keep the earlier person's rank state.
             */
            fun bindView(marketingPersonData: MarketingPersonData, postion: Int) {
                tv_connection_title.text = marketingPersonData.name
                tv_store_count.text = marketingPersonData.total_store
                // An empty photo falls back to the app logo below; otherwise the photo is loaded
                // from image_path plus the photo name.
                if (marketingPersonData.photo != "") {
                    // into() ties the load to the row's view, so a recycled row drops its earlier
                    // load and photo. The listener itself places the bitmap, wrapped as a circle,
                    // and returns true so Glide does not set the plain bitmap over it.
                    Glide.with(itemView.context)
                            .applyDefaultRequestOptions(RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .disallowHardwareConfig()
                            )
                            .asBitmap()
                            .load(image_path + marketingPersonData.photo)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>, isFirstResource: Boolean): Boolean {
                                    // Returning false lets Glide's own failure handling update the
                                    // target.
                                    return false
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    val roundDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(itemView.resources, resource)
                                    roundDrawable.isCircular = true
                                    // FIT_XY stretches the circular drawable to the view's bounds.
                                    iv_connection_user_photo.scaleType = ImageView.ScaleType.FIT_XY
                                    iv_connection_user_photo.setImageDrawable(roundDrawable)
                                    return true
                                }
                            })
                            .into(iv_connection_user_photo)
                } else {
                    // Same options and circular wrapping as above, applied to the bundled logo.
                    Glide.with(itemView.context)
                            .applyDefaultRequestOptions(RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .disallowHardwareConfig()
                            )
                            .asBitmap()
                            .load(R.drawable.ic_marketing_logo)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>, isFirstResource: Boolean): Boolean {
                                    return false
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    val roundDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(itemView.resources, resource)
                                    roundDrawable.isCircular = true
                                    iv_connection_user_photo.scaleType = ImageView.ScaleType.FIT_XY
                                    iv_connection_user_photo.setImageDrawable(roundDrawable)
                                    return true
                                }
                            })
                            .into(iv_connection_user_photo)
                }
                // A non-empty rank shows the rank area. List positions 0, 1 and 2 get a trophy
                // image whatever the rank value is; e.g. position 4 with rank "5" hides the trophy
                // and shows "5" as text.
                if(marketingPersonData.rank!=""){
                    // Cleared first so a recycled row that showed a number does not keep it under
                    // a trophy.
                    tv_rank.text = ""
                    when(postion){
                        0 ->{
                            rl_rank.visibility = VISIBLE
                            iv_rank.visibility = VISIBLE
                            Glide.with(itemView.context).load(R.drawable.ic_trophy_01).into(iv_rank)
                        }
                        1 ->{
                            rl_rank.visibility = VISIBLE
                            iv_rank.visibility = VISIBLE
                            Glide.with(itemView.context).load(R.drawable.ic_trophy_02).into(iv_rank)
                        }
                        2 ->{
                            rl_rank.visibility = VISIBLE
                            iv_rank.visibility = VISIBLE
                            Glide.with(itemView.context).load(R.drawable.ic_trophy_03).into(iv_rank)
                        }
                        else ->{
                            rl_rank.visibility = VISIBLE
                            iv_rank.visibility = GONE
                            // Only rows past the top three show the rank as text.
                            tv_rank.text = marketingPersonData.rank.toString()
                        }
                    }
                }else{
                    // An empty rank hides the whole rank area, trophy and text alike.
                    rl_rank.visibility = GONE
                }
            }
        }
    }
}
