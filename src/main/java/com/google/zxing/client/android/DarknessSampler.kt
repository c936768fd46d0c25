/*
 * Tracks scene brightness from preview frames, taking at most one sample per interval and dropping
 * other calls without a message. Each sample is the average byte value, 0 to 255, of a sparse walk
 * over the frame's first width*height bytes. That average goes into a three-slot ring, and a
 * message to the given handler reports whether all three recent averages are dark.
 */
package com.google.zxing.client.android

import android.os.Handler

class DarknessSampler {
    private val samples = longArrayOf(255, 255, 255)
    private var index = 0
    /**
     * Starts at construction time, so the first frame is sampled only after one interval has
     * passed.
     */
    private var lastSampleTime = System.currentTimeMillis()

    companion object {
        private var intervalMillis: Int = 300
        private var sampleStep: Int = 30
        private var darkThreshold: Int = 60
    }
    /**
     * Runs at most once per 300 ms and averages every 30th byte of the first width*height bytes;
     * 640x480 gives 10,240 samples.
     */
    fun sample(data: ByteArray, width: Int, height: Int, handler: Handler?, what: Int) {
        val startTime = System.currentTimeMillis()
        if (startTime - lastSampleTime < intervalMillis)
            return
        lastSampleTime = startTime
        var sum: Long = 0

        val total = width.toLong() * height
        var i = 0
        while (i < total) {
            (data.getOrNull(i.toInt()))?.let {
                // Masking with 255 reads the byte as unsigned, so a byte of -1 counts as 255.
                sum += it.toLong() and 255
            } ?: break
            i += sampleStep
        }

        val average = sum / (total / sampleStep)
        // Three-slot ring seeded bright, so dark needs three straight samples at or below 60.
        index %= samples.size
        samples[index] = average

        var darkCount = 0
        samples.forEach {
            if (it <= Companion.darkThreshold) {
                darkCount += 1
            }
        }

        // 1 only when every recent sample is at or below the dark threshold
        val dark = darkCount == samples.size

        // arg1 carries the dark flag, arg2 the average.
        handler?.obtainMessage(
            what,
            if (dark) 1 else 0,
            average.toInt(), null)?.sendToTarget()
        index++
    }
}
