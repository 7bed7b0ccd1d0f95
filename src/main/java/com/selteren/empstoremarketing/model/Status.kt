/*
 * Holds a response's status code, messages, paging values and a path.
 */
package com.selteren.empstoremarketing.model

data class Status(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val path: String
)
