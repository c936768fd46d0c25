/*
 * Calls loadResult on the scroll listener's fragment with the stored bean; ResultScrollListener
 * posts it so the request starts outside the scroll callback.
 */
package com.galtevik.scanner.function.item

import androidx.recyclerview.widget.RecyclerView
import com.lorbelix.cache.BaseBean

class PagingRunnable(private val bean: BaseBean,
                     private val scrollListener: ResultScrollListener,
                     private val recyclerView: RecyclerView
): Runnable {
    override fun run() {
        scrollListener.fragment.loadResult(bean)
    }
}
