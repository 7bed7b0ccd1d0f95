/*
 * Lets the user pick one country, state or city from a server-loaded list, narrowed by typing if
 * they wish, and hands the choice back to the calling screen as an activity result. The IsStatus
 * extra picks which of three loaders runs, and for states and cities region_id names the parent
 * the list is loaded for. Each loader fills stateList and pushes it into LocationAdapter, whose
 * Filter narrows the shown rows by name. A row tap goes back through OnClickStateListner to the
 * activity, which returns that row with RESULT_OK and finishes. Requests run on the IO scheduler,
 * deliver on the main thread, and are held in a CompositeDisposable that onDestroy clears.
 */
package com.selteren.empstoremarketing

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.model.CountryGetData
import com.selteren.empstoremarketing.model.CountryListsData
import com.selteren.empstoremarketing.webservice.RequetsInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.region_search.*

class CountryCitySearch : AppCompatActivity() {
    // Created in setupRecylcer before any loader starts; the loaders and the search listener reach
    // it through !! or a null check.
    var locationAdapter: LocationAdapter? = null
    // Full list from the last successful load. The adapter is built with this same list object, so
    // clearing and refilling it here also changes what the adapter's filter searches.
    var stateList = java.util.ArrayList<CountryListsData>()
     // Mode read from the launching intent: "0" loads countries, "1" states, "2" cities, and any
     // other value loads nothing. It defaults to "0" and is sent back in the result so the caller
     // knows which level was picked.
     var IsStatus = "0"
     // Id of the parent region. It is sent as the "country" parameter when listing states or as
     // the "state" parameter when listing cities, and is not used for countries.
     var region_id = ""
    // Last query handed to the filter; a one-character query does not update it.
    var mSearchProductName = ""
    // Holds every request subscription so that onDestroy can cancel them together.
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.region_search)
        // Extras are read before initView, because initView picks the loader from IsStatus and the
        // state and city loaders send region_id.
        if (intent != null && intent.hasExtra("IsStatus")) {
            IsStatus = intent.getStringExtra("IsStatus")
        }
        if (intent != null && intent.hasExtra("region_id")) {
            region_id = intent.getStringExtra("region_id")
        }
        initView()
    }

    override fun onDestroy() {
        // A region load still in flight must not call back into a screen that has gone.
        disposable.clear()
        super.onDestroy()
    }

    // The adapter must exist before a loader starts, since each loader's success path dereferences
    // locationAdapter with !!.
    fun initView() {
        iv_back.setOnClickListener {
            finish()
        }
        setupRecylcer()
        customizeSearchView()
        if(IsStatus == "0"){
            callCountryGetData()
        }else if(IsStatus == "1"){
            callStateByCountry()
        }else if(IsStatus == "2"){
            callCityByState()
        }
    }

    private fun setupRecylcer() {
        recycle_searchproduct.setHasFixedSize(true)
        recycle_searchproduct.layoutManager = LinearLayoutManager(this)
        recycle_searchproduct.itemAnimator = DefaultItemAnimator()
        // Tapping a row ends the screen. It hides the keyboard, returns the row's name and id as
        // strings plus the current IsStatus with RESULT_OK, and finishes. For example, in mode "1"
        // tapping a row with id 7 returns region_id "7" and IsStatus "1".
        locationAdapter = LocationAdapter(stateList, object:OnClickStateListner{
            override fun onclick(stateData: CountryListsData) {
                CUC.hideSoftKeyboard(this@CountryCitySearch)
                val intent = Intent()
                intent.putExtra("region_name", stateData.name.toString())
                intent.putExtra("region_id", stateData.id.toString())
                intent.putExtra("IsStatus", IsStatus)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        recycle_searchproduct.adapter = locationAdapter
    }

        // Opens the search box already expanded, tints its search icon with the primary colour,
        // and wires the close and typing listeners.
        private fun customizeSearchView() {
        search_product.isFocusable = true
        // Expanding the box here lets the user type at once without tapping the icon first.
        search_product.setIconified(false)
        search_product.setOnSearchClickListener {
        }


        val searchIcon = search_product.findViewById<ImageView>(R.id.search_button)
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
        // Closing the search box also leaves the screen with RESULT_OK, but with no extras, so the
        // caller gets no region_name or region_id in that case.
        search_product.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                setResult(RESULT_OK)
                finish()
                return false
            }
        })
        search_product.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }
            // Queries are handled by length: an empty box restores the whole list, two or more
            // characters filter by name, and one character leaves the current rows unchanged. For
            // example, typing "in" runs the filter, and deleting back to "i" keeps the "in"
            // matches shown until the box is cleared.
            override fun onQueryTextChange(s: String): Boolean {
                if (locationAdapter != null) {
                    if(s.length == 0) {
                        mSearchProductName = s
                        // addAll copies the full list into the shown rows right away on the main
                        // thread, and notifyDataSetChanged then redraws them.
                        locationAdapter!!.addAll(stateList)
                        locationAdapter!!.notifyDataSetChanged()
                        tv_nodata.visibility = View.GONE
                        recycle_searchproduct.visibility = View.VISIBLE
                    }else if (s.length >= 2) {
                        mSearchProductName = s
                        // The filter runs asynchronously, so the rows change later in
                        // publishResults. The list is made visible and the no-data message hidden
                        // at once, even if no row ends up matching.
                        locationAdapter!!.filter.filter(mSearchProductName)
                        recycle_searchproduct.visibility = View.VISIBLE
                        tv_nodata.visibility = View.GONE
                    }
                } else {
                    if (s.length >= 2) {
                        mSearchProductName = s
                        locationAdapter!!.filter.filter(mSearchProductName)
                        locationAdapter!!.notifyDataSetChanged()
                        tv_nodata.visibility = View.VISIBLE
                        recycle_searchproduct.visibility = View.GONE
                    }
                }
                return false
            }
        })


    }

    // Adapter over two lists: stateList is the full list it was built with, and tempList holds the
    // rows on screen. getItemCount and binding read only tempList, so changing what is displayed
    // means refilling or replacing tempList and then notifying.
    class LocationAdapter(val stateList: ArrayList<CountryListsData>, val onClickListner: OnClickStateListner) : RecyclerView.Adapter<LocationAdapter.LocationHolder>(), Filterable {
        /**
         * Starts as a copy of stateList; after each filter pass it is replaced by the list the
         * filter produced.
         */
        var tempList = ArrayList<CountryListsData>()

        init {
            tempList.clear()
            tempList.addAll(stateList)
        }

        /**
         * Refills the shown rows from the given list without notifying; callers call
         * notifyDataSetChanged themselves afterwards.
         */
        fun addAll(stateList: ArrayList<CountryListsData>) {
            tempList.clear()
            tempList.addAll(stateList)

        }

        /**
         * Builds a new Filter on each call. Matching is a case-insensitive substring test on each
         * row's name, and an empty query yields the full stateList.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    val charString = charSequence.toString()
                    // This runs on the filter's worker thread, so the rows on screen change only
                    // in publishResults, on the main thread.
                    val rows: ArrayList<CountryListsData>
                    if (charString.isEmpty()) {
                        rows = stateList
                    } else {
                        val filteredList = java.util.ArrayList<CountryListsData>()
                        for (row in stateList) {
                            // Both sides are lowercased before contains, so the query "AN" matches
                            // both "Spain" and "Andorra". Every row must have a non-null name,
                            // because !! throws on null.
                            if (row.name!!.toLowerCase().contains(charString.toLowerCase())
                            ) {
                                filteredList.add(row)
                            }
                        }

                        rows = filteredList
                    }

                    val filterResults = Filter.FilterResults()
                    filterResults.values = rows
                    return filterResults
                }

                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    // Swaps in the filter's list as the shown rows. When the query was empty, this
                    // list is the adapter's stateList object itself, not a copy.
                    tempList = filterResults.values as ArrayList<CountryListsData>
                    notifyDataSetChanged()
                }
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.text_with_check_layout,parent, false)
            return LocationHolder(view)
        }

        override fun getItemCount(): Int {
            return tempList.size
        }

        override fun onBindViewHolder(holder: LocationHolder, position: Int) {
            val stateData = tempList.get(position)
            holder.bindView(stateData, onClickListner)
        }
        /**
         * Holder for one row of text_with_check_layout, keeping the name text and the clickable
         * container.
         */
        class LocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tv_text = itemView.findViewById<TextView>(R.id.tv_text)
            val rl_location_item = itemView.findViewById<RelativeLayout>(R.id.rl_location_item)

            /**
             * The click listener is set again on every bind, so a recycled row always reports the
             * item currently bound to it.
             */
            fun bindView(stateData: CountryListsData, onClickListner: OnClickStateListner) {
                tv_text.text = stateData.name
                rl_location_item.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onClickListner.onclick(stateData)

                    }
                })
            }
        }
    }
    // Callback from a tapped row to the activity, which turns it into the screen's result.
    interface OnClickStateListner {
        fun onclick(stateData: CountryListsData)
    }


