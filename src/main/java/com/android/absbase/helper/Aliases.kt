package com.android.absbase.helper

// Names the tree also calls the log by.
typealias Logger = com.android.absbase.helper.log.Logger
typealias LogHelper = com.android.absbase.helper.log.Logger
