/*
 * Robolectric test that saves two image requests to the history, the older with a search box and
 * the newer without, then loads the RaltanoScan history. Rows come back newest first, the older
 * row is kept, and the request saved without a box reads back with a null box.
 */
package com.lorbelix.cache

import com.raltano.scan.tags.ImageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemHistoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun requestWithoutSearchBoxReadsBackAndKeepsOlderRows() {
        HistoryDao.insert(context, ImageRequest().apply { imagePath = "a.png"; searchBox = Rect2(1, 2, 3, 4) })
        HistoryDao.insert(context, ImageRequest().apply { imagePath = "b.png" })

        val beans = HistoryManager.loadBeans("RaltanoScan")
        assertEquals(listOf("b.png", "a.png"), beans.map { it.imagePath })
        assertNull(beans[0].searchBox)
    }
}