// Loads all countries. All three loaders handle responses the same way. Status 200 with rows
// replaces stateList and shows the list, status 200 with no rows clears it and shows the no-data
// message, and both then show the server's message. Any other status except 456 only hides the
// spinner and shows the message. Status 456 leaves the spinner visible and shows nothing.
fun callCountryGetData() {
    simpleProgressBar.visibility = View.VISIBLE
    val ri = RequetsInterface.create(this)
    // subscribeOn runs the request on the IO scheduler wherever it sits in the chain. observeOn
    // delivers results and errors to the main thread, where the views are touched.
    disposable.add(ri.callCountryGetData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe( // onNext
            object : Consumer<CountryGetData> {
                @Throws(Exception::class)
                override fun accept(data: CountryGetData?) {
                    if (data != null) {
                        Log.i("Result", "" + data.toString())
                        if (data.status==200) {
                            if(data.data != null && data.data.size > 0){
                                // stateList is refilled first and then copied into the adapter's
                                // shown rows, so both the search filter and the unfiltered view
                                // see the new data. A query already typed is not applied again to
                                // the new rows.
                                stateList.clear()
                                stateList.addAll(data.data)
                                locationAdapter!!.addAll(stateList)
                                locationAdapter!!.notifyDataSetChanged()
                                tv_nodata.visibility = View.GONE
                                recycle_searchproduct.visibility = View.VISIBLE
                                simpleProgressBar.visibility = View.INVISIBLE
                            }else {
                                stateList.clear()
                                locationAdapter!!.addAll(stateList)
                                locationAdapter!!.notifyDataSetChanged()
                                tv_nodata.visibility = View.VISIBLE
                                recycle_searchproduct.visibility = View.GONE
                                simpleProgressBar.visibility = View.INVISIBLE
                            }
                            // Shown for every 200 response, with or without rows; message_display
                            // is passed through to CUC.displayToast unchanged.
                            CUC.displayToast(this@CountryCitySearch,data.message_display,data.message)
                        }else if (data.status!=456){
                            simpleProgressBar.visibility = View.INVISIBLE
                            CUC.displayToast(this@CountryCitySearch,data.message_display,data.message)
                        }
                    }else{
                        simpleProgressBar.visibility = View.INVISIBLE
                        CUC.displayToast(this@CountryCitySearch,1,getString(R.string.connection_to_database_failed))
                    }
                }
            },
            object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(e: Throwable) {
                    simpleProgressBar.visibility = View.INVISIBLE
                    CUC.displayToast(this@CountryCitySearch,1,getString(R.string.connection_to_database_failed))
                    e.printStackTrace()
                }
            }))
}


