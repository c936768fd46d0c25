/*
 * Serves a 50,000-byte pattern from an HttpServer on a free loopback port and drives
 * DownloadHelper and GuideDialog against it. Transfers run off the test thread while listener
 * callbacks come through the main looper. Each test therefore polls by idling the looper and
 * sleeping, until the callback or state it expects appears or ten seconds pass. The tests cover a
 * file download and its cached repeat, a tutorial video that ends up in the dialog's VideoView,
 * and a 404 that reports only an error.
 */
package com.galtevik.scanner.function.download

import android.app.Activity
import android.os.Looper
import android.widget.VideoView
import com.galtevik.scanner.R
import com.galtevik.scanner.bean.TutorialLocalDataBean
import com.galtevik.scanner.ui.widget.GuideDialog
import com.galtevik.scanner.function.download2.DownloadTaskInfo
import com.galtevik.scanner.function.download2.TransferListener
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadHelperTest {
    /**
     * Byte i is i % 251, so byte 251 is 0 and byte 252 is 1; a shifted or cut-short copy fails the
     * array comparison.
     */
    private val video = ByteArray(50_000) { (it % 251).toByte() }

    /** Loopback file server: /guide.mp4 answers the bytes, any other path 404. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            if (exchange.requestURI.path == "/guide.mp4") {
                // For HEAD, a length of -1 sends headers with no body; other methods declare the
                // full 50,000 bytes and write them.
                exchange.sendResponseHeaders(200, if (exchange.requestMethod == "HEAD") -1 else video.size.toLong())
                if (exchange.requestMethod != "HEAD") exchange.responseBody.write(video)
            } else {
                // -1 again means the 404 has no body.
                exchange.sendResponseHeaders(404, -1)
            }
            // Closing the exchange ends the response, so the client is not left waiting for more.
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun tearDown() = server.stop(0)

    /** Records what reaches the caller's listener; callbacks arrive on the main thread. */
    private class Events : TransferListener {
        val seen = mutableListOf<String>()
        override fun onStart() {}
        override fun onProgress(bytesWritten: Long) {}
        override fun onRangeProgress(startPosition: Long, endPosition: Long) {}
        override fun onSuccess(task: DownloadTaskInfo) { seen += "success" }
        override fun onError(error: Exception) { seen += "error" }
        override fun onFinished(mTask: DownloadTaskInfo) { seen += "finished" }
    }

    /**
     * Waits until last is recorded or 10 s pass, and asserts nothing itself, so a timeout shows up
     * in the caller's exact list checks.
     */
    private fun waitFor(events: Events, last: String) {
        val end = System.currentTimeMillis() + 10_000
        while (last !in events.seen && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The extra sleep and idle let any callback that comes after last arrive, so a duplicate
        // would show in the caller's check.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fileDownloadsIntoTheGivenFolderAndReportsSuccessOnce() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "guide").apply { mkdirs() }
        val events = Events()

        // The file is saved as dir/guide_md5, named by the second argument and not by the URL.
        val task = DownloadHelper.downloadFile("$base/guide.mp4", "guide_md5", dir.path, events)
        waitFor(events, "finished")

        assertEquals(listOf("success", "finished"), events.seen)
        assertEquals(File(dir, "guide_md5").path, task!!.filePath)
        assertArrayEquals(video, File(task.filePath).readBytes())

        // The file is on disk now, so asking again reports it at once without a download.
        val again = Events()
        DownloadHelper.downloadFile("$base/guide.mp4", "guide_md5", dir.path, again)
        // There is no wait here: both callbacks are recorded by the time downloadFile returns.
        assertEquals(listOf("success", "finished"), again.seen)
    }

    @Test
    fun tutorialVideoDownloadsThenPlaysInTheGuideDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dir = File(activity.cacheDir, "tutorial")
        val bean = TutorialLocalDataBean().apply {
            // path is dir/scan_md5, the place a download named by fileNameMd5 lands, and the path
            // the video view must be given.
            url = "$base/guide.mp4"; this.dir = dir.path; fileNameMd5 = "scan_md5"; path = File(dir, "scan_md5").path
        }
        val dialog = GuideDialog(activity).apply { show() }

        // bindTutorial starts the download; the loop below waits, up to 10 s, until the video view
        // has a path.
        dialog.bindTutorial(bean)
        val videoView = dialog.findViewById<VideoView>(R.id.guide_video_view)
        val end = System.currentTimeMillis() + 10_000
        while (shadowOf(videoView).videoPath == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(bean.path, shadowOf(videoView).videoPath)
        assertArrayEquals(video, File(bean.path).readBytes())
    }

    @Test
    fun missingUrlReportsFailure() {
        val events = Events()

        val task = DownloadHelper.downloadUrl("$base/missing.png", events)
        waitFor(events, "error")

        assertEquals(listOf("error"), events.seen)
        // downloadUrl still returns a task, and after the 404 its exists is false.
        assertTrue(!task!!.exists)
    }
}
