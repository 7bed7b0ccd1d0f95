/*
 * Pairs a rank string with a mutable list of MarketingPersonData entries.
 */
package com.selteren.empstoremarketing.model

data class MarketingPersonListData( val rank : String,
                                    val list : ArrayList<MarketingPersonData>)
