/*
 * Gives a deterministic per-user rollout check, backed by the default Prefs store.
 */
package com.Z.core.config

import com.android.absbase.utils.Prefs
import java.util.Random

/**
 * A/B split: each test id gets this user's fixed bucket 0..99 (drawn once, then stored), and the
 * test is on when the bucket is below [percent].
 */
object AbTestGate {
    fun shouldEnable(id: Int, percent: Int): Boolean {
        val prefs = Prefs.getInstance()
        var bucket = prefs.getInt("ab_bucket_$id", -1)
        // A value of -1 marks no bucket yet; stored buckets are always 0 to 99.
        if (bucket < 0) {
            bucket = Random().nextInt(100)
            prefs.putInt("ab_bucket_$id", bucket)
        }
        // For example, bucket 37 is on with percent 50 and off with percent 30; percent 0 is never
        // on, and 100 is always on.
        return bucket < percent
    }
}
