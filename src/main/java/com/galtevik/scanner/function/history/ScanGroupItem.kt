/*
 * A checkable history row that holds a list of scan beans, shown in a grid layout.
 */
package com.galtevik.scanner.function.history

import com.lorbelix.cache.BaseBean
import com.galtevik.scanner.R

class ScanGroupItem(objs: List<BaseBean>, checked: Boolean) :
    ListItem<List<BaseBean>>(R.layout.history_list_scan_item_data, objs, checked = checked)
