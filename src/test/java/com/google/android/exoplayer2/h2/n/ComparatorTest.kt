/*
 * Sorts values built from positions 3, 1 and 2 with a_2.b and with its reversed form, and expects
 * the positions to come out ascending and then descending.
 */
package com.google.android.exoplayer2.h2.n

import org.junit.Assert.assertEquals
import org.junit.Test

class ComparatorTest {
    @Test
    fun ordersValuesByPositionAndReversed() {
        val values = listOf(3, 1, 2).map { d_2.a_2(it) }
        @Suppress("UNCHECKED_CAST")
        val comparator = a_2.b as Comparator<d_2.a_2>
        assertEquals(listOf(1, 2, 3), values.sortedWith(comparator).map { it.position })
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(3, 2, 1), values.sortedWith(a_2.b.reversed() as Comparator<d_2.a_2>).map { it.position })
    }
}
