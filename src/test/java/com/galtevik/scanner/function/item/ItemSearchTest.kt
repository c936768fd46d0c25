/*
 * Robolectric tests of the image item search flow, run end to end through the real screens. The
 * launch helper has ItemResultActivity.launchWithImage start the result screen from a plain host
 * activity, replays that started intent into a real ItemResultActivity, drains the main looper and
 * hands back its single ItemResultFragment. Each test then reads the fragment's RecyclerView rows,
 * the request kept by HistoryManager under "RaltanoScan", and the intents the screens start. The
 * @Before step has to run before any launch so that AppContext points at the current test's
 * application.
 */
package com.galtevik.scanner.function.item

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.AppContext
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.MainActivity
import com.lorbelix.cache.HistoryManager
import com.lorbelix.cache.Rect2
import com.raltano.scan.tags.ProductItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ItemSearchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshAppContext() {
        // AppContext keeps the first test's application; each test has its own files
        ReflectionHelpers.setStaticField(AppContext::class.java, "applicationContext", app)
    }

    private fun launch(path: String): ItemResultFragment {
        // Robolectric records the intent the host starts instead of opening it, so it is popped
        // with nextStartedActivity and built into the result activity by hand.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ItemResultActivity.launchWithImage(host, path)
        val intent: Intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(ItemResultActivity::class.java, intent).setup().get()
        // Draining the main looper runs the queued main-thread work, so the results are in place
        // before any assertion reads the fragment.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<ItemResultFragment>().single()
    }

    /**
     * The 400 by 300 PNG size is what the first test expects back as the saved search box,
     * Rect2(0, 0, 400, 300).
     */
    private fun imageFile() = File(app.cacheDir, "photo.png").apply {
        outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    private fun list(fragment: ItemResultFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.rv)

    private fun titles(fragment: ItemResultFragment): List<String> {
        val list = list(fragment)
        // Position 0 is the title row, so counting starts at 1; rows that are not laid out have no
        // view holder and mapNotNull drops them, so only visible titles are returned.
        return (1 until list.adapter!!.itemCount).mapNotNull { position ->
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.tv_title)?.text?.toString()
        }
    }

    @Test
    fun searchFromImageShowsCatalogueItemsAndKeepsTheRequest() {
        val path = imageFile()
        val fragment = launch(path)

        assertEquals(listOf("Canvas Sneaker", "Leather Backpack"), titles(fragment).take(2))
        assertEquals(6, list(fragment).adapter!!.itemCount) // title, 4 items, loading row
        val saved = HistoryManager.loadBeans("RaltanoScan").single()
        assertEquals(path, saved.imagePath)
        assertEquals(listOf("Canvas Sneaker", "Leather Backpack", "Steel Water Bottle", "Wool Beanie"), saved.items.map { it.name })
        // the kept request reads back whole: its search box (the whole image) and the items' fields
        assertEquals(Rect2(0, 0, 400, 300), saved.searchBox)
        assertEquals(listOf("https://shop.example/p/sneaker", 49.9), (saved.items[0] as ProductItem).let { listOf(it.link, it.listPrice) })

        // a tap opens the details with the price; buying opens the item's link
        list(fragment).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detailsIntent = shadowOf(fragment.requireActivity()).nextStartedActivity
        // the details keep their item when the screen is recreated, as on a rotation
        val details = Robolectric.buildActivity(ItemDetailsActivity::class.java, detailsIntent).setup().recreate().get()
        assertEquals("$49.9", details.findViewById<TextView>(R.id.tv_price).text.toString())
        details.findViewById<View>(R.id.ll_buy).performClick()
        assertEquals("https://shop.example/p/sneaker", shadowOf(details).nextStartedActivity.dataString)
    }

    @Test
    fun scrollingToTheEndAsksForTheNextPageUntilNoneIsLeft() {
        val fragment = launch(imageFile())
        val list = list(fragment)

        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // 6 rows plus page 2's two items gives 8, so the loading row is still there.
        assertEquals(8, list.adapter!!.itemCount)
        val saved = HistoryManager.loadBeans("RaltanoScan").single()
        // The saved request now holds page 2 and only that page's items, not the first four.
        assertEquals(2 to listOf("Desk Lamp", "Sunglasses"), saved.page to saved.items.map { it.name })

        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // The empty page 3 adds nothing and drops the loading row, so 8 becomes 7.
        assertEquals(7, list.adapter!!.itemCount) // page 3 is empty: the loading row goes

        // paging has ended: scrolling to the end again asks for no further page
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // pageNumber is still 3 after another scroll to the end, so no fourth page was asked for.
        assertEquals(3, fragment.pageNumber)
    }

    @Test
    fun buyPageLoadsTheLinkAndClosesToTheMainScreen() {
        val intent = Intent(app, ItemDetailsBuyActivity::class.java).putExtra("URL", "https://shop.example/p/lamp").putExtra("Title", "Lamp")
        val page = Robolectric.buildActivity(ItemDetailsBuyActivity::class.java, intent).setup().get()
        assertEquals("https://shop.example/p/lamp", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        page.findViewById<View>(R.id.close).performClick()
        // Closing is expected to start MainActivity by explicit component rather than just finish
        // the page.
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedSearchShowsTheNetworkErrorDialog() {
        // A .jpg file that holds text cannot be decoded as an image, and the test expects this
        // failure to show the dialog tagged with NetErrorDialogFragment's class name.
        val fragment = launch(File(app.cacheDir, "note.jpg").apply { writeText("not a picture") }.path)

        assertNotNull(fragment.childFragmentManager.findFragmentByTag(NetErrorDialogFragment::class.java.name))
    }
}
