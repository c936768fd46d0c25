/*
 * Turns a JSON array of strategy rules into a BillingConfig of display and limit settings.
 * parseConfig goes through BillingConfig.create, which starts from the defaults in the init block
 * and then applies mergeRules. mergeRules reads the object merged by the RuleConfig base and
 * overwrites each setting. It parses optional RandomPicker values from "styleAb" and "bstyleAb".
 * It also collects per-SKU texts from "skus" into SkuConfig objects keyed by the SKU id.
 */
package com.galtevik.scanner.function.billing

import com.Z.core.AdSdk
import com.Z.core.RandomPicker
import com.dorbetor.rules.StrategyRules
import org.json.JSONArray
import org.json.JSONObject

class SkuConfigParser : StrategyRules<SkuConfigParser.BillingConfig?>() {
    override fun parseConfig(array: JSONArray): BillingConfig {
        return createConfig(array)
    }

    protected fun createConfig(jsonArray: JSONArray): BillingConfig {
        return BillingConfig.create(jsonArray)
    }

    /**
     * Every text field defaults to an empty string instead of null, so equals, hashCode and
     * toString never have to handle null.
     */
    class SkuConfig(
        val replaceSku: String,
        val title: String = "",
        val desc: String = "",
        val notifyTitle: String = "",
        val notifyDesc: String = "",
        private val price: String = ""
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SkuConfig) return false
            return replaceSku == other.replaceSku && title == other.title &&
                    desc == other.desc && notifyTitle == other.notifyTitle &&
                    notifyDesc == other.notifyDesc && price == other.price
        }

        override fun hashCode(): Int {
            var result = replaceSku.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + desc.hashCode()
            result = 31 * result + notifyTitle.hashCode()
            result = 31 * result + notifyDesc.hashCode()
            result = 31 * result + price.hashCode()
            return result
        }

        override fun toString(): String {
            return "SkuConfig(replaceSku=$replaceSku, title=$title, desc=$desc, notifyTitle=$notifyTitle, notifyDesc=$notifyDesc, price=$price)"
        }
    }

    class BillingConfig : RuleConfig() {
        var switchWaitDuration: Int
            private set
        /**
         * Kept private; callers see it only through isSwitchOn, which is true only for 1, so 0 or
         * 2 from JSON both read as off.
         */
        private var switchState: Int
        var style: Int
            private set
        var bannerInfo: String
            private set
        var bannerVideo: String
            private set
        var skuConfigs: HashMap<String, SkuConfig>
            private set
        var description: String
            private set
        var bannerBuyType: Int
            private set
        var cbaLimit: Int
            private set
        var sssLimit: Int
            private set
        var sswcCount: Int
            private set
        var ssmcId: Int
            private set
        var ssiIntervalMs: Long
            private set
        var sfnuFlag: Int
            private set

        init {
            switchState = 1
            style = 3
            bannerInfo = ""
            bannerVideo = ""
            skuConfigs = HashMap()
            description = ""
            bannerBuyType = -1
            // Depends on AdSdk.instance.isConsentGranted() when the config is built: 50 if consent
            // is granted, otherwise 100. A "cba" key in mergeRules then overrides it.
            cbaLimit = if (AdSdk.instance.isConsentGranted()) 50 else 100
            sssLimit = 3
            sswcCount = 1
            ssmcId = 1
            switchWaitDuration = 0
            // 600000 ms is ten minutes, which matches the "ssi" fallback of 10 that mergeRules
            // applies.
            ssiIntervalMs = 600000L
            sfnuFlag = 1
        }

        /**
         * Both pickers stay null unless mergeRules finds the matching "styleAb" or "bstyleAb" key.
         */
        var styleConfig: RandomPicker? = null
            private set
        var bannerStyleConfig: RandomPicker? = null
            private set

        val isSwitchOn: Boolean
            get() = switchState == 1

        protected override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val json = super.mergeRules(jsonArray)
            // These optInt calls pass the current field as the fallback, so an absent key keeps
            // the init default, e.g. no "style" leaves style at 3.
            switchState = json.optInt("switch", switchState)
            style = json.optInt("style", style)
            val styleAb = json.optString("styleAb", null)
            // optString with a null fallback returns null for a missing key, so the picker is
            // reset to null on every merge that lacks the key.
            styleConfig = if (styleAb != null) RandomPicker.parse(styleAb) else null
            val bstyleAb = json.optString("bstyleAb", null)
            bannerStyleConfig = if (bstyleAb != null) RandomPicker.parse(bstyleAb) else null
            // Text settings fall back to an empty string and are trimmed, so a value made only of
            // whitespace ends up empty.
            bannerInfo = json.optString("bi", "").trim()
            bannerVideo = json.optString("bv", "").trim()
            description = json.optString("desc", "").trim()
            bannerBuyType = json.optInt("bby", bannerBuyType)
            cbaLimit = json.optInt("cba", cbaLimit)
            sssLimit = json.optInt("sss", sssLimit)
            sswcCount = json.optInt("sswc", sswcCount)
            ssmcId = json.optInt("ssmcid", ssmcId)
            switchWaitDuration = json.optInt("sswd", switchWaitDuration)
            // "ssi" is given in minutes
            ssiIntervalMs = json.optInt("ssi", 10).toLong() * 60000L
            // Unlike most settings above, this falls back to a fixed 1 rather than the current
            // value; 1 is also the init default.
            sfnuFlag = json.optInt("sfnu", 1)

            val skus = json.optJSONObject("skus")
            if (skus != null) {
                // Each entry is added or replaced by key in the existing map, so keys absent from
                // this JSON keep earlier entries, and a key whose value is not a JSON object is
                // skipped.
                for (skuKey in skus.keys()) {
                    var skuConfig: SkuConfig? = null
                    val skuInfo = skus.optJSONObject(skuKey)
                    if (skuInfo != null) {
                        val rsku = skuInfo.optString("rsku", "").trim()
                        val skuTitle = skuInfo.optString("title", "").trim()
                        val skuDesc = skuInfo.optString("desc", "").trim()
                        val ntitle = skuInfo.optString("ntitle", "").trim()
                        val ndesc = skuInfo.optString("ndesc", "").trim()
                        val dprice = skuInfo.optString("dprice", "").trim()
                        skuConfig = SkuConfig(rsku, skuTitle, skuDesc, ntitle, ndesc, dprice)
                    }
                    if (skuConfig != null) {
                        skuConfigs[skuKey] = skuConfig
                    }
                }
            }

            return json
        }

        companion object {
            /**
             * Builds a config with the init defaults and merges the array into it once.
             */
            fun create(jsonObject: JSONArray): BillingConfig {
                return BillingConfig().apply { mergeRules(jsonObject) }
            }
        }
    }
}
