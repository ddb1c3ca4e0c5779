package com.onesignal.debug.internal.logging.logger.android

import android.util.Log
import com.onesignal.debug.internal.logging.OneSignalLog
import com.onesignal.logger.LogStore
import com.onesignal.logger.ReadableRecord
import com.onesignal.logger.crash.CrashRecord
import com.onesignal.logger.crash.CrashRecordPolicy
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [LogStore] backed by a directory of files, one per record. [rootPath] is the path of the directory to use.
 *
 * Writes via temp-file + rename to avoid truncated reads after abrupt termination. File names are
 * `<wallClockMs>-<uuid>` followed by the record suffix.
 *
 * Retention is enforced at two points. On save, [enforceCap] trims the directory back under the retention caps
 * (excluding the just-written record so an over-cap payload never deletes itself). On [listReadable], expired
 * records are reclaimed first, then any over-cap remainder, then the survivors are read for submission.
 *
 * All retention semantics (what counts as a record file, naming, age/eviction ordering) live in [CrashRecordPolicy];
 * this class is file I/O against it. The limits are fixed defaults — only the directory is configurable.
 */
class FileLogStore(private val rootPath: String) : LogStore {
    /**
     * The limits are computed once per instance and shared by every operation.
     */
    private val limits = CrashRecordPolicy.createLimits()

    /**
     * A fresh File is built on every access, so a directory removed later is recreated on the next
     * save.
     */
    private val directory: File get() = File(rootPath)

    override fun save(bytes: ByteArray): Boolean {
        return try {
            // Refuse payloads over the record size limit so they are never persisted.
            if (bytes.size > limits.maxRecordBytes) {
                Log.w(
                    "OneSignal",
                    "FileLogStore: refusing record of ${bytes.size} bytes, over the ${limits.maxRecordBytes}-byte limit",
                )
                return false
            }
            val dir = directory
            // The mkdirs result is ignored. If it fails, writeBytes throws and the catch returns
            // false.
            if (!dir.exists()) dir.mkdirs()
            val nowMs = System.currentTimeMillis()
            val nonce = UUID.randomUUID().toString()
            // The pending and final names share the same timestamp and nonce and differ only in
            // suffix, so the rename keeps the name's time prefix.
            val finalName = "$nowMs-$nonce${limits.recordSuffix}"
            val pendingName = "$nowMs-$nonce${limits.pendingSuffix}"
            val target = File(dir, finalName)
            val pending = File(dir, pendingName)
            pending.writeBytes(bytes)
            // renameTo reports failure by returning false, not by throwing, so the result must be
            // checked. Without this fallback a failed rename would leave only the pending file and
            // the record would not be saved under its final name.
            if (!pending.renameTo(target)) {
                // Fall back to a direct write so the record isn't lost.
                target.writeBytes(bytes)
                // If the direct write throws, this delete is skipped, the pending file stays
                // behind and save returns false.
                pending.delete()
            }
            Log.i(
                "OneSignal",
                "FileLogStore: saved name=${target.name} bytes=${bytes.size} dir=${dir.path}",
            )
            // Enforce retention after the write, treating the just-written record as protected so an over-cap
            // payload never deletes itself. Older records are the targets for eviction.
            enforceCap(dir, protectedNames = setOf(target.name))
            true
        } catch (t: Throwable) {
            Log.w("OneSignal", "FileLogStore: save failed: ${t.message}")
            false
        }
    }

