/*
 * Holds one customer sign-up record as an immutable value, with its name, contact and
 * verification, ID, location, device and status fields.
 */
package com.selteren.empstoremarketing.model

/**
 * Every property is a non-null String, so flags, dates and IDs stay as text for callers to
 * convert; the generated equals, hashCode and copy work across all of the properties.
 */
data class SignUPData(
        val id: String,
        val customer_first_name: String,
        val customer_mid_name: String,
        val customer_last_name: String,
        val customer_mobile: String,
        val customer_mobile_verify: String,
        val customer_email: String,
        val customer_email_verify: String,
        val adhar_no: String,
        val adhar_photo: String,
        val customer_terms: String,
        val country_id: String,
        val state_id: String,
        val city_id: String,
        val customer_pin: String,
        val customer_address: String,
        val customer_photo: String,
        val customer_gender: String,
        val customer_birth_date: String,
        val activation_code: String,
        val is_block: String,
        val is_active: String,
        val device_id: String,
        val device_type: String,
        val token: String,
        val create_date: String,
        val update_date: String,
        val active_flag: String
)
