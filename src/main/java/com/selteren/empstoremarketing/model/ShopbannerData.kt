/*
 * Holds the shop_board and path strings, with data-class value equality.
 */
package com.selteren.empstoremarketing.model

data class ShopbannerData(  val shop_board : String,
                            val path : String)
