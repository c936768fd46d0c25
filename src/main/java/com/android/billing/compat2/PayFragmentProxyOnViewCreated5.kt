/*
 * Builds an event parameter bundle from an event block and records it through the reporter's sink
 * under the builder's name.
 */
package com.android.billing.compat2

import unnamed.EventParamsBlock
import unnamed.EventReporter

suspend fun payFragmentProxyOnViewCreated5() {
    System.currentTimeMillis()
    val event= EventParamsBlock()
    // 由事件填充参数
    val builder= EventParamsBuilder().apply { event.invoke(this) }
    val value= builder.bundle
    if(EventReporter.debug) {
        // Formats each key as key=value only when debug is on.
        val list= value.keySet().map { "$it=${value[it]}" }
        list.toString()
    }
    EventReporter.sink.record(value, builder.name)
}
