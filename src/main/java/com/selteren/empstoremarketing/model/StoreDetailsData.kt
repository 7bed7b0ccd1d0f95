/*
 * Describes one store's location, contact details and flags, all held as strings, along with
 * nested banner and visiting-card records.
 */
package com.selteren.empstoremarketing.model

/**
 * lat and lng are strings, so callers must parse them before any numeric use.
 */
data class StoreDetailsData(
    val id: String,
    val name: String,
    val lat: String,
    val lng: String,
    val address: String,
    val pincode: String,
    val city_id: String,
    val state_id: String,
    val country_id: String,
    val country_name: String,
    val state_name: String,
    val city_name: String,
    val business_email_address: String,
    val contact_no: String,
    val create_date: String,
    val active_flag: String,
    val shopbanner_data: ShopbannerData,
    val visitingcard_data: VisitingCardData
)
