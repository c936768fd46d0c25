/*
 * Wraps an AdContainer as a list row using the ad_item_bar layout.
 */
package com.galtevik.scanner.function.history

import com.galtevik.scanner.R
import com.galtevik.scanner.ad.AdContainer

class AdBarItem(obj: AdContainer) : ListItem<AdContainer>(R.layout.ad_item_bar, obj)
