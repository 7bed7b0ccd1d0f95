/*
 * Holds one error entry as three strings: file, message and status.
 */
package com.selteren.empstoremarketing.model

data class ErrorList(val file:String,val message:String,val status:String)
