package com.selteren.empstoremarketing.navdrawer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selteren.empstoremarketing.R
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.svg.GlideRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
class NavigationDrawerFragment : Fragment(), NavigationDrawerCallbacks {

    private var rootView: View? = null
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private var actionBarDrawerToggle: ActionBarDrawerToggle? = null


    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private var mCallbacks: NavigationDrawerCallbacks? = null

    override fun onNavigationDrawerItemSelected(position: Int) {
        selectItem(position)
    }

    private var drawerLayout: DrawerLayout? = null

    private var googleDrawer: LinearLayout? = null
    private var ll_store_listing: LinearLayout? = null
    private var ll_marketing_satus: LinearLayout? = null
    private var iv_user_photo: ImageView? = null
    private var tv_userfullname: TextView? = null
    private var tv_email_address: TextView? = null
    private var rl_profile: RelativeLayout? = null
    private var ll_logout: LinearLayout? = null
    private var ll_find_referral: LinearLayout? = null
    private var requestBuilder: RequestBuilder<PictureDrawable>? = null


    /**
     * A flag indicating whether the user has seen the navigation drawer.
     */
    var mUserLearnedDrawer: Boolean = false
    private var mFromSavedInstanceState: Boolean = false
    internal var params: WindowManager.LayoutParams? = null

    private var marketingAccessLogin : MarketingAccessLogin? = null

    /**
     * False until setup has given a DrawerLayout.
     */
    val isDrawerOpen: Boolean
        get() = drawerLayout != null && drawerLayout!!.isDrawerOpen(mFragmentContainerView!!)

    private var mCurrentSelectedPosition: Int = 0
    private var mFragmentContainerView: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Reuses the fragment's current view if one exists; otherwise a fresh layout is inflated
        // and wired up by init.
        if (view != null) {
            rootView = view
        } else {

            rootView = inflater.inflate(R.layout.fragment_navigation, container, false)

        }
        init(rootView!!)

