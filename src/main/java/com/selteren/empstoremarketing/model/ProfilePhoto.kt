/*
 * Pairs a path string with its FilesData; neither field is nullable.
 */
package com.selteren.empstoremarketing.model

data class ProfilePhoto(val path : String,
                        val files : FilesData
)
