/*
 * Forwards to android.util.Log at info, debug and error levels; @JvmStatic lets Java call these as
 * static methods.
 */
package com.yy.mobile.util.log

import android.util.Log

object MLog {

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
    }
}
