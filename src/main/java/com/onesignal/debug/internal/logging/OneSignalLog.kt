package com.onesignal.debug.internal.logging

import android.util.Log

/** OneSignal's log, written through [Log] under the tag "OneSignal". */
object OneSignalLog {
    /**
     * Every message goes under this one tag, so filtering on it catches them all.
     */
    private const val TAG = "OneSignal"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }
}
