package com.galtevik.scanner.ui

import com.google.zxing.Result
import com.google.zxing.client.android.result.ResultHandler

/**
 * One code the capture tab decoded: zxing's result and the handler with the actions of its type.
 */
class ScanResult(val rawResult: Result, val resultHandler: ResultHandler)
