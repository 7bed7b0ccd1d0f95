/*
 * Wraps a mutable ArrayList of StoreListData with status, message, paging and path fields.
 */
package com.selteren.empstoremarketing.model

import java.util.ArrayList

data class StoreList(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val path: String,
    val data: ArrayList<StoreListData>
)
