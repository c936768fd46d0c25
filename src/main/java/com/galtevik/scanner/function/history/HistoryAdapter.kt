/*
 * Feeds the history list a mixed sequence of rows (year and date headers, result rows, grouped
 * scan grids, ads, a bottom placeholder and an empty-state row), using each item's layoutRes both
 * as the view type and as the layout to inflate. Each created holder is stored in its root view's
 * tag, so the adapter's shared click and long-click handlers can recover the bound position and
 * item and pass them to HistoryListener. Assigning items or isSelectionMode rebinds every row. In
 * selection mode, checkbox and grid toggles write into ListItem.checked, then refresh the
 * fragment's delete button and select-all checkbox from the whole list.
 */
package com.galtevik.scanner.function.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.absbase.AppContext
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.google.zxing.client.android.history.HistoryItem
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.URIParsedResult
import com.lorbelix.cache.BaseBean
import com.galtevik.scanner.R
import com.galtevik.scanner.ad.AdItemBean
import com.galtevik.scanner.ad.FlowAdView
import com.galtevik.scanner.function.preview.ResultStyles
import com.galtevik.scanner.function.preview.WebSafeCheckLayout
import com.galtevik.scanner.function.result.URIResultHandler
import com.galtevik.scanner.ui.HistoryFragment
import com.galtevik.scanner.ui.MainActivity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The adapter itself is the click and long-click listener shared by all holders, and it reaches
 * into the fragment for the delete button and select-all checkbox.
 */
