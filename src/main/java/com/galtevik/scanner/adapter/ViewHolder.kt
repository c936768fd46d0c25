/*
 * Inflates a row without attaching it, and caches each child view by id so findViewById runs once
 * per id per row.
 */
package com.galtevik.scanner.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A row holder that looks its child views up once. */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = (views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T

    companion object {
        @JvmStatic
        fun createViewHolder(context: Context, parent: ViewGroup, layoutId: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }
}
