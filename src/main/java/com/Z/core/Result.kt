/*
 * A pair whose second part defaults to null. equals and hashCode both compare the two parts, with
 * null hashing to 0, so equal pairs work as map or set keys.
 */
package com.Z.core

class Result<T1, T2>(val first: T1, val second: T2? = null) {
    override fun equals(other: Any?): Boolean =
        this === other
            || (other is Result<*, *>
            && first == other.first
            && second == other.second)
    
    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = result * 31 + (second?.hashCode() ?: 0)
        return result
    }
    
    override fun toString(): String = "Result(t1=$first, t2=$second)"
    
    companion object {
        private val TRUE_RESULT = Result<Boolean, Any>(true)
    }
}
