package com.onesignal.logger.crash

/** What is known of one entry of a crash-record store without reading it. */
data class CrashRecord(val name: String, val lastModifiedMs: Long?, val lengthBytes: Long)