        return rootView
    }

    @SuppressLint("CheckResult")
    fun init(view: View) {

        ll_store_listing = view.findViewById(R.id.ll_store_listing)
        ll_marketing_satus = view.findViewById(R.id.ll_marketing_satus)
        iv_user_photo = view.findViewById(R.id.iv_user_photo)
        tv_userfullname = view.findViewById(R.id.tv_userfullname)
        tv_email_address = view.findViewById(R.id.tv_email_address)
        rl_profile = view.findViewById(R.id.rl_profile)
        ll_logout = view.findViewById(R.id.ll_logout)
        ll_find_referral = view.findViewById(R.id.ll_find_referral)

        // Item positions are fixed: profile 0, store listing 1, marketing status 2, logout 3, find
        // referral 4. These clicks call the activity directly, without the 300 ms delay in
        // selectItem, and throw if the fragment has been detached.
        rl_profile!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mCallbacks!!.onNavigationDrawerItemSelected(0)
                closeDrawer()
            }
        })

        ll_store_listing!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mCallbacks!!.onNavigationDrawerItemSelected(1)
                closeDrawer()
            }
        })

        ll_marketing_satus!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mCallbacks!!.onNavigationDrawerItemSelected(2)
                closeDrawer()
            }
        })

        ll_logout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mCallbacks!!.onNavigationDrawerItemSelected(3)
                closeDrawer()
            }
        })

        ll_find_referral!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mCallbacks!!.onNavigationDrawerItemSelected(4)
                closeDrawer()
            }
        })

        val glideRequestBuilder = GlideRequestBuilder()
        // Requires an attached context; throws otherwise.
        requestBuilder = glideRequestBuilder.GetRequestBuilder(context!!)

    }

    fun setData(){

        val gson = Gson()
        // Gson returns null for a null or empty JSON string, so the null check below skips the
        // header whenever nothing is stored under "marketAccessData".
        marketingAccessLogin = gson.fromJson(Preferences.getPreference(activity!!, "marketAccessData"),
                MarketingAccessLogin::class.java)

        if (marketingAccessLogin != null)
        {
            // A missing data field or a failed request only prints a stack trace, and the header
            // keeps whatever it showed before.
            try {
                tv_userfullname!!.text = marketingAccessLogin!!.data.name
                tv_email_address!!.text = marketingAccessLogin!!.data.email_address

                val options = RequestOptions()
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                options.format(DecodeFormat.PREFER_RGB_565)
                options.disallowHardwareConfig()
                // The photo URL is path and file name joined with nothing in between. RGB_565 uses
                // 2 bytes per pixel against 4 for ARGB_8888, and a non-hardware bitmap can be
                // drawn through RoundedBitmapDrawable's shader.
                Glide.with(activity!!).applyDefaultRequestOptions(options).asBitmap()
                        .load(marketingAccessLogin!!.path + marketingAccessLogin!!.data.photo)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?, model:
                                            Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                // Returning false passes the failure on to the target, so the
                                // photo view keeps its previous image.
                                return false
                            }

                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                val roundedDrawable = RoundedBitmapDrawableFactory.create(resources,
                                        resource)

                                // Circular cropping draws only the inscribed circle of the bitmap,
                                // and FIT_XY stretches it to the view's bounds.
                                roundedDrawable.isCircular = true

                                iv_user_photo!!.scaleType = ImageView.ScaleType.FIT_XY
                                iv_user_photo!!.setImageDrawable(roundedDrawable)

                                // Returning false lets the result still reach the future target
                                // created by submit().
                                return false
                            }

                        }).submit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun hideKeyboard() {
        val view = activity!!.currentFocus
        if (view != null) {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED; nothing is
            // done when no view has focus.
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in the flag indicating whether or not the user has demonstrated awareness of the drawer. See PREF_USER_LEARNED_DRAWER
        // for details.
        mUserLearnedDrawer = java.lang.Boolean.valueOf(readSharedSetting(activity!!, PREF_USER_LEARNED_DRAWER, "false"))

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION)
            // Marks a recreation so setup does not auto-open the drawer again.
            mFromSavedInstanceState = true
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        try {
            // A null activity leaves mCallbacks null; an activity not implementing the interface
            // fails here with a clearer message.
            mCallbacks = activity as NavigationDrawerCallbacks?
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }

    }



    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    fun setup(fragmentId: Int, drawerLayout: DrawerLayout, toolbar: Toolbar) {
        mFragmentContainerView = activity!!.findViewById(fragmentId)
        // DrawerLayout opens and closes its own child, so when the fragment sits inside
        // ScrimInsetsFrameLayout that wrapper is used instead.
        if (mFragmentContainerView!!.getParent() is ScrimInsetsFrameLayout) {
            mFragmentContainerView = mFragmentContainerView!!.getParent() as View
        }
        this.drawerLayout = drawerLayout

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        this.drawerLayout!!.setStatusBarBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        actionBarDrawerToggle = object : ActionBarDrawerToggle(activity,  drawerLayout, toolbar, R.string
                .navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state.  */
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // Drawer events can arrive after the fragment is removed, when activity would be
                // null.
                if (!isAdded) {
                    return
                }

                activity!!.invalidateOptionsMenu() // calls onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                if (!isAdded) {
                    return
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true
                    // Stored as the string "true" so readSharedSetting in onCreate parses it back.
                    saveSharedSetting(activity!!, PREF_USER_LEARNED_DRAWER, "true")
                }

                // The header is re-read from preferences and the photo reloaded on every open.
                setData()
                hideKeyboard()
                activity!!.invalidateOptionsMenu() // calls onPrepareOptionsMenu()
            }
        }.apply {
            setHomeAsUpIndicator(R.drawable.ic_menu)
            // With the indicator disabled the toggle shows ic_menu and no longer opens the drawer
            // itself, hence the click listener below.
            isDrawerIndicatorEnabled = false


            // Open the drawer when the toolbar navigation button is tapped
            toolbarNavigationClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openDrawer()
                }
            }
        }

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Auto-opens only on first run, and never after a configuration change. Opened before
            // the first layout, the drawer reports no onDrawerOpened, so the header is filled here.
            setData()
            this.drawerLayout!!.openDrawer(mFragmentContainerView!!)
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout!!.post(Runnable { actionBarDrawerToggle!!.syncState() })

        // Replaces any listener set earlier; only the toggle receives drawer events.
        this.drawerLayout!!.setDrawerListener(actionBarDrawerToggle)
    }

    fun openDrawer() {
        this.drawerLayout!!.openDrawer(mFragmentContainerView!!)
    }

    fun closeDrawer() {
        this.drawerLayout!!.closeDrawer(mFragmentContainerView!!)
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate and marks that state came from a saved instance.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Forward the new configuration the drawer toggle component.
        actionBarDrawerToggle!!.onConfigurationChanged(newConfig)
    }



    fun showBackButton() {
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        }

    }

    fun showDrawerButton() {
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)

        }
        // Throws if setup has not run yet.
        actionBarDrawerToggle!!.syncState()
    }

    internal fun selectItem(position: Int) {
        if (drawerLayout != null) {
            drawerLayout!!.closeDrawer(mFragmentContainerView!!)
        }
        // Handler() binds to the calling thread's looper, so this must run on the main thread.
        val handler = Handler()
        // Notify the callbacks after the drawer has had time to close
        handler.postDelayed({
            // The fragment may have been detached during the 300 ms delay.
            if (mCallbacks != null) {
                mCallbacks!!.onNavigationDrawerItemSelected(position)
            }
        }, 300)
    }

    companion object {

        /**
         * Per the navigation drawer design guidelines, updated on first run.
         */
        private val PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned"

        /**
         * Remember the position of the selected item.
         */
        private val STATE_SELECTED_POSITION = "selected_navigation_drawer_position"

        /**
         * Name of the shared preferences file holding the drawer settings.
         */
        private val PREFERENCES_FILE = "my_app_settings"

        /**
         * Saves a shared setting to share between activities
         *
         * @param ctx          - application context
         * @param settingName  - name of the setting (ie "first_run")
         * @param settingValue - setting value (ie "true")
         */
        fun saveSharedSetting(ctx: Context, settingName: String, settingValue: String) {
            val sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString(settingName, settingValue)
            // apply() writes to disk asynchronously, but later reads through this file see the new
            // value at once.
            editor.apply()
        }

        /**
         * Read a shared setting from the application settings
         *
         * @param ctx          - application context
         * @param settingName  - name of the setting (ie "first_run")
         * @param defaultValue - value returned when the setting is missing (ie "true")
         */
        fun readSharedSetting(ctx: Context, settingName: String, defaultValue: String): String? {
            val sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE,
                    Context.MODE_PRIVATE)
            // Returns defaultValue only when the key is absent; a non-string value under this key
            // throws ClassCastException.
            return sharedPref.getString(settingName, defaultValue)
        }
    }

}
