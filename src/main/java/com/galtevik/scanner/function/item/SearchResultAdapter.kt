/*
 * Shows ItemDetail search results in a RecyclerView as a title row at position 0, one row per
 * result after it, and an optional loading footer with a spinning view. getItemCount and
 * getItemViewType together set that layout, and onCreateViewHolder inflates a layout to match each
 * view type. The bound footer holder is kept so that setLoadingVisible can show or hide it later.
 * One shared animator turns the spinner while the footer is attached to the window. Tapping a
 * result row passes its item to the listener's onItemReady.
 */
package com.galtevik.scanner.function.item

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.android.absbase.utils.DimenUtils
import com.bumptech.glide.Glide
import com.lorbelix.cache.ItemDetail
import com.galtevik.scanner.R

class SearchResultAdapter(private val datas: List<ItemDetail>, val listener: ItemResultFragment.ResultCallback?)
    : RecyclerView.Adapter<ViewHolder>() {

    private var loadingVisible = false
    /**
     * Set each time a loading row is bound. Until then it is null, and setLoadingVisible only
     * records the flag.
     */
    private var loadingHolder: LoadingViewHolder? = null

    /**
     * One animator shared by every loading holder: a linear 0 to 360 degree turn every 600 ms,
     * repeated without end.
     */
    private val rotateAnimator = ValueAnimator.ofFloat(0F, 360F).apply {
        duration = 600
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingVisible = visible
        loadingHolder?.apply {
            itemView?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    // Whether a loading footer is shown after the results.
    private var hasMore = true


    fun getHasMore() = hasMore

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.recycler_item_item_result_loading -> {
                val view = inflater.inflate(R.layout.recycler_item_item_result_loading, parent, false)
                LoadingViewHolder(view)
            }
            R.layout.recycler_item_item_result_title -> {
                val view = inflater.inflate(R.layout.recycler_item_item_result_title, parent, false)
                TitleViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.recycler_item_item_result, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is LoadingViewHolder -> {
                loadingHolder = holder
                val loading = holder.loadingView
                // The previous listener is kept in the view's tag, so a rebound holder removes it
                // before adding a new one. Without this, listeners would pile up on recycled
                // views.
                if (loading.tag != null) {
                    loading.removeOnAttachStateChangeListener(loading.tag as View.OnAttachStateChangeListener)
                }
                val attachStateChangeListener = object : View.OnAttachStateChangeListener {
                    override fun onViewDetachedFromWindow(v: View) {
                        rotateAnimator.cancel()
                    }

                    override fun onViewAttachedToWindow(v: View) {
                        // Clearing old update listeners leaves only this holder's rotation update
                        // on the shared animator.
                        rotateAnimator.removeAllUpdateListeners()
                        rotateAnimator.addUpdateListener { animation ->
                            holder.loadingView.rotation = animation.animatedValue as Float
                        }
                        rotateAnimator.start()
                    }
                }
                loading.tag = attachStateChangeListener
                loading.addOnAttachStateChangeListener(attachStateChangeListener)
            }
            is ItemViewHolder -> {
                // Position 0 is the title, so results are shifted by one: position 3 shows
                // datas[2].
                val item = datas[position - 1]
                holder.itemResultLayout.setOnClickListener { listener?.onItemReady(item) }
                holder.tvTitle.text = item.name
                // A missing currency or price becomes empty text, so currency "$" with a null
                // price shows just "$".
                holder.tvPrice.text = "${item.currency.orEmpty()}${item.price ?: ""}"
                holder.tvFrom.text = DimenUtils.getString(R.string.item_search_result_detail_from) + " " + item.author
                Glide.with(holder.itemView.context).load(item.thumbnail).centerCrop().into(holder.ivPic)
            }
        }
    }

    override fun getItemCount(): Int {
        // With no results, the list is a single loading row, and the title is not shown.
        if (datas.isEmpty()) return 1
        // For example, 5 results give 7 rows (title, 5 results, footer) when hasMore is true, and
        // 6 rows when it is false.
        return if (hasMore) datas.size + 2 else datas.size + 1
    }

    /**
     * View types are the layout ids themselves, and onCreateViewHolder matches on them. The last
     * row is the footer only while hasMore is true.
     */
    override fun getItemViewType(position: Int) =
            if (datas.isEmpty() || (hasMore && position == itemCount - 1)) {
                R.layout.recycler_item_item_result_loading
            } else {
                if (position == 0) R.layout.recycler_item_item_result_title else R.layout.recycler_item_item_result
            }

    internal class ItemViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
        val itemResultLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_item_result) }
        val ivPic by lazy { itemView.findViewById<ImageView>(R.id.iv_pic) }
        val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        val tvPrice by lazy { itemView.findViewById<TextView>(R.id.tv_price) }
        val tvFrom by lazy { itemView.findViewById<TextView>(R.id.tv_from) }
    }

    internal class LoadingViewHolder(itemView: View) : ViewHolder(itemView) {
        val loadingView by lazy { itemView.findViewById<View>(R.id.loading_view) }
    }

    private class TitleViewHolder(itemView: View) : ViewHolder(itemView)
}
