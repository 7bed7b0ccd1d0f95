/*
 * Response holder with the same status, message and paging fields as Finduser, plus a path string.
 */
package com.selteren.empstoremarketing.model

/**
 * Unlike Finduser, data here has no default and cannot be null.
 */
data class MarketingAccessLogin (val status: Int,
                                 val message: String,
                                 val message_display: Int,
                                 val limit: Int,
                                 val page: Int,
                                 val path: String,
                                 val data: UserVeryficationData
)
