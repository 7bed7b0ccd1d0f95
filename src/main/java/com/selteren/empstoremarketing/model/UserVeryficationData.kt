/*
 * Holds one user's verification record, with every field, even the date and active flag, kept as a
 * String that callers parse themselves.
 */
package com.selteren.empstoremarketing.model

data class UserVeryficationData(
        val id: String,
        val name: String,
        val email_address: String,
        val adhar_no: String,
        val contact_no: String,
        val post_id: String,
        val address: String,
        val photo: String,
        val create_date: String,
        val device_type: String,
        val device_id: String,
        val token_id: String,
        val active_flag: String)
