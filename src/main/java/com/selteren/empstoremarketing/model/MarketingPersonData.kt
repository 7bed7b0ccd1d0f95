/*
 * Holds a person's id, name, photo, rank and store total, all as strings.
 */
package com.selteren.empstoremarketing.model

/**
 * photo is the only mutable field and may be left out when constructing.
 */
data class MarketingPersonData(val person_id:String,val name:String,var photo:String="",val rank:String,val total_store:String)
