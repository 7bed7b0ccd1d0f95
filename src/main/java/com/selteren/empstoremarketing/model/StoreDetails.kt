/*
 * Repeats the fields of Status except path, and adds one StoreDetailsData record.
 */
package com.selteren.empstoremarketing.model

data class StoreDetails(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val `data`: StoreDetailsData
)