// Loads the states of the country whose id arrived in region_id; responses are handled as in
// callCountryGetData.
fun callStateByCountry() {
    simpleProgressBar.visibility = View.VISIBLE
    val ri = RequetsInterface.create(this)
    val parameterMap = HashMap<String?, String?>()
    // region_id is sent as it stands, so an empty id still goes out as the country value.
    parameterMap["country"]= region_id
    Log.i("Result", "parameterMap : $parameterMap")
    disposable.add(ri.callStateByCountry(parameterMap)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe( // onNext
            object : Consumer<CountryGetData> {
                @Throws(Exception::class)
                override fun accept(data: CountryGetData?) {
                    if (data != null) {
                        Log.i("Result", "" + data.toString())
                        if (data.status==200) {
                            if(data.data != null && data.data.size > 0) {
                                stateList.clear()
                                stateList.addAll(data.data)
                                locationAdapter!!.addAll(stateList)
                                locationAdapter!!.notifyDataSetChanged()
                                tv_nodata.visibility = View.GONE
                                recycle_searchproduct.visibility = View.VISIBLE
                                simpleProgressBar.visibility = View.INVISIBLE
                            }else {
                                stateList.clear()
                                locationAdapter!!.addAll(stateList)
                                locationAdapter!!.notifyDataSetChanged()
                                tv_nodata.visibility = View.VISIBLE
                                recycle_searchproduct.visibility = View.GONE
                                simpleProgressBar.visibility = View.INVISIBLE
                            }
                            CUC.displayToast(this@CountryCitySearch,data.message_display,data.message)
                        }else if (data.status!=456){
                            simpleProgressBar.visibility = View.INVISIBLE
                            CUC.displayToast(this@CountryCitySearch,data.message_display,data.message)
                        }
                    }else{
                        simpleProgressBar.visibility = View.INVISIBLE
                        CUC.displayToast(this@CountryCitySearch,1,getString(R.string.connection_to_database_failed))
                    }
                }
            },
            object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(e: Throwable) {
                    simpleProgressBar.visibility = View.INVISIBLE
                    CUC.displayToast(this@CountryCitySearch,1,getString(R.string.connection_to_database_failed))
                    e.printStackTrace()
                }
            }))
}