class HistoryAdapter(val context: Context, val fragment: HistoryFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, View.OnLongClickListener {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    var listener: HistoryListener? = null
    /**
     * Assigning a new list rebinds all rows with notifyDataSetChanged; changing an existing list's
     * contents reports nothing.
     */
    var items = listOf<ListItem<*>>()
        set(items) {
            field = items
            notifyDataSetChanged()
        }
    /**
     * A full rebind makes checkboxes, time labels and the placeholder height switch modes
     * together.
     */
    var isSelectionMode = false
        set(selectionMode) {
            field = selectionMode
            notifyDataSetChanged()
        }

    /**
     * Items whose checked is null are skipped. The result is true only if at least one item is
     * checked and none is unchecked. For example [true, null, false] gives false, and a list with
     * only null entries also gives false.
     */
    val isAllSelected: Boolean
        get() {
            var hasNotSelected = false
            var hasSelected = false
            for (item in items) {
                val checked = item.checked ?: continue
                if (checked) {
                    hasSelected = true
                } else {
                    hasNotSelected = true
                }
            }

            return hasSelected && !hasNotSelected
        }

    /**
     * Items with null checked are left alone. For a ScanGroupItem, every grid bean's enabled flag
     * is also set, so the cells match the group.
     */
    fun selectAll(selected: Boolean) {
        for (item in items) {
            if (item.checked == null) continue
            item.checked = selected
            if (item is ScanGroupItem) {
                item.data.forEach {
                    it.enabled = selected
                }
            }
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        val view = inflater.inflate(viewType, parent, false)
        val holder = when (viewType) {
            R.layout.history_list_item_data -> DataViewHolder(view)
            R.layout.history_list_item_date -> DateViewHolder(view)
            R.layout.history_list_item_year -> YearViewHolder(view)
            // The placeholder row is collapsed to zero height in selection mode and is 95dp tall
            // otherwise.
            R.layout.history_list_item_placeholder -> object : HistoryViewHolder(view) {
                private val placeholder: FrameLayout =
                    itemView.findViewById(R.id.fl_placeholder)

                override fun bind(position: Int, item: ListItem<*>) {
                    super.bind(position, item)
                    val lp = placeholder.layoutParams
                    if (isSelectionMode) {
                        lp.height = 0
                    } else {
                        lp.height = ScreenUtils.dpToPx(95f)
                    }
                    placeholder.layoutParams = lp
                }
            }
            R.layout.ad_item_bar -> AdViewHolder(view)
            R.layout.history_list_item_empty -> object : HistoryViewHolder(view) {
                private val button: Button =
                    itemView.findViewById(R.id.btn_scan)

                init {
                    // The context must be a MainActivity, or this cast throws on click.
                    button.setOnClickListener {
                        (context as MainActivity).popFragment()
                    }
                }
            }
            // A grouped row shows its beans in a nested three-column staggered grid.
            R.layout.history_list_scan_item_data -> object : HistoryViewHolder(view) {
                private val recyclerView: RecyclerView? =
                    itemView.findViewById(R.id.rv_scan_item)
                private val spanCount = 3
                private val gridAdapter = HistoryGridAdapter(context,
                    object : HistoryGridAdapter.SelectionListener {
                        // In selection mode, the group's checked flag takes the last toggled
                        // cell's state. Outside selection mode, the toggle becomes a sub-item
                        // click for this row.
                        override fun onItemToggled(bean: BaseBean, selected: Boolean) {
                            if (isSelectionMode) {
                                item?.checked = selected
                                // The delete button is enabled as soon as any HistoryResultItem is
                                // checked or any grid cell in any ScanGroupItem is enabled.
                                var enable = false
                                for (item in items) {
                                    if (item.checked == true && item is HistoryResultItem) {
                                        enable = true
                                        break
                                    }
                                    if (item is ScanGroupItem) {
                                        item.data.find { it.enabled }?.let {
                                            enable = true
                                        }
                                        if (enable) {
                                            break
                                        }
                                    }
                                }
                                // The !! throws if the fragment has no delete button when a cell
                                // is toggled.
                                fragment.deleteButton!!.isEnabled = enable
                                val cb = fragment.selectAllCheckBox
                                cb?.isChecked = (isAllSelected)

                                // The select-all checkbox gets both isChecked and isSelected from
                                // the same isAllSelected result.
                                fragment.selectAllCheckBox?.isSelected = isAllSelected
                            } else {
                                // view.tag is assigned after this holder is built, but this line
                                // only runs when a cell is tapped, by which point the tag is
                                // present.
                                val holder = view.tag as? HistoryViewHolder
                                holder?.let {
                                    listener?.onSubItemClick(it.itemPosition, it.item, bean)
                                }
                            }
                        }

                        // Reads the outer adapter's flag on every access, so the grid always sees
                        // the current mode.
                        override val isSelectionMode: Boolean
                            get() = this@HistoryAdapter.isSelectionMode
                    }, spanCount)

                init {
                    val layoutManager =
                        StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                    // Cell spacing comes from the history_list_scan_item_margin_interval
                    // dimension, and the side margin from HistoryListDimens.
                    val spacingItemDecoration = SpacingItemDecoration(context,
                        DimenUtils.getDimen(R.dimen.history_list_scan_item_margin_interval).toInt(),
                        HistoryListDimens.marginLeft,
                        2)

                    // If the layout has no rv_scan_item, grid setup is skipped, but the row's
                    // listeners below are still attached.
                    if (recyclerView != null) {
                        // With nested scrolling off, scroll gestures on the inner grid are left to
                        // the outer list.
                        recyclerView.isNestedScrollingEnabled = false
                        recyclerView.layoutManager = layoutManager
                        recyclerView.setHasFixedSize(true)
                        recyclerView.addItemDecoration(spacingItemDecoration)
                        recyclerView.adapter = gridAdapter
                        val lp = recyclerView.layoutParams as? RelativeLayout.LayoutParams
                        lp?.setMargins(HistoryListDimens.marginLeft, HistoryListDimens.marginTop,
                            HistoryListDimens.marginLeft,
                            HistoryListDimens.marginTop)
                    }
                    // A long press on the group row goes through the adapter's onLongClick to
                    // onItemLongClick.
                    view.setOnLongClickListener(this@HistoryAdapter)
                    // Clicks on the row itself do nothing; the grid cells handle them
                    view.setOnClickListener(EMPTY_CLICK_LISTENER)
                }

                override fun bind(position: Int, item: ListItem<*>) {
                    super.bind(position, item)
                    // Unchecked cast: the item's data must be a list of BaseBean. toList hands the
                    // grid its own list instance.
                    val data = item.data as List<BaseBean>
                    if (data.isNotEmpty()) {
                        gridAdapter.setItems(data.toList())
                    }
                }
            }
            else -> throw IllegalArgumentException("View type not recognized")
        }
        // The holder is kept in the root view's tag so onClick, onLongClick and the grid listener
        // can map a view back to its position and item.
        view.tag = holder
        return holder
    }

    /**
     * Every branch above builds a HistoryViewHolder, so this guard only stops holders created
     * elsewhere.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, listPosition: Int) {
        if (holder !is HistoryViewHolder) {
            return
        }
        holder.bind(listPosition, items[listPosition])
    }

    override fun getItemCount() = items.size

    /**
     * A layoutRes not listed in onCreateViewHolder makes it throw IllegalArgumentException.
     */
    override fun getItemViewType(position: Int) = items[position].layoutRes

    /**
     * Returns false when the view carries no holder or no listener is set, so the long press is
     * not consumed.
     */
    override fun onLongClick(view: View?): Boolean {
        val holder = view?.tag as? HistoryViewHolder
        return holder?.let {
            listener?.onItemLongClick(it.itemPosition, it.item)
        } ?: false
    }

    override fun onClick(view: View?) {
        val holder = view?.tag as? HistoryViewHolder
        holder?.let {
            listener?.onItemClick(it.itemPosition, it.item)
        }
    }

    interface HistoryListener {
        fun onItemClick(position: Int, item: ListItem<*>?)
        fun onSubItemClick(position: Int, item: ListItem<*>?, content: BaseBean)
        fun onItemLongClick(position: Int, item: ListItem<*>?): Boolean
    }

    /**
     * itemPosition stays -1 until the first bind, and afterwards holds the position from the
     * latest bind.
     */
    abstract class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemPosition = -1
            private set
        var item: ListItem<*>? = null
            private set

        /**
         * Overrides must call this first so itemPosition and item match what the row displays.
         */
        @CallSuper
        open fun bind(position: Int, item: ListItem<*>) {
            this.itemPosition = position
            this.item = item
        }
    }

    /**
     * item.data must be a String, or the cast in bind throws ClassCastException.
     */
    private class YearViewHolder(view: View) : HistoryViewHolder(view) {
        private val yearText: TextView? = itemView.findViewById(R.id.tv_year)

        override fun bind(position: Int, item: ListItem<*>) {
            super.bind(position, item)
            yearText?.text = (item.data as String)
        }
    }

    /**
     * Same contract as YearViewHolder: item.data must be a String.
     */
    private class DateViewHolder(view: View) : HistoryViewHolder(view) {
        private val dateText: TextView? = itemView.findViewById(R.id.tv_date)

        override fun bind(position: Int, item: ListItem<*>) {
            super.bind(position, item)
            dateText?.text = (item.data as String)
        }
    }

    /**
     * An inner class, so it can read isSelectionMode, items, fragment and context from the
     * adapter.
     */
    private inner class DataViewHolder(view: View) : HistoryViewHolder(view) {
        private val icon: ImageView? = itemView.findViewById(R.id.iv_icon)
        private val timeText: TextView? = itemView.findViewById(R.id.tv_time)
        private val titleText: TextView? = itemView.findViewById(R.id.tv_title)
        private val detailText: TextView? = itemView.findViewById(R.id.tv_detail)
        private val checkBox: CheckBox? = itemView.findViewById(R.id.cb_select)
        private val safeCheckLayout: WebSafeCheckLayout? = itemView.findViewById(R.id.web_safe_check)

        init {
            // The checkbox carries its holder so the change listener can find the bound item.
            checkBox?.tag = this
            // This also fires when bind sets isChecked, so each rebind writes the same value back
            // and refreshes the delete button and select-all state.
            checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                val holder = buttonView.tag as? HistoryViewHolder
                holder?.let {
                    it.item?.let { item ->
                        item.checked = isChecked
                    }
                }

                // Only HistoryResultItem rows count here. Enabled cells inside grouped grids are
                // not considered, unlike in the grid toggle path.
                val checkedItems = mutableListOf<ListItem<*>>()
                for (item in items) {
                    if (item.checked == true && item is HistoryResultItem) {
                        checkedItems.add(item)
                    }
                }
                // The !! throws if the fragment has no delete button when the checkbox changes.
                fragment.deleteButton!!.isEnabled = checkedItems.isNotEmpty()
                val cb = fragment.selectAllCheckBox
                cb?.isChecked = (isAllSelected)


                fragment.selectAllCheckBox?.isSelected = isAllSelected
            }

            itemView.setOnLongClickListener(this@HistoryAdapter)

            // In selection mode a tap flips the checkbox, which runs the change listener above.
            // Otherwise the tap becomes onItemClick through the adapter.
            itemView.setOnClickListener {
                if (isSelectionMode) {
                    if (checkBox != null) {
                        checkBox.isChecked = !checkBox.isChecked
                    }
                } else {
                    onClick(itemView)
                }
            }
        }

        override fun bind(position: Int, item: ListItem<*>) {
            super.bind(position, item)
            // item.data must be a HistoryItem. type stays null for any item that is not a
            // HistoryResultItem.
            val data = item.data as HistoryItem
            val type = (item as? HistoryResultItem)?.qrType
            val styleData = ResultStyles.getStyle(type)

            val result: String
            val displayAndDetails: String
            val time: String

            // The title prefers the style's name over the raw result text. The time is formatted
            // as hours, minutes and seconds, for example 14:05:09. A missing result shows the
            // empty-history strings and a blank time.
            if (data.result != null) {
                result = styleData.name ?: data.result!!.text
                displayAndDetails = data.displayAndDetails
                time = DateUtils.formatTime(data.result!!.timestamp,
                    SimpleDateFormat("HH:mm:ss", Locale.getDefault()))
            } else {
                val resource = AppContext.getAppContext().resources
                result = resource.getString(R.string.history_empty)
                displayAndDetails = resource.getString(R.string.history_empty_detail)
                time = ""
            }
            // Both branches set the background and scale type, so a recycled row does not keep the
            // other style's settings.
            if (styleData.iconHasBackground) {
                val iconBackground =
                    ResourcesCompat.getDrawable(context.resources, R.drawable.history_item_icon_bg,
                        null)
                icon?.background = iconBackground
                icon?.scaleType = ImageView.ScaleType.CENTER_INSIDE

                ResultStyles.applyStyle(type, icon, false)
            } else {
                icon?.background = null
                icon?.scaleType = ImageView.ScaleType.FIT_XY
            }

            val iconRes = styleData.iconId
            // An iconId of 0 skips setImageResource.
            if (iconRes != 0) {
                icon?.setImageResource(iconRes)
            }

            timeText?.text = time
            titleText?.text = result
            // Every space becomes " | ", so "a b c" is shown as "a | b | c".
            val displayAndDetailsList = displayAndDetails.replace(" ", " | ")
            detailText?.text = displayAndDetailsList

            checkBox?.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            checkBox?.isChecked = (item.checked == true)

            timeText?.visibility = if (isSelectionMode) View.GONE else View.VISIBLE
            // A URI type requires a HistoryResultItem whose resultHandler is a URIResultHandler
            // holding a URIParsedResult; otherwise the casts throw.
            if (type === ParsedResultType.URI) {
                safeCheckLayout?.visibility = View.VISIBLE
                val resultItem = item as HistoryResultItem
                var safeType = resultItem.safeType
                // A null safeType, or 3, starts a check on the URI. The callback stores the
                // outcome in the item, so later binds take the setType branch.
                if (safeType == null || safeType == 3) {
                    safeCheckLayout?.setOnCheckListener { i -> resultItem.safeType = i }
                    val handler: URIResultHandler =
                        resultItem.resultHandler as URIResultHandler
                    val uri = (handler.result as URIParsedResult).uri
                    safeCheckLayout?.setUri(uri)
                } else {
                    safeCheckLayout?.setType(safeType)
                }
            } else {
                safeCheckLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * The row is filled only when the inflated root is a FlowAdView; item.data must be an
     * AdItemBean.
     */
    private class AdViewHolder(private val view: View) : HistoryViewHolder(view) {
        override fun bind(position: Int, item: ListItem<*>) {
            super.bind(position, item)
            val adView = view as? FlowAdView
            adView?.let {
                adView.adLayoutId = R.layout.sc_layout_style_inapp2
                adView.bindAd(item.data as AdItemBean)
            }
        }
    }

    companion object {
        /**
         * A single shared no-op listener, so taps on grouped rows are consumed without any action.
         */
        private val EMPTY_CLICK_LISTENER = View.OnClickListener { }
    }
}
