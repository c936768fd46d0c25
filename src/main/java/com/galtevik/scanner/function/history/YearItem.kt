package com.galtevik.scanner.function.history

import com.galtevik.scanner.R

/**
 * Header row that shows a year string above that year's records.
 */
class YearItem(obj: String) : ListItem<String>(R.layout.history_list_item_year, obj)
