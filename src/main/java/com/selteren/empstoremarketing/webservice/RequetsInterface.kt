/*
 * Declares the backend calls as Retrofit endpoints and builds a client for them. Each method maps
 * to one relative path under the base URL: form posts send their HashMap as url-encoded fields,
 * the upload sends multipart parts, and the GETs pass single query parameters. Every call returns
 * an RxJava 2 Observable whose body Gson parses into the named model, so nothing is sent until
 * something subscribes. create reads the base URL preference each time it runs, so that preference
 * must be stored before create is called.
 */
package com.selteren.empstoremarketing.webservice

import android.content.Context
import com.selteren.empstoremarketing.global.Preferences
import com.selteren.empstoremarketing.model.AssetsUpload
import com.selteren.empstoremarketing.model.CategoryAll
import com.selteren.empstoremarketing.model.CountryGetData
import com.selteren.empstoremarketing.model.Finduser
import com.selteren.empstoremarketing.model.MarketingAccessLogin
import com.selteren.empstoremarketing.model.MarketingPersonList
import com.selteren.empstoremarketing.model.StoreDetails
import com.selteren.empstoremarketing.model.StoreInfomation
import com.selteren.empstoremarketing.model.StoreList
import com.selteren.empstoremarketing.model.SystemConfigBase
import com.selteren.empstoremarketing.model.UserAccessSignUP
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The backend's REST calls. Every answer carries status, message, message_display, limit and
 * page; a status of 200 is success.
 */
interface RequetsInterface {

    @GET("api/system_config")
    fun callSystemConfigBase(): Observable<SystemConfigBase>

    @FormUrlEncoded
    @POST("api/login")
    fun callMarketingLogin(@FieldMap map: HashMap<String, String>): Observable<MarketingAccessLogin>

    @FormUrlEncoded
    @POST("api/forgot_password")
    fun callForgotPassword(@FieldMap map: HashMap<String, String>): Observable<CountryGetData>

    @GET("api/countries")
    fun callCountryGetData(): Observable<CountryGetData>

    /**
     * The map allows null keys and values by type, but Retrofit throws at call time on a null key
     * or value in a FieldMap, so callers must fill every entry.
     */
    @FormUrlEncoded
    @POST("api/states")
    fun callStateByCountry(@FieldMap map: HashMap<String?, String?>): Observable<CountryGetData>

    @FormUrlEncoded
    @POST("api/cities")
    fun callCityByState(@FieldMap map: HashMap<String?, String?>): Observable<CountryGetData>

    /**
     * Each PartMap entry becomes a part named by its key, uploads carries the file itself, and
     * file_name is sent as a part of its own.
     */
    @Multipart
    @POST("api/upload")
    fun callUpload(@PartMap map: HashMap<String, RequestBody>,
                   @Part uploads: MultipartBody.Part,
                   @Part("file_name") fileName: RequestBody): Observable<AssetsUpload>

    @FormUrlEncoded
    @POST("api/customer_signup")
    fun callUserCustomerSignup(@FieldMap map: HashMap<String, String>): Observable<UserAccessSignUP>

    @FormUrlEncoded
    @POST("api/store_registration")
    fun callStoreRegistration(@FieldMap map: HashMap<String, String>): Observable<StoreInfomation>

    @FormUrlEncoded
    @POST("api/store_business_details")
    fun callStoreBusinessDetails(@FieldMap map: HashMap<String, String>): Observable<StoreInfomation>

    @FormUrlEncoded
    @POST("api/store_bank_details")
    fun callStoreBankDetails(@FieldMap map: HashMap<String, String>): Observable<StoreInfomation>

    /**
     * The id goes into the query string, and Retrofit URL-encodes the value.
     */
    @GET("api/store_list")
    fun callStoreList(@Query("marketing_person_id") marketingPersonId: String): Observable<StoreList>

    @GET("api/store_details")
    fun callStoreDetails(@Query("store_id") storeId: String): Observable<StoreDetails>

    @GET("api/find_user")
    fun callFindUser(@Query("adhar_no") adharNo: String): Observable<Finduser>

    @GET("api/marketing_person_list")
    fun callMarketingPersonList(@Query("marketing_person_id") marketingPersonId: String): Observable<MarketingPersonList>

    @GET("api/categories")
    fun callcategoriesAll(): Observable<CategoryAll>

    /**
     * The values are Any, so Retrofit turns each one into a form field with its toString().
     */
    @FormUrlEncoded
    @POST("api/profile_update")
    fun callProfileUpdate(@FieldMap map: HashMap<String, Any>): Observable<MarketingAccessLogin>

    companion object Factory {
        /**
         * The base URL is the "baseUrl" preference that SplashActivity stores from remote config;
         * it ends with "/".
         */
        fun create(context: Context): RequetsInterface {
            // A plain OkHttp client with default timeouts and no interceptors; each create builds
            // a new one.
            val client = OkHttpClient.Builder().build()
            // Retrofit's baseUrl throws IllegalArgumentException for an empty or non-http(s)
            // string, so create fails before any request if no usable base URL was stored.
            val retrofit = Retrofit.Builder()
                    .baseUrl(Preferences.getPreference(context, "baseUrl"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            // Retrofit returns a proxy that implements every annotated method; each method's
            // annotations are checked the first time that method is called.
            return retrofit.create(RequetsInterface::class.java)
        }
    }
}
