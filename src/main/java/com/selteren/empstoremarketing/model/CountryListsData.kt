/*
 * One country record; every field, including dates and active_flag, is held as a String.
 */
package com.selteren.empstoremarketing.model

data class CountryListsData(
    val id: String,
    val name: String,
    val code: String,
    val flag_image: String,
    val create_date: String,
    val update_date: String,
    val active_flag: String
)
