/*
 * Row for one history entry, adding its ResultHandler and parsed type to the generic ListItem.
 * Equality still comes from ListItem, which compares only the hash of the wrapped HistoryItem.
 */
package com.galtevik.scanner.function.history

import com.google.zxing.client.android.history.HistoryItem
import com.google.zxing.client.android.result.ResultHandler
import com.google.zxing.client.result.ParsedResultType
import com.galtevik.scanner.R

class HistoryResultItem(data: HistoryItem, index: Int,
                        val resultHandler: ResultHandler,
                        val qrType: ParsedResultType,
                        checked: Boolean) : ListItem<HistoryItem>(R.layout.history_list_item_data, data, index, checked) {

    var safeType: Int? = null

    override fun toString(): String {
        return "HistoryItem(resultHandler=$resultHandler, qrType=$qrType, safeType=$safeType)"
    }
}
