package com.onesignal.logger.crash

/**
 * Retention rules of a crash-record store, with no file I/O: which entries are records, how old they are, which
 * have expired, and which to evict so the rest fit the caps. Records are named `<wallClockMs>-<uuid><recordSuffix>`.
 */
object CrashRecordPolicy {
    class Limits(
        val maxRecordBytes: Int,
        val maxRecordCount: Int,
        val maxTotalBytes: Long,
        val maxAgeMs: Long,
        val recordSuffix: String,
        val pendingSuffix: String,
    )

    /**
     * Caps: 256 KiB (262,144 bytes) per record, 20 records, 1 MiB (1,048,576 bytes) in all, and 7
     * days (604,800,000 ms) of age.
     */
    fun createLimits(): Limits =
        Limits(
            maxRecordBytes = 256 * 1024,
            maxRecordCount = 20,
            maxTotalBytes = 1024L * 1024,
            maxAgeMs = 7L * 24 * 60 * 60 * 1000,
            recordSuffix = ".crash",
            pendingSuffix = ".tmp",
        )

    /**
     * Only the suffix is checked, so an undated name such as "legacy.crash" still counts as a
     * record.
     */
    fun isRecordFile(name: String, limits: Limits): Boolean = name.endsWith(limits.recordSuffix)

    /** The wall-clock time at the head of the record's name, else its last-modified time; null when neither is known. */
    fun timestampOf(record: CrashRecord, limits: Limits): Long? =
        record.name.substringBefore('-', "").toLongOrNull() ?: record.lastModifiedMs

    fun expiredRecords(records: List<CrashRecord>, nowMs: Long, limits: Limits): List<CrashRecord> =
        records.filter { record ->
            val epochMs = timestampOf(record, limits)
            // An age must exceed maxAgeMs strictly. A record with no known time never expires
            // here; only the caps can remove it.
            isRecordFile(record.name, limits) && epochMs != null && nowMs - epochMs > limits.maxAgeMs
        }

    fun isUnderCap(records: List<CrashRecord>, protectedNames: Set<String>, limits: Limits): Boolean {
        // Protected names and entries that are not records neither count toward the caps nor get
        // evicted.
        val counted = records.filter { isRecordFile(it.name, limits) && it.name !in protectedNames }
        return counted.size <= limits.maxRecordCount && counted.sumOf { it.lengthBytes } <= limits.maxTotalBytes
    }

    /** The records to evict, oldest first and undatable ones before all, until the unprotected rest fit the caps. */
    fun overCapRecords(
        records: List<CrashRecord>,
        nowMs: Long,
        protectedNames: Set<String>,
        limits: Limits,
    ): List<CrashRecord> {
        val candidates = records
            .filter { isRecordFile(it.name, limits) && it.name !in protectedNames }
            .sortedWith(compareBy({ timestampOf(it, limits) }, { it.name }))
        var count = candidates.size
        var totalBytes = candidates.sumOf { it.lengthBytes }
        // This stops at the first record that no longer needs evicting. Example: records of
        // 1,048,576 and 1 bytes total one byte over the cap, so only the first goes.
        return candidates.takeWhile { record ->
            val evict = count > limits.maxRecordCount || totalBytes > limits.maxTotalBytes
            if (evict) {
                count--
                totalBytes -= record.lengthBytes
            }
            evict
        }
    }

    /** The entries that are not records (left-over temp files, foreign names) at least [minAgeMs] old. */
    fun unrecognizedRecords(records: List<CrashRecord>, nowMs: Long, minAgeMs: Long, limits: Limits): List<CrashRecord> =
        records.filter { record ->
            val modifiedMs = record.lastModifiedMs
            // This is inclusive, unlike expiry. An entry whose modification time is unknown is
            // never purged.
            !isRecordFile(record.name, limits) && modifiedMs != null && nowMs - modifiedMs >= minAgeMs
        }
}
