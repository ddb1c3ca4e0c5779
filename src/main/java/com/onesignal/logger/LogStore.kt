package com.onesignal.logger

/** A store of log records, each saved whole and later read back by id for upload, then deleted. */
interface LogStore {
    /** Saves one record; false when it is refused or can't be written. */
    fun save(bytes: ByteArray): Boolean

    /** The records at least [minAgeMs] old, after retention has been enforced. */
    suspend fun listReadable(minAgeMs: Long): List<ReadableRecord>

    /** Deletes entries that are not records once [minAgeMs] old; returns how many. */
    suspend fun deleteUnrecognizedEntries(minAgeMs: Long): Int

    /** Deletes the record [id]. */
    suspend fun delete(id: String)
}
