/*
 * Wraps one StoreData with status, message and paging fields.
 */
package com.selteren.empstoremarketing.model

data class StoreInfomation(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val data: StoreData
)
