package com.lorbelix.cache

import android.graphics.Bitmap
import android.os.Looper
import com.raltano.scan.tags.ImageRequest
import com.raltano.scan.tags.ProductItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ItemHistoryTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun imageFile(): String {
        val file = File(context.cacheDir, "shot.png")
        file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun searchIsKeptInHistoryAndReadsBackWhole() {
        var answer: BaseBean? = null
        HistoryManager.getProxy("RaltanoScan")!!.setListener(object : HistoryManager.Listener {
            override fun onSuccess(key: String?, value: String) {}
            override fun onFailure(key: String) {}
            override fun onItem(bean: BaseBean?, key: String) { answer = bean }
        })
        HistoryManager.notifyBeanChanged(context, ImageRequest().apply { imagePath = imageFile() }, "RaltanoScan")
        shadowOf(Looper.getMainLooper()).idle()

        val saved = HistoryManager.loadBeans("RaltanoScan").single()
        assertEquals(answer!!.id, saved.id)
        assertEquals(Rect2(0, 0, 400, 300), saved.searchBox)
        assertEquals(answer!!.items.map { it.toJson().toString() }, saved.items.map { it.toJson().toString() })
        val first = saved.items[0] as ProductItem
        assertEquals(listOf("Canvas Sneaker", "https://shop.example/p/sneaker", 49.9),
            listOf(first.name, first.link, first.listPrice))
    }

    @Test
    fun requestWithoutSearchBoxReadsBackAndKeepsOlderRows() {
        HistoryDao.insert2(context, ImageRequest().apply { imagePath = "a.png"; searchBox = Rect2(1, 2, 3, 4) })
        HistoryDao.insert2(context, ImageRequest().apply { imagePath = "b.png" })

        val beans = HistoryManager.loadBeans("RaltanoScan")
        assertEquals(listOf("b.png", "a.png"), beans.map { it.imagePath })
        assertNull(beans[0].searchBox)
    }
}
