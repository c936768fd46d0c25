/*
 * Turns a comma-separated list of key:weight entries into a 100-slot table in which each key fills
 * a share of slots in proportion to its weight. pickRandom draws a uniform slot, which gives a
 * weighted random choice. Until parse fills the table, every slot is null.
 */
package com.Z.core

import java.util.Random
import kotlin.math.roundToInt

class RandomPicker {
    private var items: Array<String?> = arrayOfNulls(100)
    
    fun pickRandom(): String? {
        val index = Random().nextInt(100)
        return items[index]
    }
    
    override fun toString(): String = items.contentToString()
    
    companion object {
        fun parse(str: String): RandomPicker {
            val picker = RandomPicker()
            val sum: Int
            lateinit var keys: Array<String>
            lateinit var weights: Array<Float>
            // Blank input splits into a single empty entry, which is dropped, so takeIf fails and
            // an all-null picker is returned.
            sum = str.trim { it <= ' ' }.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }
                .takeIf { it.isNotEmpty() }
                ?.let { pairs ->
                    var total = 0
                    var noWeight = true
                    keys = Array(pairs.size) { "" }
                    weights = Array(pairs.size) { 0f }
                    pairs.forEachIndexed { index, pair ->
                        pair.trim { it <= ' ' }
                            .split("\\s*:\\s*".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .also { parts ->
                                keys[index] = parts[0]
                                // An entry with no weight, or with a non-integer weight, adds 0 to
                                // the total and gets weight 0. noWeight stays true only if no
                                // entry has a parseable weight.
                                if (parts.size > 1) {
                                    total += parts[1].toIntOrNull()
                                        ?.apply { noWeight = false }
                                        ?: 0
                                }
                                weights[index] = (parts.getOrNull(1)?.toIntOrNull() ?: 0).toFloat()
                            }
                    }
                    // With no weights at all, each key gets weight 1 and the split is equal. For
                    // example, "a,b,c" gives 33 slots per key.
                    if (noWeight) {
                        weights = Array(pairs.size) { 1f }
                        total = pairs.size
                    }
                    total
                } ?: return picker
            val transKeys = ArrayList<String>()
            keys.forEachIndexed { index, key ->
                val line = (weights[index] / sum * 100).roundToInt()
                val newKeyLine = ArrayList<String>(line).apply {
                    repeat(line) {
                        add(key)
                    }
                }
                transKeys.addAll(newKeyLine)
            }
            // Pad the table up to 100 slots left over from rounding
            for (i in transKeys.size..99) {
                // Both i and the list size grow by one per step, so their difference stays zero
                // and every padded slot gets keys[0].
                transKeys.add(keys[(i - transKeys.size) % keys.size])
            }
            picker.items = transKeys.toTypedArray<String?>()
            return picker
        }
        
    }
}
