/*
 * Wraps a status, message, paging fields and path around a list of CategoryListsData.
 */
package com.selteren.empstoremarketing.model

import java.util.ArrayList

data class CategoryAll(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val path: String,
    val data: ArrayList<CategoryListsData>
)
