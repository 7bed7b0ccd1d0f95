/*
 * Lets the user walk a category tree inside a dialog and hands the chosen category to the caller's
 * listener. callCategoryDisplayData fetches every category in one request, and getSubCategroyList
 * filters them into the children of the last id on the categoryId path. The main list shows those
 * children and pushes an id onto the path when one is tapped. The horizontal tag list shows the
 * path itself and cuts it back when a tag is tapped. Both adapters read the fragment's fields
 * directly, so each step rebuilds category_list and then notifies both adapters.
 */
package com.selteren.storevendor

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selteren.empstoremarketing.R
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.model.CategoryListsData
import com.selteren.empstoremarketing.svg.GlideRequestBuilder
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.bumptech.glide.RequestBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("ValidFragment")
class ProductListByCategroyActivity(val mContext: Context?, val category_id: String, val text: String, val selectedCategorylistner: CategoryClickListner) : DialogFragment() {

    private val CATEGORY_TYPE = 1
    private val PRODUCT_TYPE = 2
    private var viewType = "sub_categories"
    private var productImagesURL: String = ""

    /**
     * Holds the children of the current level, which CategoryAdapter binds. Each navigation step
     * replaces it with a new list, and the adapter sees the new list because it reads this field
     * on every call.
     */
    private var category_list: ArrayList<CategoryListsData> = ArrayList()
    /**
     * Holds every category from the last successful response as one flat list, each with a
     * parent_id. It stays empty until a request succeeds.
     */
    private var categroyList: ArrayList<CategoryListsData> = ArrayList()
    /**
     * Holds the path of ids from category_id down to the current level, and its last entry is the
     * parent whose children are listed. SelectedCategoryAdapter shows one tag per entry; for
     * example, [0, 5, 12] lists the children of 12 and shows All followed by the names for 5 and
     * 12.
     */
    private var categoryId: ArrayList<String> = ArrayList()

    var rv_product_list_by_category: RecyclerView? = null
    var iv_close: ImageView? = null
    var rv_categroy_tag: RecyclerView? = null
    var rl_category_select: RelativeLayout? = null
    var rl_select_item: RelativeLayout? = null

    var rootView: View? = null
    private var requestBuilder: RequestBuilder<PictureDrawable>? = null
    var categoryAdapter: CategoryAdapter? = null
    var selectedCatAdpter: SelectedCategoryAdapter? = null
    /**
     * Maps each id to its category, filled from categroyList on every getSubCategroyList call. It
     * resolves the tag names and the category handed to the caller.
     */
    val categoryMap: HashMap<String, CategoryListsData> = hashMapOf()
    private val compositeDisposable = CompositeDisposable()

    // The framework recreates a restored fragment through a constructor without arguments. The
    // caller's context and listener are gone by then, so onCreate closes the restored dialog.
    constructor() : this(null, "0", "", object : CategoryClickListner {
        override fun onCategoryClick(categoryListsData: CategoryListsData, dialog: Dialog) {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentProgressDialog)
        if (mContext == null) {
            dismiss()
        }
    }

    override fun onDestroy() {
        // A category request still in flight must not call back into the closed dialog.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the fragment's current view when one exists and otherwise inflates the layout.
        rootView = view
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.activity_product_list_by_category, container, false)
        }
        // Back presses and touches outside do not close the dialog, and iv_close closes it without
        // a choice.
        this.isCancelable = false
        initView()

        // In "Category" mode the select button is shown and the leaf-only button starts hidden. In
        // "AddProduct" mode only the leaf-only button can appear, and only once a level has no
        // children.
        if (text == "Category") {
            rl_category_select!!.visibility = View.VISIBLE
            rl_select_item!!.visibility = View.GONE
        }
        if (text == "AddProduct") {
            rl_category_select!!.visibility = View.GONE
        }

