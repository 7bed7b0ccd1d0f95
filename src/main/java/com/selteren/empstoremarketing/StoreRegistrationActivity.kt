/*
 * Runs a four-page store sign-up wizard in a ViewPager, with owner, store, business and bank pages
 * as fragments, while this activity checks the visible page and sends its data when rl_next is
 * tapped. Each request's success keeps the returned customer_id or store_id and moves the pager
 * on, and the bank step ends the activity with RESULT_OK. View tags carry state between the parts:
 * uploaded file names on image views, region ids on region fields, and "0"/"1" flags for the phone
 * check. Images go pick, crop, compress, upload through the shared imageUri, uploadPath and
 * uploadStatus fields, and phone numbers are confirmed by Firebase OTP.
 */
package com.selteren.empstoremarketing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.eltebex.AadhaarCardEditText
import com.selteren.customviewwithfont.KartfillerEditText
import com.selteren.customviewwithfont.KartfillerTextView
import com.selteren.empstoremarketing.global.CUC
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.global.SignatureActivity
import com.selteren.empstoremarketing.model.CategoryListsData
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.model.StoreInfomation
import com.selteren.empstoremarketing.model.SystemConfigBase
import com.selteren.empstoremarketing.model.UserAccessSignUP
import com.selteren.empstoremarketing.webservice.RequetsInterface
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.lopnik.attendance.global.ImagePiciker
import com.tbruyelle.rxpermissions2.RxPermissions

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sign_up.*
import kotlinx.android.synthetic.main.fragment_bank_details_layout.*
import kotlinx.android.synthetic.main.fragment_business_details_layout.*
import kotlinx.android.synthetic.main.fragment_owner_details_layout.*
import kotlinx.android.synthetic.main.fragment_store_details_layout.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Hosts the pager, the Firebase phone check and every server request. The page fragments reach
 * back into it through their mContext field and start all their pickers on it, so every picker
 * result lands in this activity's onActivityResult first and is handed on from there. It is also
 * the listener for Google API connection failures.
 */
