package com.galtevik.scanner.ad

/** The ad row's data in the history list is the row's AdContainer. */
typealias AdItemBean = AdContainer
