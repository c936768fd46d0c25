/*
 * Builds a three-column grid from ShareItemTypes.shareItems, where each cell shows the item's
 * title and either its normal or its premium icon. A tap looks the item up in the same list by
 * position. It then either opens ShareQRCodeFragment for that type or starts BillingActivity, as
 * isLocked decides.
 */
package com.galtevik.scanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galtevik.scanner.R
import com.galtevik.scanner.bean.ShareItem
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.encode.util.ListItemAdapter
import com.galtevik.scanner.function.encode.util.ViewHolder
import com.galtevik.scanner.function.generator.ShareItemTypes

/**
 * The SHARE tab: the types of code to create; picking one opens the create form for it. A locked
 * type (shown with its premium icon) opens the paywall while premium is not bought.
 */
class ShareFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridView(inflater.context)
        grid.numColumns = 3
        grid.adapter = object : ListItemAdapter<ShareItem>(inflater.context, ShareItemTypes.shareItems, R.layout.item_share_type) {
            override fun bindView(holder: ViewHolder, item: ShareItem) {
                // Uses the same isLocked test as the tap handler, so a premium icon marks the
                // items whose tap opens billing.
                holder.rootView.findViewById<ImageView>(R.id.share_type_icon).setImageResource(if (isLocked(item)) item.premiumIcon else item.iconRes)
                holder.rootView.findViewById<TextView>(R.id.share_type_title).setText(item.title)
            }
        }
        grid.setOnItemClickListener { _, _, position, _ ->
            val item = ShareItemTypes.shareItems[position]
            if (isLocked(item)) {
                BillingActivity.startBillingEnter(requireContext(), "share_type")
            } else {
                // Passes MainActivity's simple class name as the third argument.
                ShareQRCodeFragment.showShareItem(parentFragmentManager, item.type, MainActivity::class.java.simpleName)
            }
        }
        return grid
    }

    /**
     * Locked only when all three conditions hold. Example: an item with lock true is unlocked
     * while billing is disabled, so every type opens directly when billing is off.
     */
    private fun isLocked(item: ShareItem) = item.lock && BillingManager.isEnabled() && !BillingManager.hasPurchased()
}
