/*
 * A LiveData Observer that passes each value to the wrapped function. Equality and hash follow
 * that function, so two wrappers of the same lambda count as one observer, e.g. when removing it.
 */
package com.galtevik.scanner.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
    private val function: (Any?) -> Any?
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    override val functionDelegate: Function<*>
        get() = function

    override fun equals(other: Any?): Boolean {
        // Only another Observer that is also a FunctionAdapter can be equal; it is equal when both
        // delegates are equal.
        if (other is Observer<*> && other is FunctionAdapter) {
            return this.functionDelegate == other.functionDelegate
        }
        return false
    }

    /**
     * Hashes the delegate so the hash agrees with equals.
     */
    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