// Loads the cities of the state whose id arrived in region_id; responses are handled as in
// callCountryGetData.
fun callCityByState() {
    simpleProgressBar.visibility = View.VISIBLE
    val ri = RequetsInterface.create(this)
    val parameterMap = HashMap<String?, String?>()
    // region_id is sent as it stands, so an empty id still goes out as the state value.
    parameterMap["state"]= region_id
    Log.i("Result", "parameterMap : $parameterMap")
    disposable.add(ri.callCityByState(parameterMap)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe( // onNext
            object : Consumer<CountryGetData> {
                @Throws(Exception::class)
                override fun accept(data: CountryGetData?) {
                    if (data != null) {
                        Log.i("Result", "" + data.toString())
                        if (data.status==200) {
                            if(data.data != null && data.data.size > 0) {
                                stateList.clear()
                                stateList.addAll(data.data)
                                locationAdapter!!.addAll(stateList)
                                locationAdapter!!.notifyDataSetChanged()
                                tv_nodata.visibility = View.GONE
                                recycle_searchproduct.visibility = View.VISIBLE
                                simpleProgressBar.visibility = View.INVISIBLE
                            }else {
                                stateList.clear()
                                locationAdapter!!.addAll(stateList)
                                locationAdapter!!.notifyDataSetChanged()
                                tv_nodata.visibility = View.VISIBLE
                                recycle_searchproduct.visibility = View.GONE
                                simpleProgressBar.visibility = View.INVISIBLE
                            }
                            CUC.displayToast(this@CountryCitySearch,data.message_display,data.message)
                        }else if (data.status!=456){
                            simpleProgressBar.visibility = View.INVISIBLE
                            CUC.displayToast(this@CountryCitySearch,data.message_display,data.message)
                        }
                    }else{
                        simpleProgressBar.visibility = View.INVISIBLE
                        CUC.displayToast(this@CountryCitySearch,1,getString(R.string.connection_to_database_failed))
                    }
                }
            },
            object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(e: Throwable) {
                    simpleProgressBar.visibility = View.INVISIBLE
                    CUC.displayToast(this@CountryCitySearch,1,getString(R.string.connection_to_database_failed))
                    e.printStackTrace()
                }
            }))
}


}
