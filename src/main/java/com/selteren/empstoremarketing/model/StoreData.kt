/*
 * Wraps a single store identifier, which is kept as a string.
 */
package com.selteren.empstoremarketing.model

data class StoreData(
    val store_id: String
)
