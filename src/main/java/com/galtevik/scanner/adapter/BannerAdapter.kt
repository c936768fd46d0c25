/*
 * RecyclerView adapter for an endlessly looping banner strip. Each row inflates layoutId and shows
 * an image resource from bannerStyle, loaded with Glide, plus a caption from stringRes. Both are
 * picked by taking the position modulo the size of their list.
 */
package com.galtevik.scanner.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galtevik.scanner.R

class BannerAdapter(private val context: Context, private val layoutId: Int, private val bannerStyle: ArrayList<Int>, private val stringRes: ArrayList<String>) : BaseItemAdapter<String>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder.createViewHolder(context, parent, layoutId)
    }

    /**
     * Both lists must be non-empty, or the modulo throws ArithmeticException. Example: with three
     * images and two captions, position 4 shows image 1 and caption 0.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as? ViewHolder
        viewHolder?.apply {
            Glide.with(this@BannerAdapter.context)
                    .load(bannerStyle[position % bannerStyle.size])
                    .into(getView<ImageView>(R.id.iv_small_banner))
            getView<TextView>(R.id.tv_small_banner_text).text = stringRes[position % stringRes.size]
        }
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE  // positions wrap around the lists, giving an endless scroll
    }

    /**
     * Each position gets its own id, equal to the position itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
