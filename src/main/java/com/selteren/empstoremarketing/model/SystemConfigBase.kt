/*
 * Wraps SystemConfigBaseData with status, message and paging fields, like the store wrappers.
 */
package com.selteren.empstoremarketing.model

data class SystemConfigBase (

    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val data: SystemConfigBaseData
)