class StoreRegistrationActivity : AppCompatActivity(),
    GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the one image being worked on: set from the pick result, replaced by a crop or
     * signature path, then read by photoCompressor and callUpload, both of which use imageUri!!
     * and so throw while it is still null.
     */
    private var imageUri: Uri? = null
    var rxPermissions: RxPermissions? = null
    /**
     * Made once in onCreate and shown around every request; each request dismisses it first if it
     * is showing, so a new request reuses the same dialog rather than stacking a second one.
     */
    var mDialog: Dialog? = null
    /**
     * Set to the request code of the image kind just before compressing or uploading; it ties an
     * upload result back to its image view, and a newer pick overwrites it.
     */
    var uploadStatus = 0
    /**
     * The image request codes serve twice: as the picker's request code, and as the "requestCode"
     * extra carried through the crop screen so the crop result can be traced back to the image
     * kind. REQUEST_CODE_SHOPOWNERSIGNATURE is used only for the signature screen, whose result
     * skips picking and cropping.
     */
    var REQUEST_CODE_PROFILE = 101
    var REQUEST_CODE_ADHARCARD = 102
    var REQUEST_CODE_SHOPBANNER = 103
    var REQUEST_CODE_SHOPVISITINGCARD = 104
    var REQUEST_CODE_SHOPOWNERSIGNATURE = 105
    var REQUEST_CODE_BUSINESS_PANCARD = 106
    var REQUEST_CODE_SHOPCANCEL_CHEQUE = 107
    /**
     * Both stay 0.0 until a place-picker result sets them, so a store sent without a picked place
     * reports "0.0" for lat and lng.
     */
    private var store_lat: Double = 0.0
    private var store_long: Double = 0.0
    /**
     * Request code for the place picker started from the store page; its result is handled only in
     * the activity, since every fragment filters on its own region codes.
     */
    private var PLACE_PICKER_REQUEST = 1
    private var cameraURI: Uri? = null
    private var mAuth: FirebaseAuth? = null

    private val TAG = StoreRegistrationActivity::class.java.simpleName

    /**
     * Built in phoneCallBackFun; startPhoneNumberVerification and resendVerificationCode both pass
     * it with !!, so it has to exist before the owner page can send a code, which onCreate
     * arranges by building it before initView.
     */
    private var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

    /**
     * Empty until onCodeSent stores Firebase's id; the owner page's verify button passes it to
     * verifyPhoneNumberWithCode together with the typed code.
     */
    private var mVerificationId: String = ""
    /**
     * Set true when a verification request is made and false on completion or failure; it is
     * written into the saved instance state and read back from it.
     */
    private var mVerificationInProgress = false
    /**
     * Stored by onCodeSent; the resend button reads it with !!, and that button is made visible in
     * onCodeSent, after the token has been set.
     */
    private var mResendToken: PhoneAuthProvider.ForceResendingToken? = null

    private val KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress"

    /**
     * Parsed from stored JSON in initView; onActivityResult reads one upload path from it per
     * image kind, each time through sysConfigBase!!.
     */
    private var sysConfigBase: SystemConfigBase? = null
    /**
     * Parsed from stored JSON in initView; callStoreRegistration sends its data.id as
     * marketing_person_id through marketingAccessLogin!!.
     */
    private var marketingAccessLogin: MarketingAccessLogin? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Sent as the "targeted" part of every upload; onActivityResult sets it from sysConfigBase for
     * the image kind just before compressing or uploading.
     */
    private var uploadPath = ""
    /**
     * Every request and compression of this screen, dropped when the screen goes.
     */
    private val mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // Restores the verification flag before initView runs; the framework calls
        // onRestoreInstanceState again later with the same bundle, which only reads the same
        // boolean a second time.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState)
        }
        rxPermissions = RxPermissions(this)
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance()
        // Has to exist before any request, because every request calls mDialog!!.show().
        mDialog = CUC.createDialog(this)

        // The callbacks are built before initView so that mCallbacks!! is set by the time any send
        // or resend can run.
        phoneCallBackFun()
        initView()
    }

    /**
     * Builds the one callback object shared by the first send and every resend. The three
     * callbacks find views by id in the activity, so they expect the owner page to be attached,
     * and they move it between its send, verify and verified states through view visibility and
     * tags.
     */
    private fun phoneCallBackFun(){
        mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Firebase calls this when it can confirm the number without a typed code. It produces
            // the same verified state as a successful sign-in: edt_mobile_number's tag "1" lets
            // the page 0 check pass, and the send, OTP and resend views are hidden.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                Log.d(TAG, "onVerificationCompleted:$credential")
                mVerificationInProgress = false

                // These views belong to the owner fragment's layout, so they are looked up through
                // the activity each time rather than held in fields.
                val edt_mobile_number = findViewById(R.id.edt_mobile_number) as KartfillerEditText
                edt_mobile_number.tag = "1"
                val cv_send_otp = findViewById(R.id.cv_send_otp) as CardView
                cv_send_otp.visibility = View.GONE
                val ll_otp = findViewById(R.id.ll_otp) as LinearLayout
                ll_otp.visibility = View.GONE
                val cv_resend_otp = findViewById(R.id.cv_resend_otp) as CardView
                cv_resend_otp.visibility = View.GONE

                CUC.displayToast(this@StoreRegistrationActivity, 1, "OTP Successfully Verify")
            }

            // Only invalid-number and quota errors get a message; any other failure is only
            // logged, and the owner page stays as it was.
            override fun onVerificationFailed(e: FirebaseException) {
                Log.w(TAG, "onVerificationFailed", e)
                mVerificationInProgress = false

                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    CUC.displayToast(this@StoreRegistrationActivity, 1, "Invalid phone number.")
                } else if (e is FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                        Snackbar.LENGTH_SHORT).show()
                }
            }

            // Stores the verification id and resend token, then turns the send button into a
            // verify button: its tag becomes "1", which the owner page's click handler reads to
            // check the typed code rather than send a new one. The OTP field and resend button are
            // shown.
            override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
                Log.d(TAG, "onCodeSent:" + verificationId!!)

                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId
                mResendToken = token

                // The label follows the mode: the owner page sets it to "Send OTP" on creation and
                // when the number's length leaves 10.
                val tv_otp = findViewById(R.id.tv_otp) as KartfillerTextView
                tv_otp.text = "Verify"

                val cv_send_otp = findViewById(R.id.cv_send_otp) as CardView
                cv_send_otp.tag = "1"
                val ll_otp = findViewById(R.id.ll_otp) as LinearLayout
                ll_otp.visibility = View.VISIBLE
                val cv_resend_otp = findViewById(R.id.cv_resend_otp) as CardView
                cv_resend_otp.visibility = View.VISIBLE

            }
        }
    }

    /**
     * Starts the SMS step for a full number, the "+91" prefix plus the typed digits; the outcome
     * comes back only through mCallbacks.
     */
    private fun startPhoneNumberVerification(phoneNumber: String){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,        // Phone number to verify
            60,                 // Timeout duration
            TimeUnit.SECONDS,   // Unit of timeout
            this,               // Activity (for callback binding)
            mCallbacks!!)       // OnVerificationStateChangedCallbacks

        // The flag is set as soon as the request is made, before any callback arrives, and a
        // callback clears it again.
        mVerificationInProgress = true
    }

    /**
     * Builds a credential from the id saved by onCodeSent and the typed code, and hands it to the
     * sign-in step, which is where Firebase checks the code.
     */
    private fun verifyPhoneNumberWithCode(verificationId: String, code: String){
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        signInWithPhoneAuthCredential(credential)
    }

    /**
     * Same request as startPhoneNumberVerification but with the token from onCodeSent, so Firebase
     * sends a fresh code for the same number; results go through the same callbacks.
     */
    private fun resendVerificationCode(phoneNumber: String, token: PhoneAuthProvider.ForceResendingToken){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,        // Phone number to verify
            60,                 // Timeout duration
            TimeUnit.SECONDS,   // Unit of timeout
            this,               // Activity (for callback binding)
            mCallbacks!!,       // OnVerificationStateChangedCallbacks
            token)
    }

    /**
     * Signs in with the credential so Firebase checks the code. On success the owner page gets the
     * same verified state as onVerificationCompleted gives; on failure only a wrong code gets a
     * message.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // Passing the activity ties the listener to this screen's lifecycle.
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this, OnCompleteListener<AuthResult>{ task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success")

                    // Tag "1" on the number field is what the page 0 check in rl_next looks for.
                    val edt_mobile_number = findViewById(R.id.edt_mobile_number) as KartfillerEditText
                    edt_mobile_number.tag = "1"
                    val cv_send_otp = findViewById(R.id.cv_send_otp) as CardView
                    cv_send_otp.visibility = View.GONE
                    val ll_otp = findViewById(R.id.ll_otp) as LinearLayout
                    ll_otp.visibility = View.GONE
                    val cv_resend_otp = findViewById(R.id.cv_resend_otp) as CardView
                    cv_resend_otp.visibility = View.GONE

                    CUC.displayToast(this@StoreRegistrationActivity, 1, "OTP Successfully Verify")
                }
            else
            {
                // Sign in failed, display a message
                Log.w(TAG, "signInWithCredential:failure", task.getException());
                // Other sign-in errors are only logged; the button stays in verify mode so another
                // code can be typed and tried.
                if (task.getException() is FirebaseAuthInvalidCredentialsException) {
                    // The verification code entered was invalid
                    CUC.displayToast(this@StoreRegistrationActivity, 1, "Invalid code.")
                }
            }
        })
    }

    /**
     * Saves only the verification flag; ids, tokens, customer_id and store_id live in fields and
     * are not put in the bundle.
     */
    override fun onSaveInstanceState( outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    /**
     * Wires the screen after setContentView: sets up the Places client, asks for the push token,
     * reads the device id and stored config, builds the pager, jumps to a resumed step, and hooks
     * up the next and back buttons.
     */
    private fun initView() {
        // enableAutoManage ties the client to this activity and sends connection failures to
        // onConnectionFailed; onStart and onStop also connect and disconnect it.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(Places.GEO_DATA_API)
            .addApi(Places.PLACE_DETECTION_API)
            .enableAutoManage(this, this)
            .build()


            // The token arrives asynchronously; until this listener runs device_token stays "",
            // and that is what an owner sign-up sent earlier carries as "token".
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                    device_token = instanceIdResult!!.token
                    Log.i(StoreRegistrationActivity::class.java.simpleName,"Device Token :  "+instanceIdResult.token)
                }
            })

        readDeviceId()

        // Both objects come from JSON kept in Preferences under fixed keys; later code reads them
        // with !!, so they have to parse to non-null objects for uploads and the store step to
        // work.
        sysConfigBase = Gson().fromJson(Preferences.getPreference(this@StoreRegistrationActivity, "sysConfigBase"),
            SystemConfigBase::class.java)
        var dataConfig=Preferences.getPreference(this@StoreRegistrationActivity, "marketAccessData")
        marketingAccessLogin = Gson().fromJson(dataConfig,
            MarketingAccessLogin::class.java)
        Log.i(StoreRegistrationActivity::class.java.simpleName,"marketingAccessLogin "+marketingAccessLogin)

        // The adapter creates the four page fragments; each fragment builds its own views, and the
        // activity reads those views by id.
        sign_up_viewpager.adapter = ViewPagerAdapter(supportFragmentManager)
        // With a limit of 1, only the visible page and its neighbours keep their views; the checks
        // in rl_next and the request builders find views by id, so they rely on the current page
        // being attached.
        sign_up_viewpager.offscreenPageLimit = 1
        stepper_indicator.setViewPager(sign_up_viewpager, true)

        // Resumes an unfinished sign-up: step_done names the last finished step and the pager
        // jumps to the page after it. For example "1" means owner and store are done, so
        // customer_id and store_id are taken from the intent and page 2, business details, opens.
        // Any other value stays on page 0.
        if (intent != null && intent.hasExtra("step_done")) {
            if (intent.getStringExtra("step_done") == "2") {
                customer_id = intent.getStringExtra("customer_id")
                // store_id is needed from the intent only when resuming at the business or bank
                // page, since those are the steps that send it.
                store_id = intent.getStringExtra("store_id")
                sign_up_viewpager.setCurrentItem(3, true)
            } else if (intent.getStringExtra("step_done") == "1") {
                customer_id = intent.getStringExtra("customer_id")
                store_id = intent.getStringExtra("store_id")
                sign_up_viewpager.setCurrentItem(2, true)
            } else if (intent.getStringExtra("step_done") == "0") {
                customer_id = intent.getStringExtra("customer_id")
                sign_up_viewpager.setCurrentItem(1, true)
            }
        }

        // Checks the visible page in a fixed order and stops at the first gap with a message, by
        // returning from onClick; only when every check passes does it send that page's request,
        // and only that request's success moves the pager on.
        rl_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (sign_up_viewpager.currentItem) {
                    // Owner page: photo, names, email, a verified mobile number, aadhar number and
                    // photo, and matching passwords. The owner's region fields are not checked
                    // here.
                    0 -> {
                        var iv_user_photo = findViewById(R.id.iv_user_photo) as ImageView
                        // An image view's tag is "" until its upload succeeds and a file name
                        // replaces it, so "" means nothing was uploaded for that image.
                        if (iv_user_photo.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Please Capture Your Photo")
                            return
                        }
                        var edt_first_name = findViewById(R.id.edt_first_name) as KartfillerEditText
                        if (edt_first_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter First Name")
                            return
                        }
                        var edt_middle_name = findViewById(R.id.edt_middle_name) as KartfillerEditText
                        if (edt_middle_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Middle Name")
                            return
                        }
                        var edt_last_name = findViewById(R.id.edt_last_name) as KartfillerEditText
                        if (edt_last_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Last Name")
                            return
                        }
                        var edt_email_address = findViewById(R.id.edt_email_address) as KartfillerEditText
                        if (edt_email_address.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter your email address")
                            return
                        }
                        if (!CUC.isValidEmail(edt_email_address.text.toString())) {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "enter valid email address")
                            return
                        }
                        var edt_mobile_number = findViewById(R.id.edt_mobile_number) as KartfillerEditText
                        if (edt_mobile_number.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter your mobile number")
                            return
                        }

                        // Tag "0" means the OTP check has not succeeded; it becomes "1" only
                        // through onVerificationCompleted or a successful sign-in, and an edit
                        // leaving a length other than 10 puts it back to "0".
                        if (edt_mobile_number.tag.toString() == "0") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Please first mobile number verify")
                            return
                        }

                        // The aadhar field is checked only for being empty; callUserCustomerSignup
                        // strips its spaces before sending.
                        var edt_aadhar_number = findViewById(R.id.edt_aadhar_number) as AadhaarCardEditText
                        if (edt_aadhar_number.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter your aadhar card number")
                            return
                        }
                        var iv_aadhar_photo = findViewById(R.id.iv_aadhar_photo) as ImageView
                        if (iv_aadhar_photo.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Please Capture Your AadharCard Photo")
                            return
                        }
                        var edt_password = findViewById(R.id.edt_password) as KartfillerEditText
                        if (edt_password.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter your password")
                            return
                        }
                        var edt_confirm_password = findViewById(R.id.edt_confirm_password) as KartfillerEditText
                        if (edt_confirm_password.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter your confirm password")
                            return
                        }
                        // Compared as exact strings, so a trailing space in one field makes the
                        // two differ.
                        if (edt_password.text.toString() != edt_confirm_password.text.toString()) {
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                "Password and Confirm Password not match"
                            )
                            return
                        }

                        callUserCustomerSignup()
                    }
                    // Store page: name, board and visiting card uploads, category, address,
                    // pincode, country, state and city, a valid business email and a contact
                    // number. The commission field is sent but not checked.
                    1 -> {
                        var edt_store_name = findViewById(R.id.edt_store_name) as KartfillerEditText
                        if (edt_store_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Store Name")
                            return
                        }
                        var iv_store_photo = findViewById(R.id.iv_store_photo) as ImageView
                        if (iv_store_photo.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Shop Board")
                            return
                        }
                        var iv_visiting_card = findViewById(R.id.iv_visiting_card) as ImageView
                        if (iv_visiting_card.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Visiting Card")
                            return
                        }
                        // Only the category text is checked; the id sent is the view's tag, which
                        // the store page sets to "" on creation.
                        var bsv_category = findViewById(R.id.bsv_category) as KartfillerTextView
                        if (bsv_category.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Select Category")
                            return
                        }
                        var edt_store_address = findViewById(R.id.edt_store_address) as KartfillerEditText
                        if (edt_store_address.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Store Address")
                            return
                        }
                        var edt_pincode = findViewById(R.id.edt_pincode) as KartfillerEditText
                        if (edt_pincode.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Pincode")
                            return
                        }
                        // Region fields are text views filled by the picker; their text is checked
                        // here, while their tags hold the ids that callStoreRegistration sends.
                        var edt_country = findViewById(R.id.edt_country) as KartfillerTextView
                        if (edt_country.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Country")
                            return
                        }
                        var edt_state = findViewById(R.id.edt_state) as KartfillerTextView
                        if (edt_state.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter State")
                            return
                        }
                        var edt_city = findViewById(R.id.edt_city) as KartfillerTextView
                        if (edt_city.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter City")
                            return
                        }
                        var edt_business_email_id = findViewById(R.id.edt_business_email_id) as KartfillerEditText
                        if (edt_business_email_id.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Business Email Address")
                            return
                        }
                        if (!CUC.isValidEmail(edt_business_email_id.text.toString())) {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "enter valid email address")
                            return
                        }
                        var edt_contact_number = findViewById(R.id.edt_contact_number) as KartfillerEditText
                        if (edt_contact_number.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Contact Number")
                            return
                        }
                        callStoreRegistration()
                    }
                    // Business page: GSTIN, TAN, signature upload, address, business pancard
                    // number and photo, and description.
                    2 -> {
                        var edt_gstin = findViewById(R.id.edt_gstin) as KartfillerEditText
                        if (edt_gstin.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter GSTIN")
                            return
                        }
                        var edt_tan = findViewById(R.id.edt_tan) as KartfillerEditText
                        if (edt_tan.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter TAN")
                            return
                        }
                        // The signature comes from SignatureActivity rather than the image picker;
                        // it reaches the server through callUpload with uploadStatus set to
                        // REQUEST_CODE_SHOPOWNERSIGNATURE.
                        var iv_signature_photo = findViewById(R.id.iv_signature_photo) as ImageView
                        if (iv_signature_photo.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Please Upload Signature Photo")
                            return
                        }
                        var edt_address_line_one = findViewById(R.id.edt_address_line_one) as KartfillerEditText
                        if (edt_address_line_one.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Address Line One")
                            return
                        }
                        var edt_business_pancard = findViewById(R.id.edt_business_pancard) as KartfillerEditText
                        if (edt_business_pancard.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Business Pancard")
                            return
                        }
                        var iv_business_pancard = findViewById(R.id.iv_business_pancard) as ImageView
                        if (iv_business_pancard.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Please Upload Business Pancard Photo")
                            return
                        }
                        var edt_description = findViewById(R.id.edt_description) as KartfillerEditText
                        if (edt_description.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Description")
                            return
                        }
                        callStoreBusinessDetails()
                    }

                    // Bank page: holder, account number, IFSC code, bank and branch names, city,
                    // state, country and the cancel cheque upload; passing every check sends the
                    // last request, whose success closes the activity.
                    3 -> {
                        var edt_holder_name = findViewById(R.id.edt_holder_name) as KartfillerEditText
                        if (edt_holder_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Holder Name")
                            return
                        }
                        var edt_account_no = findViewById(R.id.edt_account_no) as KartfillerEditText
                        if (edt_account_no.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Account Number")
                            return
                        }
                        var edt_ifsc_code = findViewById(R.id.edt_ifsc_code) as KartfillerEditText
                        if (edt_ifsc_code.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter IFSC Code")
                            return
                        }
                        var edt_bank_name = findViewById(R.id.edt_bank_name) as KartfillerEditText
                        if (edt_bank_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Bank Name")
                            return
                        }
                        var edt_branch_name = findViewById(R.id.edt_branch_name) as KartfillerEditText
                        if (edt_branch_name.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Branch Name")
                            return
                        }
                        var edt_bank_city = findViewById(R.id.edt_bank_city) as KartfillerTextView
                        if (edt_bank_city.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter City")
                            return
                        }
                        var edt_bank_state = findViewById(R.id.edt_bank_state) as KartfillerTextView
                        if (edt_bank_state.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter State")
                            return
                        }
                        var edt_bank_country = findViewById(R.id.edt_bank_country) as KartfillerTextView
                        if (edt_bank_country.text.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Enter Country")
                            return
                        }
                        // The cheque image is checked last, after all bank text fields.
                        var iv_cancel_check = findViewById(R.id.iv_cancel_check) as ImageView
                        if (iv_cancel_check.tag.toString() == "") {
                            CUC.displayToast(this@StoreRegistrationActivity, 1, "Please Upload Your Cancel Check Photo")
                            return
                        }
                        callStoreBankDetails()
                    }
                }
            }
        })

        // Closes the activity at once, with no confirmation and no result set, unlike the system
        // back button.
        iv_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    /**
     * Reads the ANDROID_ID setting into device_id, which the owner sign-up sends as "device_id".
     */
    @SuppressLint("HardwareIds")
    fun readDeviceId() {
        device_id=Settings.Secure.getString(
            this.contentResolver, Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Connects the Places client while the screen is visible; onStop disconnects it.
     */
    override fun onStart() {
        super.onStart()
        mGoogleApiClient!!.connect()
    }

    /**
     * Disconnects the Places client when the screen stops being visible.
     */
    @SuppressLint("CheckResult", "MissingPermission")
    override fun onStop() {
        super.onStop()
        mGoogleApiClient!!.disconnect()
    }

    override fun onDestroy() {
        // A request still in flight must not call back into a screen that has gone.
        mCompositeDisposable.clear()
        mDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Asks before leaving; YES ends the activity with RESULT_OK, the same code the bank step sets
     * when the sign-up finishes.
     */
    override fun onBackPressed() {

        var builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage("Are you sure?\nDo you want to cancel sign up?")
        builder.setCancelable(false)
        // This applies to the activity window; the dialog itself is made non-cancelable just
        // above, so only its two buttons close it.
        this.setFinishOnTouchOutside(false)
        builder.setPositiveButton("YES", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                setResult(RESULT_OK)
                finish()
            }
        })
        builder.setNegativeButton("NO", BackPressedDismissListener)
        builder.show()
    }

    /**
     * Sent with the owner sign-up; device_id is set in initView and device_token when the push
     * token arrives.
     */
    private var device_id=""
    private var device_token=""
    /**
     * Server ids carried between steps: customer_id comes from the owner step or a resume intent
     * and goes out with the store step; store_id comes from the store step and goes out with the
     * business and bank steps. Both are "" if neither source has set them.
     */
    private var customer_id:String=""
    private var store_id:String=""

    /**
     * Opens the image picker for one image kind; the request code comes back in onActivityResult
     * and decides the crop, the upload path and the target view.
     */
    fun onScanPress(requestCode: Int) {
        ImagePiciker.startPickImageActivity(this@StoreRegistrationActivity, requestCode)
    }

    /**
     * Sends one image file as multipart form data. onActivityResult must have set uploadPath,
     * imageUri and uploadStatus before this runs, because the request and its result handling both
     * depend on them.
     */
    @SuppressLint("CheckResult")
    private fun callUpload(file: File) {

        var mContext: Context = this
        // When the network check fails nothing is sent and the dialog is not shown.
        if (CUC.isNetworkAvailablewithPopup(mContext)) {
            // The same pattern opens every request: close a dialog that is still showing, then
            // show it again, so one dialog covers the newest request.
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog!!.show()
            // A request interface is created per call from this context.
            var requestInterface = RequetsInterface.Factory.create(mContext)
            var parameterMap: HashMap<String, RequestBody> = HashMap()

            // "targeted" carries the upload path chosen for this image kind from sysConfigBase.
            val targeted = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("text/plain"), uploadPath)
            parameterMap.put("targeted", targeted)
            // "existing" is always sent as an empty text part.
            val existing = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("text/plain"), "")
            parameterMap.put("existing", existing)

            Log.i("Result", "parameterMap : " + parameterMap)
            // imageUri must be set before any upload, or the !! throws.
            Log.i(StoreRegistrationActivity::class.java.simpleName, "Image Path : " + imageUri!!.path)

            // The file goes in a part named "uploads" with a wildcard media type; its name is also
            // passed separately as fileName.
            val uploads = MultipartBody.Part.createFormData(
                "uploads", file.name, RequestBody.create(
                    MediaType.parse("*/*"),
                    file
                )
            )

            val fileName = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), file.name)

            // subscribeOn runs the network call on the io scheduler and observeOn brings results
            // to the main thread, where views and the dialog can be touched; adding the disposable
            // to the set lets onDestroy cancel it.
            mCompositeDisposable.add(
                requestInterface.callUpload(parameterMap, uploads, fileName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    // CallUploadConsumer closes the dialog, shows the upload in the view picked by
                    // uploadStatus and sets that view's tag to the uploaded file name.
                    .subscribe(CallUploadConsumer(this), // ErrorHander
                        Consumer<Throwable> { e ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                            e.printStackTrace()
                        })
            )
        }
    }

    /**
     * Sends the owner page and moves to the store page on success. The fields are read through
     * synthetic view properties, which find views by id in the activity, so they resolve to the
     * owner fragment's views while that page is attached.
     */
    private fun callUserCustomerSignup() {

        var mContext: Context = this
        if (CUC.isNetworkAvailablewithPopup(mContext)) {
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog!!.show()
            var requestInterface = RequetsInterface.Factory.create(mContext)
            var parameterMap: HashMap<String, String> = HashMap()

            parameterMap.put("full_name", edt_first_name.text.toString())
            parameterMap.put("mid_name", edt_middle_name.text.toString())
            parameterMap.put("last_name", edt_last_name.text.toString())
            parameterMap.put("email", edt_email_address.text.toString())
            parameterMap.put("mobile", edt_mobile_number.text.toString())
            parameterMap.put("profile_photo", iv_user_photo.tag.toString())
            // Removes spaces, so "1234 5678 9012" is sent as "123456789012".
            parameterMap.put("adhar_no", edt_aadhar_number.text.toString().replace(" ",""))
            parameterMap.put("adhar_photo", iv_aadhar_photo.tag.toString())
            parameterMap.put("password", edt_password.text.toString())
            // device_type is fixed to "android"; token is "" if the push token has not arrived
            // yet.
            parameterMap.put("device_id", device_id)
            parameterMap.put("device_type", "android")
            parameterMap.put("token", device_token)

            // The region ids are the tags set by the picker results on the owner page. They are
            // empty strings if nothing was picked (initView sets them so), and the page 0 checks
            // do not look at them.
            parameterMap.put("city_id", edt_owner_city.tag.toString())
            parameterMap.put("state_id", edt_owner_state.tag.toString())
            parameterMap.put("country_id", edt_owner_country.tag.toString())

            // Logs a copy of the map with the password key removed; the map that is sent still
            // holds it.
            Log.i("Result", "parameterMap : " + (parameterMap - "password"))

            mCompositeDisposable.add(
                requestInterface.callUserCustomerSignup(parameterMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { result: UserAccessSignUP? ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        if (result != null) {
                            Log.i("Result", "" + result.toString())
                            // Only status 200 counts as success; any other status shows the
                            // server's message with its message_display value and leaves the pager
                            // where it is.
                            if (result.status == 200) {
                                // Kept for the store step, which sends it as customer_id.
                                customer_id = result.data.id
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                                sign_up_viewpager.setCurrentItem(1, true)
                            } else {
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                            }
                        } else {
                            // A null body is reported the same way as a connection failure.
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                        }
                    }, // ErrorHander
                        Consumer<Throwable> { e ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                            e.printStackTrace()
                        })
            )
        }
    }

    /**
     * Sends the store page with customer_id from the owner step and the picked location; on
     * success it keeps the returned store_id and moves to the business page.
     */
    private fun callStoreRegistration() {

        var mContext: Context = this
        if (CUC.isNetworkAvailablewithPopup(mContext)) {
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog!!.show()
            var requestInterface = RequetsInterface.Factory.create(mContext)
            var parameterMap: HashMap<String, String> = HashMap()

            parameterMap.put("name", edt_store_name.text.toString())
            parameterMap.put("shop_board", iv_store_photo.tag.toString())
            // store_lat and store_long come from the place picker and are "0.0" if no place was
            // picked.
            parameterMap.put("lat", store_lat.toString())
            parameterMap.put("lng", store_long.toString())
            parameterMap.put("visiting_card", iv_visiting_card.tag.toString())
            parameterMap.put("address", edt_store_address.text.toString())
            parameterMap.put("pincode", edt_pincode.text.toString())
            // Region ids are the tags set by the store page's region picker results.
            parameterMap.put("city_id", edt_city.tag.toString())
            parameterMap.put("state_id", edt_state.tag.toString())
            parameterMap.put("country_id", edt_country.tag.toString())
            parameterMap.put("business_email_address", edt_business_email_id.text.toString())
            parameterMap.put("contact_no", edt_contact_number.text.toString())
            // Throws if no marketing login was stored and parsed in initView.
            parameterMap.put("marketing_person_id", marketingAccessLogin!!.data.id)
            parameterMap.put("customer_id", customer_id)
            // The category id is read from the view's tag, not from its text.
            parameterMap.put("category_id", bsv_category.tag.toString())
            // Sent as typed, possibly empty; no check covers it.
            parameterMap.put("commission", edt_commission.text.toString())

            Log.i("Result", "parameterMap : " + parameterMap)

            mCompositeDisposable.add(
                requestInterface.callStoreRegistration(parameterMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { result: StoreInfomation? ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        if (result != null) {
                            Log.i("Result", "" + result.toString())
                            if (result.status == 200) {
                                // The business and bank steps send this id back.
                                store_id = result.data.store_id
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                                sign_up_viewpager.setCurrentItem(2, true)
                            } else {
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                            }
                        } else {
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                        }
                    }, // ErrorHander
                        Consumer<Throwable> { e ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                            e.printStackTrace()
                        })
            )
        }
    }

    /**
     * Sends the business page for store_id and moves to the bank page on success.
     */
    private fun callStoreBusinessDetails() {

        var mContext: Context = this
        if (CUC.isNetworkAvailablewithPopup(mContext)) {
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog!!.show()
            var requestInterface = RequetsInterface.Factory.create(mContext)
            var parameterMap: HashMap<String, String> = HashMap()

            // store_id comes from the store step or from the resume intent.
            parameterMap.put("store_id", store_id)
            parameterMap.put("gst_no", edt_gstin.text.toString())
            parameterMap.put("tan_no", edt_tan.text.toString())
            parameterMap.put("signature", iv_signature_photo.tag.toString())
            parameterMap.put("address", edt_address_line_one.text.toString())
            parameterMap.put("business_pancard", iv_business_pancard.tag.toString())
            parameterMap.put("pancard_no", edt_business_pancard.text.toString())
            parameterMap.put("store_description", edt_description.text.toString())

            Log.i("Result", "parameterMap : " + parameterMap)

            mCompositeDisposable.add(
                requestInterface.callStoreBusinessDetails(parameterMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { result: StoreInfomation? ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        if (result != null) {
                            Log.i("Result", "" + result.toString())
                            if (result.status == 200) {
                                // The returned store_id replaces the one held, and the bank step
                                // sends it.
                                store_id = result.data.store_id
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                                sign_up_viewpager.setCurrentItem(3, true)
                            } else {
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                            }
                        } else {
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                        }
                    }, // ErrorHander
                        Consumer<Throwable> { e ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                            e.printStackTrace()
                        })
            )
        }
    }

    /**
     * Last step: sends the bank page for store_id and, on success, ends the activity.
     */
    private fun callStoreBankDetails() {

        var mContext: Context = this
        if (CUC.isNetworkAvailablewithPopup(mContext)) {
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog!!.show()
            var requestInterface = RequetsInterface.Factory.create(mContext)
            var parameterMap: HashMap<String, String> = HashMap()

            parameterMap.put("store_id", store_id)
            parameterMap.put("holder_name", edt_holder_name.text.toString())
            parameterMap.put("account_no", edt_account_no.text.toString())
            parameterMap.put("ifsc_code", edt_ifsc_code.text.toString())
            parameterMap.put("bank_name", edt_bank_name.text.toString())
            parameterMap.put("branch_name", edt_branch_name.text.toString())
            // Bank region ids are the tags set by the bank page's region picker results.
            parameterMap.put("city_id", edt_bank_city.tag.toString())
            parameterMap.put("state_id", edt_bank_state.tag.toString())
            parameterMap.put("country_id", edt_bank_country.tag.toString())
            parameterMap.put("cancel_cheque", iv_cancel_check.tag.toString())

            Log.i("Result", "parameterMap : " + parameterMap)

            mCompositeDisposable.add(
                requestInterface.callStoreBankDetails(parameterMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { result: StoreInfomation? ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        if (result != null) {
                            Log.i("Result", "" + result.toString())
                            if (result.status == 200) {
                                // The returned id replaces the held one; finish follows directly,
                                // so nothing reads it afterwards.
                                store_id = result.data.store_id
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                                // RESULT_OK tells the caller the sign-up finished; finish leads to
                                // onDestroy, which clears the request set and dismisses the
                                // dialog.
                                setResult(RESULT_OK)
                                finish()

                            } else {
                                CUC.displayToast(this@StoreRegistrationActivity, result.message_display, result.message)
                            }
                        } else {
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                        }
                    }, // ErrorHander
                        Consumer<Throwable> { e ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            CUC.displayToast(
                                this@StoreRegistrationActivity,
                                1,
                                getString(R.string.connection_to_database_failed)
                            )
                            e.printStackTrace()
                        })
            )
        }
    }

    /**
     * Supplies the four wizard pages by position; FragmentStatePagerAdapter can destroy pages away
     * from the current one and create them again later, so each page fragment rebuilds its views,
     * tags and listeners in onCreateView.
     */
    class ViewPagerAdapter : FragmentStatePagerAdapter {

        override fun getCount(): Int {
            return 4
        }

        constructor(fm: FragmentManager) : super(fm) {}

        override fun getItem(position: Int): Fragment? {
            when (position) {
                0 -> {
                    return OwnerDetailsFragment()
                }
                1 -> {
                    return StoreDetailsFragment()
                }
                2 -> {
                    return BusinessDetailsFragment()
                }
                3 -> {
                    return BankDetailsFragment()
                }
            }
            // With a count of 4 the when covers every position reached; this fallback returns the
            // owner page.
            return OwnerDetailsFragment()
        }
    }

    /**
     * Owner page: holds the phone OTP controls and the owner's region pickers, and starts image
     * picks. It keeps no request logic; the activity reads its views by id and runs the sign-up,
     * and the OTP calls go through mContext.
     */
    class OwnerDetailsFragment : Fragment() {

        private var rootView: View? = null

        private lateinit var edt_first_name: EditText
        private lateinit var edt_middle_name: EditText
        private lateinit var edt_last_name: EditText
        private lateinit var edt_email_address: EditText
        private lateinit var edt_mobile_number: EditText
        private lateinit var iv_user_photo: ImageView
        private lateinit var ll_cameraView: RelativeLayout
        private lateinit var edt_otp: EditText
        private lateinit var cv_send_otp: CardView
        private lateinit var cv_resend_otp: CardView
        private lateinit var tv_otp: TextView
        private lateinit var ll_otp: LinearLayout
        private lateinit var edt_aadhar_number: EditText
        private lateinit var edt_password: EditText
        private lateinit var edt_confirm_password: EditText
        private lateinit var iv_aadhar_photo: ImageView
        private lateinit var rl_aadhar_upload: RelativeLayout
        private lateinit var cv_first_submit: CardView
        private lateinit var edt_owner_country: TextView
        private lateinit var edt_owner_state: TextView
        private lateinit var edt_owner_city: TextView
        /**
         * The host activity, set in initView; every picker and OTP call goes through it, so the
         * page works only inside StoreRegistrationActivity.
         */
        var mContext: StoreRegistrationActivity? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Reuses the fragment's existing view when getView returns one, otherwise inflates the
            // layout; initView runs either way.
            rootView = if (view == null)
                inflater.inflate(R.layout.fragment_owner_details_layout, container, false)
            else
                view

            initView()
            return rootView
        }

        /**
         * Looks up the page's views, sets starting tags and attaches listeners. The tags are
         * shared state that the activity's checks read, so they are reset to their starting values
         * each time this runs.
         */
        private fun initView() {
            mContext = activity as StoreRegistrationActivity

            edt_first_name = rootView!!.findViewById(R.id.edt_first_name)
            edt_middle_name = rootView!!.findViewById(R.id.edt_middle_name)
            edt_last_name = rootView!!.findViewById(R.id.edt_last_name)
            edt_email_address = rootView!!.findViewById(R.id.edt_email_address)
            edt_mobile_number = rootView!!.findViewById(R.id.edt_mobile_number)
            edt_otp = rootView!!.findViewById(R.id.edt_otp)
            edt_aadhar_number = rootView!!.findViewById(R.id.edt_aadhar_number)
            edt_password = rootView!!.findViewById(R.id.edt_password)
            edt_confirm_password = rootView!!.findViewById(R.id.edt_confirm_password)

            iv_user_photo = rootView!!.findViewById(R.id.iv_user_photo)
            ll_cameraView = rootView!!.findViewById(R.id.ll_cameraView)

            edt_owner_city = rootView!!.findViewById(R.id.edt_owner_city)
            edt_owner_state = rootView!!.findViewById(R.id.edt_owner_state)
            edt_owner_country = rootView!!.findViewById(R.id.edt_owner_country)

            iv_aadhar_photo = rootView!!.findViewById(R.id.iv_aadhar_photo)
            rl_aadhar_upload = rootView!!.findViewById(R.id.rl_aadhar_upload)
            cv_first_submit = rootView!!.findViewById(R.id.cv_first_submit)

            cv_send_otp = rootView!!.findViewById(R.id.cv_send_otp)
            cv_resend_otp = rootView!!.findViewById(R.id.cv_resend_otp)
            tv_otp = rootView!!.findViewById(R.id.tv_otp)
            ll_otp = rootView!!.findViewById(R.id.ll_otp)

            // Tag "0" makes the button send a code; onCodeSent sets "1" so the same button
            // verifies instead.
            cv_send_otp.tag = "0"
            tv_otp.text="Send OTP"

            iv_user_photo.tag = ""
            iv_aadhar_photo.tag = ""

            // "0" means not verified; the page 0 check in rl_next blocks until this is "1".
            edt_mobile_number.tag = "0"

            // Region tags start as "", and that is what the sign-up sends for any region not
            // picked.
            edt_owner_city.tag = ""
            edt_owner_state.tag = ""
            edt_owner_country.tag = ""

            edt_owner_city.setOnClickListener {
                onCity()
            }
            edt_owner_state.setOnClickListener {
                onState()
            }
            edt_owner_country.setOnClickListener {
                onCountry()
            }

            // Keeps the OTP controls in step with the length of the typed number.
            edt_mobile_number.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Exactly 10 characters shows the send button in send mode and hides resend;
                    // the verified flag is left as it is, so a change that keeps the length at 10
                    // keeps it.
                    if (edt_mobile_number.length() == 10) {
                        cv_send_otp.tag = "0"
                        cv_send_otp.visibility = View.VISIBLE
                        cv_resend_otp.visibility = View.GONE
                    } else {
                        // Any other length, say 9 after a deletion, clears the verified flag, the
                        // typed OTP and verify mode, and hides all OTP controls.
                        edt_mobile_number.tag = "0"
                        cv_send_otp.tag = "0"
                        tv_otp.text="Send OTP"
                        edt_otp.setText("")
                        ll_otp.visibility = View.GONE
                        cv_send_otp.visibility = View.GONE
                        cv_resend_otp.visibility = View.GONE
                    }

                    Log.i(StoreRegistrationActivity::class.java.simpleName, "count : " + edt_mobile_number.length())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // One button with two modes chosen by its tag: "0" sends a code, "1" checks the typed
            // OTP against the id from onCodeSent and refuses an empty code.
            cv_send_otp.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if(cv_send_otp.tag.toString() == "1"){
                        if(edt_otp.text.toString() == ""){
                            CUC.displayToast(mContext!!, 1, "Please Enter OTP")
                        }else{
                            mContext!!.verifyPhoneNumberWithCode(mContext!!.mVerificationId,edt_otp.text.toString())
                        }
                    }else {
                        // The fixed "+91" prefix is put in front of the typed digits.
                        mContext!!.startPhoneNumberVerification("+91" + edt_mobile_number.text.toString())
                    }
                }
            })

            // Sends a new code with the saved token; mResendToken!! needs onCodeSent to have run,
            // which is also what makes this button visible.
            cv_resend_otp.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    mContext!!.resendVerificationCode("+91" + edt_mobile_number.text.toString(), mContext!!.mResendToken!!)
                }
            })


            // The camera, aadhar upload and submit handlers are separate listener classes; the
            // first two are given this fragment.
            ll_cameraView.setOnClickListener(OwnerDetailsProfilePermissionClickListener(this))
            rl_aadhar_upload.setOnClickListener(OwnerDetailsAadharPermissionClickListener(this))
            cv_first_submit.setOnClickListener(OwnerDetailsNoOpClickListener)
        }

        // Region pickers are started through the activity, which passes the result on to the fragments
        fun onCountry() {
            val intent = Intent(mContext!!, CountryCitySearch::class.java)
            intent.putExtra("IsStatus", "0")
            // Request code 88 marks owner-page region picks; the activity hands the result to
            // every fragment and only this one acts on 88.
            mContext!!.startActivityForResult(intent, 88)
        }

        /**
         * Needs a country first, judged by the country field's text; the picker gets the chosen
         * country id as region_id.
         */
        fun onState() {
            if (edt_owner_country.length() == 0) {
                CUC.displayToast(mContext!!, 1, "First Select Country")
            } else {
                val intent = Intent(mContext!!, CountryCitySearch::class.java)
                intent.putExtra("IsStatus", "1")
                intent.putExtra("region_id", region_country_id)
                mContext!!.startActivityForResult(intent, 88)
            }
        }

        /**
         * Needs a state first in the same way, and passes the state id as region_id.
         */
        fun onCity() {
            if (edt_owner_state.length() == 0) {
                CUC.displayToast(mContext!!, 1, "First Select State")
            } else {
                val intent = Intent(mContext!!, CountryCitySearch::class.java)
                intent.putExtra("IsStatus", "2")
                intent.putExtra("region_id", region_state_id)
                mContext!!.startActivityForResult(intent, 88)
            }
        }

        /**
         * Reached through the activity's onActivityResult, which hands every result to all
         * fragments; only code 88 with RESULT_OK and an IsStatus extra is handled.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 88) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("IsStatus")) {
                        // IsStatus "0", "1" and "2" are country, state and city, matching what
                        // each picker method sent. Each level sets its name as text and its id as
                        // tag, and clears every level below it.
                        when (data.getStringExtra("IsStatus")) {
                            "0" -> {
                                region_country_name = data.getStringExtra("region_name")
                                region_country_id = data.getStringExtra("region_id")
                                edt_owner_country.text = region_country_name
                                edt_owner_country.tag = region_country_id

                                region_state_name = ""
                                region_state_id = ""
                                edt_owner_state.text = region_state_name
                                edt_owner_state.tag = region_state_id

                                region_city_name = ""
                                region_city_id = ""
                                edt_owner_city.text = region_city_name
                                edt_owner_city.tag = region_city_id

                                // region_state_id was just cleared, so this always opens the state
                                // picker: picking a country leads straight to the state picker,
                                // and picking a state leads on to the city picker.
                                if (region_state_id == ""){
                                    onState()
                                }
                            }
                            "1" -> {
                                region_state_name = data.getStringExtra("region_name")
                                region_state_id = data.getStringExtra("region_id")
                                edt_owner_state.text = region_state_name
                                edt_owner_state.tag = region_state_id

                                region_city_name = ""
                                region_city_id = ""
                                edt_owner_city.text = region_city_name
                                edt_owner_city.tag = region_city_id

                                if (region_city_id == ""){
                                    onCity()
                                }
                            }
                            "2" -> {
                                region_city_name = data.getStringExtra("region_name")
                                region_city_id = data.getStringExtra("region_id")
                                edt_owner_city.text = region_city_name
                                edt_owner_city.tag = region_city_id
                            }
                        }
                    }
                }
            }
        }

        /**
         * The last picked ids and names on this page; each id is passed as region_id to the next
         * level's picker. They live only in this fragment instance.
         */
        private var region_country_id = ""
        private var region_state_name: String = ""
        private var region_state_id = ""
        private var region_country_name: String = ""
        private var region_city_name: String = ""
        private var region_city_id = ""

    }

    /**
     * Store page: the address via the place picker, region pickers under code 122, the category
     * choice, and the board and visiting card image picks.
     */
    class StoreDetailsFragment : Fragment() {

        private var rootView: View? = null

        private lateinit var edt_store_name: EditText
        private lateinit var edt_store_address: EditText
        private lateinit var edt_pincode: EditText
        private lateinit var edt_city: TextView
        private lateinit var edt_state: TextView
        private lateinit var edt_country: TextView
        private lateinit var edt_business_email_id: EditText
        private lateinit var edt_contact_number: EditText
        private lateinit var iv_store_photo: ImageView
        private lateinit var rl_store_photo_upload: RelativeLayout
        private lateinit var iv_visiting_card: ImageView
        private lateinit var rl_visiting_card_upload: RelativeLayout
        lateinit var bsv_category: TextView
        private lateinit var cv_second_submit: CardView
        private lateinit var rl_select_address: RelativeLayout
        lateinit var edt_commission: EditText
        lateinit var ll_commission: LinearLayout
        var mContext: StoreRegistrationActivity? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            rootView = if (view == null)
                inflater.inflate(R.layout.fragment_store_details_layout, container, false)
            else
                view

            initView()
            return rootView
        }

        private fun initView() {
            mContext = activity as StoreRegistrationActivity

            edt_store_name = rootView!!.findViewById(R.id.edt_store_name)
            edt_store_address = rootView!!.findViewById(R.id.edt_store_address)
            edt_pincode = rootView!!.findViewById(R.id.edt_pincode)
            edt_city = rootView!!.findViewById(R.id.edt_city)
            edt_state = rootView!!.findViewById(R.id.edt_state)
            edt_country = rootView!!.findViewById(R.id.edt_country)
            edt_business_email_id = rootView!!.findViewById(R.id.edt_business_email_id)
            edt_contact_number = rootView!!.findViewById(R.id.edt_contact_number)
            iv_store_photo = rootView!!.findViewById(R.id.iv_store_photo)
            rl_store_photo_upload = rootView!!.findViewById(R.id.rl_store_photo_upload)
            iv_visiting_card = rootView!!.findViewById(R.id.iv_visiting_card)
            rl_visiting_card_upload = rootView!!.findViewById(R.id.rl_visiting_card_upload)
            cv_second_submit = rootView!!.findViewById(R.id.cv_second_submit)
            rl_select_address = rootView!!.findViewById(R.id.rl_select_address)
            bsv_category = rootView!!.findViewById(R.id.bsv_category)
            edt_commission = rootView!!.findViewById(R.id.edt_commission)
            ll_commission = rootView!!.findViewById(R.id.ll_commission)

            // Starts as "", which is sent as category_id until the category listener sets
            // something else.
            bsv_category.tag=""

            bsv_category.setOnClickListener(StoreDetailsCategoryClickListener(this))

            // The picker is started on the activity with PLACE_PICKER_REQUEST, so the activity,
            // not this fragment, fills the address and coordinates.
            rl_select_address.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val builder = PlacePicker.IntentBuilder()
                    val intent = builder.build(mContext!!)
                    mContext!!.startActivityForResult(intent, mContext!!.PLACE_PICKER_REQUEST)
                }
            })

            edt_city.setOnClickListener {
                onCity()
            }
            edt_state.setOnClickListener {
                onState()
            }
            edt_country.setOnClickListener {
                onCountry()
            }

            // These two tags stay "" until their uploads succeed, which the page 1 check in
            // rl_next requires.
            iv_store_photo.tag = ""
            iv_visiting_card.tag = ""

            rl_store_photo_upload.setOnClickListener(StoreDetailsBannerPermissionClickListener(this))
            rl_visiting_card_upload.setOnClickListener(StoreDetailsVisitingCardPermissionClickListener(this))
            cv_second_submit.setOnClickListener(StoreDetailsNoOpClickListener)
        }

        /**
         * Same region flow as the owner page, under request code 122 so only this fragment's
         * handler acts on the result.
         */
        fun onCountry() {
            val intent = Intent(mContext!!, CountryCitySearch::class.java)
            intent.putExtra("IsStatus", "0")
            mContext!!.startActivityForResult(intent, 122)
        }

        fun onState() {
            if (edt_country.length() == 0) {
                CUC.displayToast(mContext!!, 1, "First Select Country")
            } else {
                val intent = Intent(mContext!!, CountryCitySearch::class.java)
                intent.putExtra("IsStatus", "1")
                intent.putExtra("region_id", region_country_id)
                mContext!!.startActivityForResult(intent, 122)
            }
        }

        fun onCity() {
            if (edt_state.length() == 0) {
                CUC.displayToast(mContext!!, 1, "First Select State")
            } else {
                val intent = Intent(mContext!!, CountryCitySearch::class.java)
                intent.putExtra("IsStatus", "2")
                intent.putExtra("region_id", region_state_id)
                mContext!!.startActivityForResult(intent, 122)
            }
        }

        /**
         * Handles only code 122; otherwise it fills and clears the store region fields the same
         * way the owner page does its own.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 122) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("IsStatus")) {
                        when (data.getStringExtra("IsStatus")) {
                            "0" -> {
                                region_country_name = data.getStringExtra("region_name")
                                region_country_id = data.getStringExtra("region_id")
                                edt_country.text = region_country_name
                                edt_country.tag = region_country_id

                                region_state_name = ""
                                region_state_id = ""
                                edt_state.text = region_state_name
                                edt_state.tag = region_state_id

                                region_city_name = ""
                                region_city_id = ""
                                edt_city.text = region_city_name
                                edt_city.tag = region_city_id

                                if (region_state_id == ""){
                                    onState()
                                }
                            }
                            "1" -> {
                                region_state_name = data.getStringExtra("region_name")
                                region_state_id = data.getStringExtra("region_id")
                                edt_state.text = region_state_name
                                edt_state.tag = region_state_id

                                region_city_name = ""
                                region_city_id = ""
                                edt_city.text = region_city_name
                                edt_city.tag = region_city_id

                                if (region_city_id == ""){
                                    onCity()
                                }
                            }
                            "2" -> {
                                region_city_name = data.getStringExtra("region_name")
                                region_city_id = data.getStringExtra("region_id")
                                edt_city.text = region_city_name
                                edt_city.tag = region_city_id
                            }
                        }
                    }
                }
            }
        }

        /**
         * Lists categories by name; resource 0 is passed to ArrayAdapter because getView inflates
         * its own row layout.
         */
        inner class CategoryAdapter(
            val mContext: Context,
            val categories: ArrayList<CategoryListsData>
        ) : ArrayAdapter<CategoryListsData>(mContext, 0, categories) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A new row view is inflated on each call; convertView is not reused.
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.text_with_check_layout,
                    parent,
                    false
                )

                val tv_text = view.findViewById(R.id.tv_text) as TextView
                tv_text.text = categories[position].name

                return view
            }
        }

        private var region_country_id = ""
        private var region_state_name: String = ""
        private var region_state_id = ""
        private var region_country_name: String = ""
        private var region_city_name: String = ""
        private var region_city_id = ""

    }

    /**
     * Business page: sets starting tags for the signature and business pancard images and wires
     * their pickers.
     */
    class BusinessDetailsFragment : Fragment() {

        private var rootView: View? = null

        private lateinit var edt_gstin: EditText
        private lateinit var edt_tan: EditText
        private lateinit var iv_signature_photo: ImageView
        private lateinit var rl_signature_upload: RelativeLayout
        private lateinit var edt_address_line_one: EditText
        private lateinit var edt_business_pancard: EditText
        private lateinit var iv_business_pancard: ImageView
        private lateinit var rl_business_pancard_upload: RelativeLayout
        private lateinit var edt_description: EditText
        private lateinit var cv_third_submit: CardView
        var mContext: StoreRegistrationActivity? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            rootView = if (view == null)
                inflater.inflate(R.layout.fragment_business_details_layout, container, false)
            else
                view

            initView()
            return rootView
        }

        private fun initView() {
            mContext = activity as StoreRegistrationActivity

            edt_gstin = rootView!!.findViewById(R.id.edt_gstin)
            edt_tan = rootView!!.findViewById(R.id.edt_tan)
            edt_address_line_one = rootView!!.findViewById(R.id.edt_address_line_one)
            edt_business_pancard = rootView!!.findViewById(R.id.edt_business_pancard)
            edt_description = rootView!!.findViewById(R.id.edt_description)
            iv_signature_photo = rootView!!.findViewById(R.id.iv_signature_photo)
            rl_signature_upload = rootView!!.findViewById(R.id.rl_signature_upload)
            iv_business_pancard = rootView!!.findViewById(R.id.iv_business_pancard)
            rl_business_pancard_upload = rootView!!.findViewById(R.id.rl_business_pancard_upload)
            cv_third_submit = rootView!!.findViewById(R.id.cv_third_submit)

            iv_signature_photo.tag=""
            iv_business_pancard.tag=""


            // Starts SignatureActivity on the activity; its result comes to the activity's
            // onActivityResult under REQUEST_CODE_SHOPOWNERSIGNATURE and is uploaded without
            // cropping or compression.
            rl_signature_upload.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity!!, SignatureActivity::class.java)
                    activity!!.startActivityForResult(intent,mContext!!.REQUEST_CODE_SHOPOWNERSIGNATURE)
                }
            })
            rl_business_pancard_upload.setOnClickListener(BusinessDetailsPermissionClickListener(this))
            cv_third_submit.setOnClickListener(BusinessDetailsNoOpClickListener)
        }
    }

    /**
     * Bank page: region pickers under request code 123 and the cancel cheque image pick.
     */
    class BankDetailsFragment : Fragment() {

        private var rootView: View? = null

        private lateinit var edt_holder_name: EditText
        private lateinit var edt_account_no: EditText
        private lateinit var edt_ifsc_code: EditText
        private lateinit var edt_bank_name: EditText
        private lateinit var edt_branch_name: EditText
        private lateinit var edt_bank_city: TextView
        private lateinit var edt_bank_state: TextView
        private lateinit var edt_bank_country: TextView
        private lateinit var iv_cancel_check: ImageView
        private lateinit var rl_cancel_check_upload: RelativeLayout
        private lateinit var cv_four_submit: CardView
        var mContext: StoreRegistrationActivity? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            rootView = if (view == null)
                inflater.inflate(R.layout.fragment_bank_details_layout, container, false)
            else
                view

            initView()
            return rootView
        }

        private fun initView() {
            mContext = activity as StoreRegistrationActivity

            edt_holder_name = rootView!!.findViewById(R.id.edt_holder_name)
            edt_account_no = rootView!!.findViewById(R.id.edt_account_no)
            edt_ifsc_code = rootView!!.findViewById(R.id.edt_ifsc_code)
            edt_bank_name = rootView!!.findViewById(R.id.edt_bank_name)
            edt_branch_name = rootView!!.findViewById(R.id.edt_branch_name)
            edt_bank_city = rootView!!.findViewById(R.id.edt_bank_city)
            edt_bank_state = rootView!!.findViewById(R.id.edt_bank_state)
            edt_bank_country = rootView!!.findViewById(R.id.edt_bank_country)
            iv_cancel_check = rootView!!.findViewById(R.id.iv_cancel_check)
            rl_cancel_check_upload = rootView!!.findViewById(R.id.rl_cancel_check_upload)
            cv_four_submit = rootView!!.findViewById(R.id.cv_four_submit)

            edt_bank_city.setOnClickListener {
                onCity()
            }
            edt_bank_state.setOnClickListener {
                onState()
            }
            edt_bank_country.setOnClickListener {
                onCountry()
            }

            // "" until the cheque upload sets a file name, which the bank check requires.
            iv_cancel_check.tag=""

            rl_cancel_check_upload.setOnClickListener(BankDetailsPermissionClickListener(this))
            cv_four_submit.setOnClickListener(BankDetailsNoOpClickListener)
        }

        /**
         * Request code 123 marks bank-page region picks.
         */
        fun onCountry() {
            val intent = Intent(mContext!!, CountryCitySearch::class.java)
            intent.putExtra("IsStatus", "0")
            mContext!!.startActivityForResult(intent, 123)
        }

        fun onState() {
            if (edt_bank_country.length() == 0) {
                CUC.displayToast(mContext!!, 1, "First Select Country")
            } else {
                val intent = Intent(mContext!!, CountryCitySearch::class.java)
                intent.putExtra("IsStatus", "1")
                intent.putExtra("region_id", region_country_id)
                mContext!!.startActivityForResult(intent, 123)
            }
        }

        fun onCity() {
            if (edt_bank_state.length() == 0) {
                CUC.displayToast(mContext!!, 1, "First Select State")
            } else {
                val intent = Intent(mContext!!, CountryCitySearch::class.java)
                intent.putExtra("IsStatus", "2")
                intent.putExtra("region_id", region_state_id)
                mContext!!.startActivityForResult(intent, 123)
            }
        }

        /**
         * Handles only code 123; it fills the bank region fields, clears lower levels and opens
         * the next picker in the same way as the other pages.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 123) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("IsStatus")) {
                        when (data.getStringExtra("IsStatus")) {
                            "0" -> {
                                region_country_name = data.getStringExtra("region_name")
                                region_country_id = data.getStringExtra("region_id")
                                edt_bank_country.text = region_country_name
                                edt_bank_country.tag = region_country_id

                                region_state_name = ""
                                region_state_id = ""
                                edt_bank_state.text = region_state_name
                                edt_bank_state.tag = region_state_id

                                region_city_name = ""
                                region_city_id = ""
                                edt_bank_city.text = region_city_name
                                edt_bank_city.tag = region_city_id

                                if (region_state_id == ""){
                                    onState()
                                }
                            }
                            "1" -> {
                                region_state_name = data.getStringExtra("region_name")
                                region_state_id = data.getStringExtra("region_id")
                                edt_bank_state.text = region_state_name
                                edt_bank_state.tag = region_state_id

                                region_city_name = ""
                                region_city_id = ""
                                edt_bank_city.text = region_city_name
                                edt_bank_city.tag = region_city_id

                                if (region_city_id == ""){
                                    onCity()
                                }
                            }
                            "2" -> {
                                region_city_name = data.getStringExtra("region_name")
                                region_city_id = data.getStringExtra("region_id")
                                edt_bank_city.text = region_city_name
                                edt_bank_city.tag = region_city_id
                            }
                        }
                    }
                }
            }
        }

        private var region_country_id = ""
        private var region_state_name: String = ""
        private var region_state_id = ""
        private var region_country_name: String = ""
        private var region_city_name: String = ""
        private var region_city_id = ""

    }

    /**
     * Compresses the image at imageUri on the io scheduler and hands the smaller file to
     * callUpload on the main thread, with the upload path and status already set by
     * onActivityResult.
     */
    @SuppressLint("CheckResult")
    private fun photoCompressor() {

        var mContext: Context = this@StoreRegistrationActivity
        val compressor = Compressor(mContext)

        // Compression reads the file at imageUri's path, so that URI must carry a file-system
        // path. The compressed copy, not the source file, is what callUpload sends. A compression
        // error is only printed; no upload follows and the dialog is never shown.
        mCompositeDisposable.add(compressor.compressToFileAsFlowable(
            File(imageUri!!.path)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<File> { file ->
                    callUpload(file)
                }, PhotoCompressErrorLogger
            ))
    }

    /**
     * Routes every result the activity receives: first to each fragment, then to place,
     * image-pick, crop and signature handling here, each chosen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results of pickers started for the fragments arrive here and are handed on
        val fragmentManager = supportFragmentManager
        val fragmentList = fragmentManager.fragments
        // The fragments started their pickers on the activity, so their results arrive here; each
        // fragment ignores codes other than its own 88, 122 or 123.
        for (fragment in fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }

        // Fills the store page's address, shows ll_address and keeps the coordinates for
        // callStoreRegistration; a cancelled pick changes nothing.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                val place = PlacePicker.getPlace(this, data)
                val latLng = place.latLng

                val toastMsg = String.format("Place: %s", place.name)
                ll_address.visibility = View.VISIBLE
                store_lat = latLng.latitude
                store_long = latLng.longitude
                edt_store_address.setText(place.address)

                Log.i(StoreRegistrationActivity::class.java.simpleName, "toastMsg : $toastMsg")
            }
        }

        // Picker results for every image kind except the signature go to the crop screen first,
        // with the original code carried as the "requestCode" extra.
        if ((requestCode == REQUEST_CODE_PROFILE || requestCode == REQUEST_CODE_ADHARCARD || requestCode == REQUEST_CODE_SHOPBANNER || requestCode == REQUEST_CODE_SHOPVISITINGCARD || requestCode == REQUEST_CODE_BUSINESS_PANCARD || requestCode == REQUEST_CODE_SHOPCANCEL_CHEQUE)) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Log.i(StoreRegistrationActivity::class.java.simpleName, "resultCode : " + resultCode)
                    // imageUri is one shared slot, so only one image is handled at a time, and
                    // each later pick or crop result overwrites it.
                    imageUri =
                            ImagePiciker.getPickImageResultUri(this@StoreRegistrationActivity, data)
                    var mContext: Context = this@StoreRegistrationActivity
                    val intent = Intent(mContext, ImageCropActivity::class.java)
                    intent.data = imageUri
                    intent.putExtra("requestCode",requestCode)
                    // 888 is the crop screen's request code, handled in the next block.
                    startActivityForResult(intent, 888)

                } catch (e: Exception) {
                    // A failure reading the pick result is only printed; the crop screen does not
                    // open and nothing is uploaded.
                    e.printStackTrace()
                }
            }
        }

        // After cropping, the carried code picks the upload path and uploadStatus for the image
        // kind. For example a visiting card picked under 104 returns with requestCode 104, so
        // uploadPath becomes the shopvisitingcard path, uploadStatus becomes 104 and
        // photoCompressor starts. A missing code reads as 0 and matches no branch.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("requestCode")) {
            if (data.getIntExtra("requestCode",0) == REQUEST_CODE_PROFILE){
                uploadPath = sysConfigBase!!.data.upload.profile
                uploadStatus = REQUEST_CODE_PROFILE
                // Without cropUriString, the URI from the picker step stays in imageUri and
                // that uncropped image is compressed.
                if (data.hasExtra("cropUriString")){
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_PROFILE : " + imageUri)
                photoCompressor()
            }else if (data.getIntExtra("requestCode",0) == REQUEST_CODE_ADHARCARD){
                uploadPath = sysConfigBase!!.data.upload.adharcard
                uploadStatus = REQUEST_CODE_ADHARCARD
                if (data.hasExtra("cropUriString")){
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_ADHARCARD : " + imageUri)
                photoCompressor()
            }else if (data.getIntExtra("requestCode",0) == REQUEST_CODE_SHOPBANNER){
                uploadPath = sysConfigBase!!.data.upload.shopbanner
                uploadStatus = REQUEST_CODE_SHOPBANNER
                if (data.hasExtra("cropUriString")){
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_SHOPBANNER : " + imageUri)
                photoCompressor()
            }else if (data.getIntExtra("requestCode",0) == REQUEST_CODE_SHOPVISITINGCARD){
                uploadPath = sysConfigBase!!.data.upload.shopvisitingcard
                uploadStatus = REQUEST_CODE_SHOPVISITINGCARD
                if (data.hasExtra("cropUriString")){
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_SHOPBANNER : " + imageUri)
                photoCompressor()
            }else if (data.getIntExtra("requestCode",0) == REQUEST_CODE_BUSINESS_PANCARD){
                uploadPath = sysConfigBase!!.data.upload.business_pancard
                uploadStatus = REQUEST_CODE_BUSINESS_PANCARD
                if (data.hasExtra("cropUriString")){
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_SHOPBANNER : " + imageUri)
                photoCompressor()
            }else if (data.getIntExtra("requestCode",0) == REQUEST_CODE_SHOPCANCEL_CHEQUE){
                uploadPath = sysConfigBase!!.data.upload.shopcancel_cheque
                uploadStatus = REQUEST_CODE_SHOPCANCEL_CHEQUE
                if (data.hasExtra("cropUriString")){
                    imageUri = Uri.parse(data.getStringExtra("cropUriString"))
                }
                Log.i(StoreRegistrationActivity::class.java.simpleName, "REQUEST_CODE_SHOPBANNER : " + imageUri)
                photoCompressor()
            }

        }
        // The signature screen returns a path in "siganture_path"; it replaces imageUri and is
        // uploaded at once.
        if (requestCode == REQUEST_CODE_SHOPOWNERSIGNATURE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("siganture_path")) {
                uploadPath = sysConfigBase!!.data.upload.shopownersignature
                imageUri = Uri.parse(data.getStringExtra("siganture_path"))
                uploadStatus = REQUEST_CODE_SHOPOWNERSIGNATURE
                Log.i(StoreRegistrationActivity::class.java.simpleName, "aadhar card Path : " + imageUri)
                // Unlike picked images, the signature file is sent as it is, without cropping or
                // compression.
                callUpload(File(imageUri!!.path))
            }
        }
    }

    /**
     * Connection failures of the Places client are ignored; no message is shown.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
    }

}
