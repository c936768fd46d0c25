package com.galtevik.scanner.function.history

/**
 * Equality and hashing depend only on data; layoutRes, position and checked are ignored.
 */
open class ListItem<T>(val layoutRes: Int,
                       val data: T,
                       val position: Int = -1,
                       var checked: Boolean? = null) {

    // Two items count as equal when the hash codes of their data match
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        val hashCode = hashCode()
        return !(other == null
                || hashCode != other.hashCode())
    }

    override fun hashCode(): Int {
        // Null data hashes to 0, so all items with null data count as equal.
        return data?.hashCode() ?: 0
    }
}
