package com.onesignal.logger

/** A stored record: its [id] in the store and its [bytes]. */
class ReadableRecord(val id: String, val bytes: ByteArray)
