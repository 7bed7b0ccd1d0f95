/*
 * RxJava error handler that only prints the stack trace of the error.
 */
package com.selteren.empstoremarketing

import io.reactivex.functions.Consumer

object PhotoCompressErrorLogger: Consumer<Throwable>{
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }

}