        return rootView
    }

    private fun initView() {
        // CategoryAdapter loads its icons through requestBuilder, so it must be set before the
        // first row is bound.
        requestBuilder = GlideRequestBuilder().GetRequestBuilder(mContext!!)
        getCategoryList()
    }

    /**
     * Finds the views, wires the buttons, seeds the path with category_id and builds both
     * adapters. The request starts only after that, because its response handler notifies both
     * adapters through !!.
     */
    fun getCategoryList() {
        iv_close = rootView!!.findViewById(R.id.iv_close)
        rv_product_list_by_category = rootView!!.findViewById(R.id.rv_product_list_by_category)
        rv_categroy_tag = rootView!!.findViewById(R.id.rv_categroy_tag)
        rl_category_select = rootView!!.findViewById(R.id.rl_category_select)
        rl_select_item = rootView!!.findViewById(R.id.rl_select_item)

        // Hands the category of the current level to the caller. It is reachable only in
        // "AddProduct" mode, on a level with no children.
        rl_select_item!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedCategorylistner.onCategoryClick(categoryMap[categoryId[categoryId.size - 1]]!!, dialog)
            }
        })

        rl_category_select!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the current level's id. The root "0" is refused with a toast instead of
                // being looked up in categoryMap.
                var id = categoryId[categoryId.size - 1]
                Log.i(ProductListByCategroyActivity::class.java.simpleName, "id : " + id)
                if (id != "0") {
                    selectedCategorylistner.onCategoryClick(categoryMap[id]!!, dialog)
                } else {
                    CUC.displayToast(mContext!!, 1, "Please Select Category")
                }
            }
        })
        iv_close!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        // On first creation categroyList is still empty, so the list starts empty and the response
        // fills it.
        categoryMap.clear()
        categoryId.add(category_id)
        category_list.clear()
        category_list = getSubCategroyList()

        rv_product_list_by_category!!.setLayoutManager(LinearLayoutManager(mContext!!))
        categoryAdapter = CategoryAdapter(mContext!!, "", object : CategoryClickListner {
            override fun onCategoryClick(categoryListsData: CategoryListsData, dialog: Dialog) {
                // Drilling down makes the tapped category the new current level.
                categoryId.add(categoryListsData.id)
                category_list.clear()
                category_list = getSubCategroyList()

                // A level with no children is a leaf. Only then, and only in "AddProduct" mode,
                // can it be chosen with rl_select_item.
                if (category_list.size > 0) {
                    rl_select_item!!.visibility = View.GONE
                } else {
                    if (text == "AddProduct") {
                        rl_select_item!!.visibility = View.VISIBLE
                    } else {
                        rl_select_item!!.visibility = View.GONE
                    }
                }
                categoryAdapter!!.notifyDataSetChanged()
                selectedCatAdpter!!.notifyDataSetChanged()
            }

        })
        rv_product_list_by_category!!.setHasFixedSize(true)
        rv_product_list_by_category!!.adapter = categoryAdapter

        // The tag row scrolls horizontally and shows one tag per path entry.
        rv_categroy_tag!!.setLayoutManager(LinearLayoutManager(mContext!!, LinearLayoutManager.HORIZONTAL, false))
        rv_categroy_tag!!.setHasFixedSize(true)
        selectedCatAdpter = SelectedCategoryAdapter(mContext!!, object : SelectedCategoryClickListner {
            override fun onSelectCategoryClick(categoryID: String) {
                // Keeps the path up to and including the tapped id, so with [0, 5, 12] a tap on 5
                // leaves [0, 5]. The copy into a new ArrayList is needed because subList is a view
                // backed by categoryId, and the clear on the next line would empty it as well.
                var catList = ArrayList<String>(categoryId.subList(0, categoryId.indexOf(categoryID) + 1))
                categoryId.clear()
                categoryId = catList

                category_list.clear()
                category_list = getSubCategroyList()

                if (category_list.size > 0) {
                    rl_select_item!!.visibility = View.GONE
                } else {
                    if (text == "AddProduct") {
                        rl_select_item!!.visibility = View.VISIBLE
                    } else {
                        rl_select_item!!.visibility = View.GONE
                    }
                }
                categoryAdapter!!.notifyDataSetChanged()
                selectedCatAdpter!!.notifyDataSetChanged()
            }

        })
        rv_categroy_tag!!.adapter = selectedCatAdpter

        callCategoryDisplayData()
    }

    /**
     * Walks all categories, records each one in categoryMap and keeps those whose parent_id equals
     * the last path id. With an empty categroyList it returns an empty list and adds nothing to
     * the map.
     */
    private fun getSubCategroyList(): ArrayList<CategoryListsData> {

        var temp: ArrayList<CategoryListsData> = ArrayList()

        for (data in categroyList) {
            categoryMap.put(data.id, data)
            if (data.parent_id == categoryId.get(categoryId.size - 1)) {
                temp.add(data)
            }
        }
        return temp
    }

    fun callCategoryDisplayData() {

        // Without a network connection no request is sent, and the list keeps whatever it already
        // shows.
        if (CUC.isNetworkAvailablewithPopup(this.context!!)) {

            var ri: RequetsInterface = RequetsInterface.Factory.create(activity!!)

            // The request runs on an io thread and its result arrives on the main thread, where
            // views and adapters may be touched. The subscription is kept so that onDestroy can
            // cancel it.
            compositeDisposable.add(

                    ri.callcategoriesAll()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { result ->
                                        if (result != null) {
                                            Log.i("Result", "" + result.toString())
                                            // Only status 200 replaces the category data; any
                                            // other status just shows the server's message.
                                            if (result.status == 200) {
                                                // The new data is filtered against the current path,
                                                // so a user who navigated before the response
                                                // arrived sees the children of the level they are
                                                // on.
                                                categroyList = result.data
                                                category_list.clear()
                                                category_list = getSubCategroyList()

                                                categoryAdapter!!.notifyDataSetChanged()
                                                selectedCatAdpter!!.notifyDataSetChanged()
                                                CUC.displayToast(mContext!!, result.message_display, result.message)
                                            } else {
                                                CUC.displayToast(mContext!!, result.message_display, result.message)
                                            }
                                        } else {
                                            CUC.displayToast(mContext!!, 1, getString(R.string.connection_to_database_failed))
                                        }
                                    },
                                    { error ->
                                        CUC.displayToast(mContext!!, 1, getString(R.string.connection_to_database_failed))
                                        // A failed request leaves the previous category data in
                                        // place.
                                        error.printStackTrace()
                                    }
                            )
            )
        }
    }

    /**
     * Lists category_list, prefixing image_url to each icon path. A tap on a row goes to
     * categoryLitner, which drills down one level.
     */
    inner class CategoryAdapter(val mContext: Context, val image_url: String, val categoryLitner: CategoryClickListner) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.navigation_category_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return category_list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindView(category_list.get(position), image_url, categoryLitner)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tv_category_title = itemView.findViewById(R.id.tv_category_title) as TextView
            val iv_category_icon = itemView.findViewById(R.id.iv_category_icon) as ImageView
            val ll_category_item = itemView.findViewById(R.id.ll_category_item) as LinearLayout

            fun bindView(category_list: CategoryListsData, image_url: String, categoryLitner: CategoryClickListner) {
                tv_category_title.text = category_list.name
                iv_category_icon.visibility = View.GONE
                requestBuilder!!.load(image_url + category_list.icon).into(iv_category_icon)
                ll_category_item.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        categoryLitner.onCategoryClick(category_list, dialog)
                    }
                })
            }
        }

    }

    /**
     * Shows one tag per path id in order and reports the tapped id so that the path can be cut
     * back to it.
     */
    inner class SelectedCategoryAdapter(val mContext: Context, val categoryLitner: SelectedCategoryClickListner) : RecyclerView.Adapter<SelectedCategoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.category_tag_view, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return categoryId.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindView(categoryId.get(position), categoryLitner)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tv_selected_category_name = itemView.findViewById(R.id.tv_selected_category_name) as TextView
            val rl_category_item = itemView.findViewById(R.id.rl_category_item) as RelativeLayout

            fun bindView(category_list: String, categoryLitner: SelectedCategoryClickListner) {
                // The id "0" has no entry in categoryMap, so it is labelled "All". Every other id
                // takes its name from categoryMap.
                if (category_list == "0") {
                    tv_selected_category_name.setText("All")
                } else {
                    tv_selected_category_name.text = categoryMap[category_list]!!.name
                }
                rl_category_item.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        categoryLitner.onSelectCategoryClick(category_list)
                    }
                })
            }
        }

    }

    /**
     * The caller uses it to receive the chosen category together with the dialog, which it can
     * dismiss. CategoryAdapter also uses it internally to drill down.
     */
    interface CategoryClickListner {
        fun onCategoryClick(categoryListsData: CategoryListsData, dialog: Dialog)
    }

    interface SelectedCategoryClickListner {
        fun onSelectCategoryClick(categoryID: String)
    }
}
