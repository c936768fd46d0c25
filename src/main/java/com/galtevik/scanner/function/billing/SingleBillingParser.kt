/*
 * Turns a JSON array of strategy rules into a SingleBillingConfig. parseConfig passes the array to
 * SingleBillingConfig.create, which runs mergeRules on a fresh config. mergeRules takes the object
 * merged by the RuleConfig base and reads a top-level "switch" flag. It then walks the "sbis"
 * object and groups one SingleBillingInfo per array entry under each key. SingleBillingInfo holds
 * values only; its equals, hashCode and toString cover all eleven fields.
 */
package com.galtevik.scanner.function.billing

import com.dorbetor.rules.StrategyRules
import org.json.JSONArray
import org.json.JSONObject

class SingleBillingParser : StrategyRules<SingleBillingParser.SingleBillingConfig?>() {
    override fun parseConfig(array: JSONArray): SingleBillingConfig {
        return createConfig(array)
    }

    protected fun createConfig(jsonArray: JSONArray): SingleBillingConfig {
        return SingleBillingConfig.create(jsonArray)
    }

    class SingleBillingInfo(
        private val sku: String,
        private val title: String?,
        private val dest: String?,
        private val subtitle: String?,
        private val subdest: String?,
        private val btnTitle: String?,
        private var bannerImagePath: String?,
        private var bannerVideoPath: String?,
        private val switchOn: Boolean,
        private val abGroup: Int,
        private val tag: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SingleBillingInfo) return false
            return sku == other.sku && title == other.title &&
                    dest == other.dest && subtitle == other.subtitle &&
                    subdest == other.subdest && btnTitle == other.btnTitle &&
                    bannerImagePath == other.bannerImagePath &&
                    bannerVideoPath == other.bannerVideoPath &&
                    switchOn == other.switchOn && abGroup == other.abGroup &&
                    tag == other.tag
        }

        /**
         * Folds the fields in the same order as equals using the multiplier 31, with a null string
         * adding 0 and switchOn adding 1 or 0, so objects that are equal also hash the same.
         */
        override fun hashCode(): Int {
            var result = sku.hashCode()
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (dest?.hashCode() ?: 0)
            result = 31 * result + (subtitle?.hashCode() ?: 0)
            result = 31 * result + (subdest?.hashCode() ?: 0)
            result = 31 * result + (btnTitle?.hashCode() ?: 0)
            result = 31 * result + (bannerImagePath?.hashCode() ?: 0)
            result = 31 * result + (bannerVideoPath?.hashCode() ?: 0)
            result = 31 * result + (if (switchOn) 1 else 0)
            result = 31 * result + abGroup
            result = 31 * result + tag.hashCode()
            return result
        }

        override fun toString(): String {
            return "SingleBillingInfo(sku=$sku, title=$title, dest=$dest, subtitle=$subtitle, subdest=$subdest, btnTitle=$btnTitle, bannerImagePath=$bannerImagePath, bannerVideoPath=$bannerVideoPath, switch=$switchOn, ab=$abGroup, tag=$tag)"
        }
    }

    class SingleBillingConfig : RuleConfig() {
        private var switchEnabled = true
        /**
         * getOrPut appends to an existing list, so a second mergeRules call on the same config
         * adds entries to each tag's list instead of replacing them.
         */
        private var infosByTag = HashMap<String, MutableList<SingleBillingInfo>>()

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val json = super.mergeRules(jsonArray)
            // A missing "switch" counts as 1, so the config stays enabled unless the key holds
            // some other value, e.g. 0 or 2 gives false.
            switchEnabled = json.optInt("switch", 1) == 1

            val sbis = json.optJSONObject("sbis")
            if (sbis != null) {
                val iterator = sbis.keys()
                while (iterator!= null && iterator.hasNext()) {
                    val tagName = iterator.next()
                    val array = sbis.optJSONArray(tagName)
                    val list = infosByTag.getOrPut(tagName) { mutableListOf() }
                    for (i in 0 until array.length()) {
                        val item = array.optJSONObject(i)
                        // Each entry follows the same rule as the top-level flag: it is on when
                        // the key is absent or equals 1.
                        val switchOn = item.optInt("switch", 1) == 1
                        // sku and tag use org.json's default for a missing key rather than null,
                        // which fits their non-null parameters. The text fields below pass null as
                        // the fallback, so an absent key stays null.
                        val sku = item.optString("sku")
                        val title = item.optString("title", null)
                        val dest = item.optString("dest", null)
                        val subtitle = item.optString("subtitle", null)
                        val subdest = item.optString("subdest", null)
                        val btnTitle = item.optString("btntitle", null)
                        val bannerImagePath = item.optString("bip", null)
                        val bannerVideoPath = item.optString("bvp", null)
                        // An entry without "abv" falls into group 1.
                        val abGroup = item.optInt("abv", 1)
                        val tag =item.optString("tag")
                        list.add(
                            SingleBillingInfo(
                                sku, title, dest, subtitle, subdest, btnTitle,
                                bannerImagePath, bannerVideoPath, switchOn, abGroup, tag
                            )
                        )
                    }
                }
            }
            // Returns the base-merged object unchanged, so a caller can read keys this method
            // ignores.
            return json
        }

        companion object {
            /**
             * Starts from an empty config (switch on, no tags) and merges the array into it once.
             */
            fun create(jsonObject: JSONArray): SingleBillingConfig {
                return SingleBillingConfig().apply { mergeRules(jsonObject) }
            }
        }
    }
}
