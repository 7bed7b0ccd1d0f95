/*
 * Pairs a mutable list of file strings with a mutable list of ErrorList entries.
 */
package com.selteren.empstoremarketing.model

import java.util.ArrayList

data class FilesData(val files:ArrayList<String>,val error:ArrayList<ErrorList>)
