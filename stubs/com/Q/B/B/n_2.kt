/*
 * Stand-in for the outside image-search client's request (com.Q.B.B.n_2): see Z_2.kt.
 */
package com.Q.B.B

import com.Q.B.B.r.Z
import com.Q.B.B.r.v

class n_2 {
    var image: v? = null
        private set
    var box: Z? = null
        private set
    private val options = Options()

    fun B(imId: String?) {}

    fun B(image: v?) { this.image = image }

    fun B(box: Z) { this.box = box }

    fun n(): Options = options

    /** Paging of the request; the country is not kept. */
    class Options {
        var limit: Int? = null
            private set
        var page: Int? = null
            private set

        fun B(limit: Int) { this.limit = limit }

        fun n(page: Int) { this.page = page }

        fun B(country: String) {}
    }
}
