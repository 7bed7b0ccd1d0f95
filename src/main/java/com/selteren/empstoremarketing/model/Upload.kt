/*
 * Bundles thirteen non-null String values, one for each named document or image field, into a
 * single immutable value object.
 */
package com.selteren.empstoremarketing.model

/**
 * As a data class, equality, hashCode and copy all cover every one of these thirteen fields.
 */
data class Upload(val profile:String,
                  val adharcard:String,
                  val pancard:String,
                  val bank_cheque:String,
                  val bank_passbook:String,
                  val nominee:String,
                  val shopbanner:String,
                  val shopvisitingcard:String,
                  val shopownersignature:String,
                  val shopcancel_cheque:String,
                  val passbook:String,
                  val marketperson_image:String,
                  val business_pancard:String)
