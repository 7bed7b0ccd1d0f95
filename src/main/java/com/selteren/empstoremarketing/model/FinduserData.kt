/*
 * Holds a found customer's id, reference code and is_store_owner, each kept as a String.
 */
package com.selteren.empstoremarketing.model

data class FinduserData (val customer_id: String,
                          val reference_code: String,
                          val is_store_owner: String
)
