/*
 * Wraps one non-null ProfilePhoto value in an immutable data class.
 */
package com.selteren.empstoremarketing.model

data class UploadData(val profile_photo : ProfilePhoto)
