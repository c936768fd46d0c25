/*
 * Reads two history-list item margins from dimension resources once, when the class first loads,
 * and keeps them as ints truncated from the float dimensions.
 */
package com.galtevik.scanner.function.history;

import com.android.absbase.utils.DimenUtils;
import com.galtevik.scanner.R;

public final class HistoryListDimens
{
    public static final int marginLeft = (int) DimenUtils.getDimension(R.dimen.history_list_scan_item_margin_left);
    public static final int marginTop = (int) DimenUtils.getDimension(R.dimen.history_list_scan_item_margin_top);

    public static final int getMarginLeft()
    {
        return marginLeft;
    }

    public static final int getMarginTop()
    {
        return marginTop;
    }
}
