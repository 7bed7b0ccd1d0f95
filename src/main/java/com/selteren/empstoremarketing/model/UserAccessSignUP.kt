/*
 * Groups integer status, message_display, limit and page, a String message and a non-null
 * SignUPData payload into one immutable value.
 */
package com.selteren.empstoremarketing.model

data class UserAccessSignUP(val status: Int,
                       val message: String,
                       val message_display: Int,
                       val limit: Int,
                       val page: Int,
                       val data: SignUPData) {
}
