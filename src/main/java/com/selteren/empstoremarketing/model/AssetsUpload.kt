/*
 * Holds a status, message, paging fields and a single UploadData payload.
 */
package com.selteren.empstoremarketing.model

data class AssetsUpload(
    val status: Int,
    val message: String,
    val message_display: Int,
    val limit: Int,
    val page: Int,
    val data: UploadData
)
