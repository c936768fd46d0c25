package com.android.absbase.helper.log

// Names the tree also calls the log by.
typealias AppLog = Logger
typealias LogPrinter = Logger
typealias LogUtils = Logger