    override suspend fun listReadable(minAgeMs: Long): List<ReadableRecord> =
        withContext(Dispatchers.IO) {
            try {
                val nowMs = System.currentTimeMillis()
                val allEntries = listRecords(directory)
                // Reclaim expired records first, then any over-cap remainder, so both are gone before survivors are
                // read for submission. Sizes and ages are known from metadata, so nothing is read off disk.
                val expiredNames = reclaimExpired(allEntries, nowMs)
                // Over-cap eviction is measured only against records that survived the age pass. A
                // name counts as gone even if its delete failed, because reclaimExpired returns
                // every selected name.
                val postAge = allEntries.filter { it.name !in expiredNames }
                val overCapNames = evictOverCap(postAge, nowMs)
                val retentionNames = expiredNames + overCapNames
                // Anything picked for retention is never handed out for submission, even if
                // deleting its file failed.
                val readableEntries = allEntries.filter {
                    CrashRecordPolicy.isRecordFile(it.name, limits) && it.name !in retentionNames
                }
                val pairs = readableEntries.map { entry -> entry to CrashRecordPolicy.timestampOf(entry, limits) }
                val undatableCount = pairs.count { it.second == null }
                // Records with no timestamp are never returned but stay on disk. Example:
                // nowMs=10_000, epochMs=4_000, minAgeMs=5_000 gives an age of 6_000, so the record
                // is included. With minAgeMs=0 every datable record qualifies.
                val filtered = pairs.filter { (_, epochMs) -> epochMs != null && (nowMs - epochMs) >= minAgeMs }
                // Files may vanish before they're read; unreadable ones are skipped.
                val result = filtered.mapNotNull { (info, _) -> readRecord(File(directory, info.name)) }
                OneSignalLog.debug(
                    "FileLogStore: listReadable minAgeMs=$minAgeMs total=${allEntries.size} suffix=${readableEntries.size} readable=${result.size} expired=${expiredNames.size} overCap=${overCapNames.size} undatable=$undatableCount legacy=${allEntries.count { !CrashRecordPolicy.isRecordFile(it.name, limits) }}"
                )
                result
            } catch (t: CancellationException) {
                throw t
            } catch (t: Throwable) {
                OneSignalLog.warn("FileLogStore: listReadable failed: ${t.message}")
                emptyList()
            }
        }

    override suspend fun deleteUnrecognizedEntries(minAgeMs: Long): Int =
        withContext(Dispatchers.IO) {
            try {
                val nowMs = System.currentTimeMillis()
                val allEntries = listRecords(directory)

                // Reclaim expired records and any over-cap remainder before purging unrecognized files.
                val expiredNames = reclaimExpired(allEntries, nowMs)
                val postAge = allEntries.filter { it.name !in expiredNames }
                evictOverCap(postAge, nowMs)

                val toDelete = CrashRecordPolicy.unrecognizedRecords(allEntries, nowMs, minAgeMs, limits)
                if (toDelete.isEmpty()) {
                    OneSignalLog.debug("FileLogStore: no unrecognized files to purge in ${directory.path}")
                    return@withContext 0
                }

                var deleted = 0
                val deletedNames = mutableListOf<String>()
                toDelete.forEach { info ->
                    if (File(directory, info.name).delete()) {
                        deleted++
                        deletedNames.add(info.name)
                    } else {
                        OneSignalLog.warn("FileLogStore: failed to purge unrecognized file ${info.name}")
                    }
                }
                OneSignalLog.info("FileLogStore: purged $deleted unrecognized file(s) in ${directory.path}: $deletedNames")
                deleted
            } catch (t: CancellationException) {
                throw t
            } catch (t: Throwable) {
                OneSignalLog.warn("FileLogStore: deleteUnrecognizedEntries failed: ${t.message}")
                0
            }
        }

    override suspend fun delete(id: String) {
        withContext(Dispatchers.IO) {
            try {
                // The id is used as a file name inside the directory, matching the id that
                // readRecord assigns. A missing file just yields false.
                val deleted = File(directory, id).delete()
                OneSignalLog.debug("FileLogStore: delete id=$id deleted=$deleted")
            } catch (t: CancellationException) {
                throw t
            } catch (t: Throwable) {
                OneSignalLog.warn("FileLogStore: delete failed id=$id: ${t.message}")
            }
        }
    }

