/*
 * Flat record of one store row; every field, including the ids and step_done, is a non-null
 * String.
 */
package com.selteren.empstoremarketing.model

data class StoreListData(
    val name: String,
    val address: String,
    val shop_board: String,
    val customer_first_name: String,
    val customer_mid_name: String,
    val customer_last_name: String,
    val step_done: String,
    val store_id: String,
    val customer_id: String
)
