/*
 * A single callback that receives a nullable source string and a nullable type number.
 */
package com.Z.core

/**
 * Told the install source (utm source) and the user type once the referrer is known.
 */
interface ValueListener {
    fun onStore(source: String?, type: Int?)
}
