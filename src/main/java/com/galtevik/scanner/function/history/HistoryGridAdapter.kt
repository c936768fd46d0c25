/*
 * Shows scanned images in a fixed-column grid of square cells, each loaded through Glide and
 * cropped to the computed cell width. setItems replaces the whole list and redraws it. The
 * SelectionListener decides how taps behave. While its isSelectionMode is true, each cell shows a
 * check icon, and a tap flips the bean's enabled flag and reports whether every item is now
 * enabled. Otherwise a tap just reports the bean.
 */
package com.galtevik.scanner.function.history

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorbelix.cache.BaseBean
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.widget.ShineImageView
import com.galtevik.scanner.utils.BitmapUtils

class HistoryGridAdapter(private val context: Context, private var listener: SelectionListener?,
                          private var columns: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)
    private var items: List<BaseBean> = ArrayList()
    private var radius = DimenUtils.getDimension(R.dimen.history_list_scan_item_radius).toInt()
    private var marginLeft = DimenUtils.getDimension(R.dimen.history_list_scan_item_margin_left).toInt()
    private var marginInterval = DimenUtils.getDimension(R.dimen.history_list_scan_item_margin_interval).toInt()
    /**
     * Cell side is the screen width minus both outer margins and an interval on each side of every
     * column, split evenly. For example, 1080 px with margins 16 and 4 and 3 columns gives (1080 -
     * 32 - 24) / 3 ≈ 341.3, truncated to 341 where used. It is computed once, at construction.
     */
    private var itemWidth = (ScreenUtils.getScreenWidth() - marginLeft * 2 - marginInterval * 2 * columns).toFloat() / columns

    fun getListener(): SelectionListener? {
        return listener
    }

    fun getItems(): List<BaseBean> {
        return items
    }

    fun setItems(items: List<BaseBean>) {
        this.items = items
        // Redraws every row, since no diff is computed; the list is kept by reference, so bean
        // toggles show up in the caller's list.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.history_list_scan_item_item, parent, false)
        val itemViewHolder = ImageViewHolder(view, itemWidth.toInt())
        view.tag = itemViewHolder
        return itemViewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Only ImageViewHolder, the one kind onCreateViewHolder makes, is bound; anything else is
        // skipped.
        val imageHolder = holder as? ImageViewHolder ?: return
        (imageHolder.imageView as? ShineImageView)?.startShine()
        (imageHolder.imageView as? ShineImageView)?.setRadius(radius)
        // With a non-Activity context no load starts, and the shine started above keeps running.
        val activity = context as? Activity
        if (activity != null) {
            // A local imagePath wins over imageUrl when both are set.
            Glide.with(activity).asBitmap().load(item.imagePath ?: item.imageUrl)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        (imageHolder.imageView as? ShineImageView)?.stopShine(false)
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                    dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        val bitmap = resource?.let {
                            BitmapUtils.scaleAndCrop(it, itemWidth.toInt(), itemWidth.toInt())
                        }
                        (imageHolder.imageView as? ShineImageView)?.stopShine(true)
                        bitmap?.let { (imageHolder.imageView as? ShineImageView)?.setImageBitmap(it) }
                        // Returning true stops Glide from setting the uncropped bitmap itself, so
                        // only the square-cropped copy reaches the view; a null resource leaves
                        // the view unchanged.
                        return true
                    }
                }).into(imageHolder.imageView)
        }

        // Check if the result is in selection mode and set the "select" icon.
        if (listener != null && listener!!.isSelectionMode) {
            imageHolder.checkView.visibility = View.VISIBLE
            imageHolder.checkView.setImageResource(if (item.enabled) R.drawable.icon_system_click_normal
            else R.drawable.icon_system_click_select)
        } else {
            imageHolder.checkView.visibility = View.GONE
        }

        // The click lambda captures this bind's item, so rebinding the holder points it at the new
        // position's bean.
        imageHolder.imageView.setOnClickListener {
            // If in selection mode
            if (getListener() != null && getListener()!!.isSelectionMode) {
                // Mutates the bean inside items directly, so the all-enabled check below and later
                // binds see the new state.
                item.enabled = !item.enabled
                // Update the "select" icon.
                imageHolder.checkView.setImageResource(if (item.enabled) R.drawable.icon_system_click_normal
                else R.drawable.icon_system_click_select)

                getListener()?.let { listener ->
                    // Check if there are any unselected items.
                    val firstUnCheck = getItems().find { !it.enabled }
                    // Tell the listener whether all items are now selected.
                    listener.onItemToggled(item, (firstUnCheck == null))
                }
            } else {
                // Outside selection mode a tap is reported with allChecked always false.
                getListener()?.onItemToggled(item, false)
            }
        }

    }


    /**
     * Forces the image view to a square of the given size; if the inflated view has no layout
     * params, the size is left to the layout.
     */
    class ImageViewHolder(view: View, private val size: Int) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val checkView: ImageView = view.findViewById(R.id.iv_check)

        init {
            val layoutParams = imageView.layoutParams
            if (layoutParams != null) {
                layoutParams.width = size
                layoutParams.height = size
            }
        }
    }

    /**
     * isSelectionMode is read at every bind and every tap, so switching modes needs a redraw for
     * check icons to appear or hide.
     */
    interface SelectionListener {
        fun onItemToggled(data: BaseBean, allChecked: Boolean)

        val isSelectionMode: Boolean
    }
}
