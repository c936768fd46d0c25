/*
 * Wraps a function as a LiveData Observer that receives every changed value.
 */
package com.galtevik.scanner.function.item

import androidx.lifecycle.Observer

private class FunctionObserver(private val function: (result: Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(result: Any?) {
        function(result)
    }
}
