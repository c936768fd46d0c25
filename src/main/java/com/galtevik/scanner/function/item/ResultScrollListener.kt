/*
 * Drives paging for ItemResultFragment: on each scroll it checks whether the list has reached its
 * bottom. If so, it prepares the shared result bean for the next page and posts a PagingRunnable.
 */
package com.galtevik.scanner.function.item

import androidx.recyclerview.widget.RecyclerView

class ResultScrollListener(private val recyclerView: RecyclerView,
                           internal val fragment: ItemResultFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A missing adapter counts as having more pages; with no result yet, nothing is requested.
        val result = fragment.resultLiveData.value
        // Request the next page once the list reaches its bottom, until a page brings nothing
        if (result != null && !recyclerView.canScrollVertically(1) && !fragment.isLoadingMore
                && (recyclerView.adapter as? SearchResultAdapter)?.getHasMore() != false) {
            fragment.setLoadingMore(true)
            fragment.pageNumber++
            result.page = fragment.pageNumber
            // The fragment keeps its own copy in items, so clearing here leaves the grid intact
            // and the bean carries only the new page number.
            result.items.clear()
            recyclerView.stopScroll()
            this.recyclerView.post(PagingRunnable(result, this, recyclerView))
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}

}