    /**
     * Evicts over-cap records until the directory (net of [protectedNames]) fits within the retention caps.
     * No-op when already within limits. The selection is delegated to the testable [CrashRecordPolicy]; this
     * wrapper holds the file I/O and logging.
     */
    private fun enforceCap(dir: File, protectedNames: Set<String>) {
        try {
            val allEntries = listRecords(dir)
            // This cheap check skips building the eviction list when the directory is already
            // within limits.
            if (CrashRecordPolicy.isUnderCap(allEntries, protectedNames, limits)) return

            // Passing protectedNames keeps the new record out of the eviction list.
            val toDelete = CrashRecordPolicy.overCapRecords(allEntries, System.currentTimeMillis(), protectedNames, limits)
            if (toDelete.isEmpty()) return

            var deleted = 0
            toDelete.forEach { info ->
                if (File(dir, info.name).delete()) deleted++
            }
            // Only the first 10 names are logged, which keeps the line bounded when many records
            // are evicted.
            val evictedNames = toDelete.take(10).joinToString(", ") { it.name }
            Log.i(
                "OneSignal",
                "FileLogStore: evicted $deleted/${toDelete.size} over-cap record(s) in ${dir.path}: $evictedNames",
            )
        } catch (t: Throwable) {
            // Retention is best-effort — never crash the save because pruning couldn't run.
            Log.w("OneSignal", "FileLogStore: cap enforcement failed: ${t.message}")
        }
    }

    /**
     * Deletes expired records and returns the deleted names. The selection is delegated to the testable
     * [CrashRecordPolicy]; this wrapper holds the file I/O and logging.
     */
    private fun reclaimExpired(allEntries: List<CrashRecord>, nowMs: Long): Set<String> {
        // There is no catch here. I/O failures propagate to the caller's catch, which aborts the
        // whole listing or purge.
        val toDelete = CrashRecordPolicy.expiredRecords(allEntries, nowMs, limits)
        if (toDelete.isEmpty()) return emptySet()

        var deleted = 0
        toDelete.forEach { info ->
            if (File(directory, info.name).delete()) {
                deleted++
            } else {
                OneSignalLog.warn("FileLogStore: failed to reclaim expired record ${info.name}")
            }
        }
        OneSignalLog.info("FileLogStore: reclaimed $deleted/${toDelete.size} expired record(s) in ${directory.path}: ${toDelete.take(10).joinToString(", ") { it.name }}")
        // This returns every selected name, not only those actually deleted.
        return toDelete.mapTo(HashSet()) { it.name }
    }

    /**
     * Deletes records until the remaining [allEntries] fit within the retention caps, and returns the deleted
     * names. The selection is delegated to the testable [CrashRecordPolicy]; this wrapper holds the file I/O and
     * logging.
     */
    private fun evictOverCap(allEntries: List<CrashRecord>, nowMs: Long): Set<String> {
        // Nothing is protected on the read path, so any record may be evicted.
        val toDelete = CrashRecordPolicy.overCapRecords(allEntries, nowMs, emptySet(), limits)
        if (toDelete.isEmpty()) return emptySet()

        var deleted = 0
        toDelete.forEach { info ->
            if (File(directory, info.name).delete()) {
                deleted++
            } else {
                OneSignalLog.warn("FileLogStore: failed to evict over-cap record ${info.name}")
            }
        }
        OneSignalLog.info("FileLogStore: evicted $deleted/${toDelete.size} over-cap record(s) in ${directory.path}: ${toDelete.take(10).joinToString(", ") { it.name }}")
        return toDelete.mapTo(HashSet()) { it.name }
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, which gives an empty
     * list. Subdirectories are skipped. A lastModified of 0 means unknown and becomes null.
     */
    private fun listRecords(dir: File): List<CrashRecord> =
        dir.listFiles()
            ?.filter { it.isFile }
            ?.map { file ->
                CrashRecord(
                    name = file.name,
                    lastModifiedMs = file.lastModified().takeIf { it > 0L },
                    lengthBytes = file.length(),
                )
            }
            .orEmpty()

    /**
     * The whole file is read into memory. The id is the bare file name, which delete expects.
     */
    private fun readRecord(file: File): ReadableRecord? =
        try {
            ReadableRecord(id = file.name, bytes = file.readBytes())
        } catch (t: Throwable) {
            OneSignalLog.warn("FileLogStore: failed to read ${file.name}: ${t.message}")
            null
        }
}
