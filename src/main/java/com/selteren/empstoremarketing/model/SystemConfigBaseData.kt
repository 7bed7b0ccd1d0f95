/*
 * Groups an Upload value, a base_url string and a mutable list of CategoryListsData.
 */
package com.selteren.empstoremarketing.model

import java.util.ArrayList

data class SystemConfigBaseData(
    val upload: Upload,
    val base_url: String,
    val categories: ArrayList<CategoryListsData>
)
