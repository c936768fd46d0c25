package com.galtevik.scanner.function.history

/**
 * Reloads the adapter's history records when invoked.
 */
private class ReloadTask(private val adapter: HistoryListAdapter) : () -> Unit {
    /**
     * Implementing () -> Unit lets this be passed wherever a plain callback is accepted.
     */
    override fun invoke() {
        adapter.refresh()
    }

}
