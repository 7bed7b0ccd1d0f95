/*
 * Response holder with a status code, message, paging fields and an optional FinduserData.
 */
package com.selteren.empstoremarketing.model

/**
 * data defaults to null, so callers must check it before use.
 */
data class Finduser (val status: Int,
                     val message: String,
                     val message_display: Int,
                     val limit: Int,
                     val page: Int,
                     val data: FinduserData? = null
)
