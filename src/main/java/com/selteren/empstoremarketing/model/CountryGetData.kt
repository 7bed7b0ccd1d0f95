/*
 * Wraps a status, message, paging fields and icon_url around a list of CountryListsData.
 */
package com.selteren.empstoremarketing.model

import java.util.ArrayList

data class CountryGetData(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val icon_url: String,
    val data: ArrayList<CountryListsData>
)
