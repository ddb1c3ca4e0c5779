/*
 * Runs a file-backed LogStore against a real temporary directory under Robolectric, checking the
 * whole cycle: a saved record becomes readable by id once it is old enough, listing applies
 * CrashRecordPolicy's expiry and caps by deleting files, only stale entries that are not records
 * are purged, and delete removes a listed record. Each test builds its own store on a fresh
 * TemporaryFolder root, and the suspend calls run inside runBlocking.
 */
package com.onesignal.debug.internal.logging.logger.android

import com.onesignal.logger.crash.CrashRecordPolicy
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileLogStoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val limits = CrashRecordPolicy.createLimits()
    private val dayMs = 24L * 60 * 60 * 1000

    @Test
    fun saveWritesRecordListedOnceOldEnoughAndRefusesOversizedOne() = runBlocking<Unit> {
        val dir = File(folder.root, "crashes")
        val store = FileLogStore(dir.path)

        assertTrue(store.save("crash one".toByteArray()))
        // maxRecordBytes is 256 * 1024, so this 262,145-byte payload must be refused with false;
        // the single() below then proves it left no file behind.
        assertFalse(store.save(ByteArray(limits.maxRecordBytes + 1)))

        val name = dir.list()!!.single()
        assertTrue(name.endsWith(".crash"))
        val records = store.listReadable(0)
        assertEquals(listOf(name), records.map { it.id })
        assertEquals("crash one", String(records.single().bytes))
        // The record was written moments ago, so it is under a minute old: a minimum age of 60_000
        // ms hides it, while 0 returned it above.
        assertTrue(store.listReadable(60_000).isEmpty())
    }

    @Test
    fun listReadableDeletesExpiredAndEvictsOldestOverTheCap() = runBlocking<Unit> {
        val dir = folder.root
        val nowMs = System.currentTimeMillis()
        val expired = File(dir, "${nowMs - 8 * dayMs}-expired.crash").apply { writeText("old") }
        // Makes maxRecordCount + 1 = 21 records, all a minute old, with record i stamped i ms
        // earlier, so the last one is oldest and is the only one the cap of 20 evicts.
        val records = (0..limits.maxRecordCount).map { File(dir, "${nowMs - 60_000 - it}-r$it.crash").apply { writeText("r$it") } }

        val ids = FileLogStore(dir.path).listReadable(0).map { it.id }

        assertFalse(expired.exists())
        assertFalse(records.last().exists())
        assertEquals(records.dropLast(1).map { it.name }.sorted(), ids.sorted())
    }

    @Test
    fun deleteUnrecognizedEntriesPurgesStaleNonRecordsOnly() = runBlocking<Unit> {
        val dir = folder.root
        val nowMs = System.currentTimeMillis()
        // The .tmp entry and notes.txt are two minutes old and not .crash, so both exceed the
        // 60_000 threshold and give the count of 2; the fresh .tmp is too young, and the old
        // .crash file is kept as a record.
        val staleTemp = File(dir, "1-a.tmp").apply { writeText("partial"); setLastModified(nowMs - 120_000) }
        val foreign = File(dir, "notes.txt").apply { writeText("x"); setLastModified(nowMs - 120_000) }
        val freshTemp = File(dir, "2-b.tmp").apply { writeText("partial") }
        val record = File(dir, "$nowMs-c.crash").apply { writeText("crash"); setLastModified(nowMs - 120_000) }

        assertEquals(2, FileLogStore(dir.path).deleteUnrecognizedEntries(60_000))

        assertFalse(staleTemp.exists())
        assertFalse(foreign.exists())
        assertTrue(freshTemp.exists())
        assertTrue(record.exists())
    }

    @Test
    fun deleteRemovesAListedRecord() = runBlocking<Unit> {
        val store = FileLogStore(folder.root.path)
        store.save("crash".toByteArray())
        val id = store.listReadable(0).single().id

        store.delete(id)

        assertFalse(File(folder.root, id).exists())
        assertTrue(store.listReadable(0).isEmpty())
    }
}
