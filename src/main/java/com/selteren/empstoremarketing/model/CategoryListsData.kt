/*
 * One category record; name and is_editable fall back to defaults when a constructor call omits
 * them.
 */
package com.selteren.empstoremarketing.model

data class CategoryListsData(
    val id: String,
    val name: String= "",
    val icon: String,
    val parent_id: String,
    val commission: String,
    val is_editable: String= "0"
)
