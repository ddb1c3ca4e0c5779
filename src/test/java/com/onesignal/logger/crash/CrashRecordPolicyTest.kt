/*
 * Checks CrashRecordPolicy's rules on in-memory CrashRecord values, with no files involved. The
 * record helper defaults to no last-modified time and 10 bytes, so any age comes only from the
 * name or an explicit time.
 */
package com.onesignal.logger.crash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CrashRecordPolicyTest {
    private val limits = CrashRecordPolicy.createLimits()

    private fun record(name: String, lastModifiedMs: Long? = null, lengthBytes: Long = 10) =
        CrashRecord(name, lastModifiedMs, lengthBytes)

    @Test
    fun timestampComesFromTheNameElseLastModifiedElseIsUnknown() {
        // "1234-abc.crash" parses 1234 from the text before '-', and this wins over 99;
        // "legacy.crash" has no '-', so it falls back to 99, and with neither it is null.
        assertEquals(1234L, CrashRecordPolicy.timestampOf(record("1234-abc.crash", 99), limits))
        assertEquals(99L, CrashRecordPolicy.timestampOf(record("legacy.crash", 99), limits))
        assertNull(CrashRecordPolicy.timestampOf(record("legacy.crash"), limits))
        assertFalse(CrashRecordPolicy.isRecordFile("1234-abc.tmp", limits))
    }

    @Test
    fun overCapEvictsUndatableThenOldestButNeverProtected() {
        // Gives 21 counted records (the protected name and the .tmp entry are not counted), one
        // over maxRecordCount; legacy.crash has a null timestamp, which compareBy sorts first, so
        // it alone is evicted.
        val records = (1..limits.maxRecordCount).map { record("$it-r.crash") } +
            record("legacy.crash") + record("0-protected.crash") + record("0-x.tmp")
        val protected = setOf("0-protected.crash")

        assertFalse(CrashRecordPolicy.isUnderCap(records, protected, limits))
        assertEquals(listOf("legacy.crash"), CrashRecordPolicy.overCapRecords(records, 0, protected, limits).map { it.name })
        // drop(1) removes "1-r.crash", leaving legacy plus 19 dated records, 20 counted, so
        // nothing is over the cap.
        assertTrue(CrashRecordPolicy.overCapRecords(records.drop(1), 0, protected, limits).isEmpty())

        // The total is maxTotalBytes + 1; evicting the oldest, "1-a.crash", drops it to 1 byte, so
        // "2-b.crash" stays.
        val large = listOf(record("1-a.crash", lengthBytes = limits.maxTotalBytes), record("2-b.crash", lengthBytes = 1))
        assertEquals(listOf("1-a.crash"), CrashRecordPolicy.overCapRecords(large, 0, emptySet(), limits).map { it.name })
    }

    @Test
    fun expiryAndUnrecognizedEntriesNeedAKnownAge() {
        // nowMs is 14 days: "0-old" is 14 days old, past the 7-day maxAgeMs; the other dated
        // record is 1 ms old; legacy.crash has no time and never expires.
        val nowMs = limits.maxAgeMs * 2
        val entries = listOf(
            record("0-old.crash"),
            record("${nowMs - 1}-new.crash"),
            record("legacy.crash"),
            record("0-a.tmp", lastModifiedMs = nowMs - 100),
            record("0-b.tmp", lastModifiedMs = nowMs - 10),
            record("notes.txt"),
        )

        assertEquals(listOf("0-old.crash"), CrashRecordPolicy.expiredRecords(entries, nowMs, limits).map { it.name })
        // With minAgeMs 50, "0-a.tmp" at 100 ms qualifies, "0-b.tmp" at 10 ms does not, and
        // notes.txt has no last-modified time, so it is kept.
        assertEquals(listOf("0-a.tmp"), CrashRecordPolicy.unrecognizedRecords(entries, nowMs, 50, limits).map { it.name })
    }
}
