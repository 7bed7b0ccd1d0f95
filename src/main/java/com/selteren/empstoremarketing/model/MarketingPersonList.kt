/*
 * Holds a paged response: status and message fields, the limit and page paging values, a path, and
 * a nested data object.
 */
package com.selteren.empstoremarketing.model

data class MarketingPersonList( val status : Int,
                                val message : String,
                                val message_display : Int,
                                val limit : Int,
                                val page : Int,
                                val path : String,
                                val data : MarketingPersonListData)
