/*
 * Wraps a date label string as a list row using the date header layout.
 */
package com.galtevik.scanner.function.history

import com.galtevik.scanner.R

class DateHeaderItem(data: String) : ListItem<String>(R.layout.history_list_item_date, data)
