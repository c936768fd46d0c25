/*
 * A tappable row showing a title and the chosen string. A tap opens a dialog listing the items
 * given to setData; picking one updates selection, value and the shown text, notifies
 * onItemSelectedListener and closes the dialog. Title, value text colour and a dimension come from
 * the ShareItemDropdown styled attributes at construction, and setTitle can replace the title
 * later. The row's views are bound in onFinishInflate, so setters called before inflation only
 * store their values.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R

class ShareItemDropdown @JvmOverloads constructor(private val mContext: Context, set: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(mContext, set, defStyleAttr), View.OnClickListener {
    private var titleView: TextView? = null
    private var valueView: TextView? = null
    private var items: List<String>? = null
    private var dialog: AlertDialog? = null
    private var textColor = Color.BLACK
    private var dimensionPx = ScreenUtils.dpToPx(50.0f)
    private var title: String? = null

    var onItemSelectedListener: OnItemSelectedListener? = null

    /**
     * The chosen string; it changes only through selection's setter.
     */
    var value: String? = null
        private set

    /**
     * Setting the index also updates value and the shown text; an index outside items gives a null value.
     */
    var selection = 0
        set(index) {
            field = index
            // For example, items ["A","B"] with index 1 gives "B"; index 5 gives null and clears
            // the shown text.
            value = items?.getOrNull(index)
            valueView?.text = value
        }

    init {
        // Attribute indices 1, 2 and 0 give the title, text colour and dimension; any that are
        // missing keep the defaults above.
        mContext.obtainStyledAttributes(set, R.styleable.ShareItemDropdown).apply {
            title = getString(1)
            textColor = getColor(2, textColor)
            dimensionPx = getDimension(0
                    , dimensionPx.toFloat()).toInt()
        }.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById<TextView>(R.id.title)
        valueView = findViewById<TextView>(R.id.value)

        titleView?.text = title
        valueView?.setTextColor(textColor)
        // The row listens to its own clicks, and onClick checks the id so that only this view
        // opens the dialog.
        setOnClickListener(this)
    }

    fun setTitle(title: String) {
        titleView?.let { it.text = title }
        this.title = title
    }

    fun setData(data: List<String>) {
        this@ShareItemDropdown.items = data
        // Shows the first item, or an empty text for an empty list, without changing selection or
        // value.
        valueView?.let { it.text = data.getOrNull(0) ?: "" }
    }

    override fun onClick(v: View?) {
        if (v?.id == id) {
            showDropdown()
        }
    }

    private fun showDropdown() {
        // Any earlier dialog is dismissed so that only one is open at a time.
        dialog?.dismiss()
        dialog = AlertDialog.Builder(context).create().also {
            // The dialog is shown before its window content is replaced with the dropdown layout
            // and a transparent background.
            it.show()
            it.window?.apply {
                setContentView(R.layout.layout_dialog_share_dropdown)
                setBackgroundDrawableResource(R.color.transparent)
            }?.apply {
                // These lookups run on the dialog window, and the casts throw if the layout lacks
                // any of these ids.
                val title = findViewById<View>(R.id.title) as TextView
                val cancel = findViewById<View>(R.id.cancel) as View
                val list = findViewById<View>(R.id.list) as ListView
                title.text = this@ShareItemDropdown.title
                cancel.setOnClickListener(CancelClickListener(it))
                list.adapter = object : BaseAdapter() {
                    override fun getItem(position: Int): Any {
                        // Only reached for positions below getCount, which is zero when items is
                        // null.
                        return items?.get(position)!!
                    }

                    override fun getItemId(position: Int): Long {
                        return position.toLong()
                    }

                    override fun getCount(): Int {
                        return items?.size ?: 0
                    }

                    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                        // Reuses the recycled row when it is a ViewGroup and inflates a new one
                        // otherwise; a null item shows as unknown.
                        val item = items?.get(position)
                        (convertView as? ViewGroup ?: LayoutInflater.from(mContext)
                                .inflate(R.layout.layout_dialog_share_dropdown_item, parent, false) as ViewGroup).also {
                            it.findViewById<TextView>(R.id.text).apply {
                                text = item ?: "unknown"
                                // The click handler reads the row's position from this tag, which
                                // is set on every binding.
                                tag = position
                                setOnClickListener {
                                    val pos = tag as Int
                                    // For example, with items ["A","B","C"], tapping the third row
                                    // sets selection to 2 and value to "C", then calls
                                    // onItemSelected(2).
                                    this@ShareItemDropdown.selection = pos
                                    val itemText = items?.get(pos)
                                    valueView?.text = itemText
                                    onItemSelectedListener?.onItemSelected(pos)
                                    // The dialog is dismissed; each click on the view
                                    // builds a new one.
                                    dialog?.dismiss()
                                }
                            }
                        }.also {
                            return it
                        }
                    }
                }
            }

            // The dialog is shown again once its window content and list adapter are set up.
            it.show()
        }
    }

    fun interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
