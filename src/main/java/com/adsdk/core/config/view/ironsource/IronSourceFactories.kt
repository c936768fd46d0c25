/*
 * Registers the IronSource network with ConfigHost under key "a10". Its provider maps slot types
 * to sizes 100, 101 and 103 and builds the matching banner, interstitial or rewarded loader. Each
 * of those loaders only reports an error from doLoad. canShow always returns false, because
 * isActivityShowable always does.
 */
package com.adsdk.core.config.view.ironsource

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost

object IronSourceFactories
{
	@JvmField val instance = this
	val factory: ConfigHost.Provider = object : ConfigHost.Provider {

		private var name: String? = null
		private var options: AdOptions? = null

		override val key: String get() = "a10"

		override fun getName(): String? {
			return name
		}

		override fun setName(name: String?) {
			this.name = name
		}

		fun getOptions(): AdOptions? {
			return options
		}

		override fun canShow(activity: Activity?): Boolean {
			return IronSourceFactories.isActivityShowable(activity)
		}

		override fun getListener(): AdOptions? {
			return IronSourceOptions(getName())
		}

		override fun createSession(type: Int, context: Context, options: AdOptions?): BaseAdLoader? {
			val opt = options ?: getOptions()
			// Options of any other type are wrapped in IronSourceOptions, with the provider name
			// and the source's isEnabled. copyFrom carries over the rest; null options give a
			// disabled IronSourceOptions.
			val op = when (opt) {
				is IronSourceOptions -> opt
				else -> IronSourceOptions(this.name, opt?.isEnabled ?: false).apply {
					opt?.let {
						copyFrom(it)
					}
				}
			}
			// Sizes 100, 101 and 103 map to the banner, interstitial and rewarded loaders;
			// anything else gives null.
			return when (type) {
				100 -> IronSourceBanner(context, op)
				101 -> IronSourceInterstitial(context, op)
				103 -> IronSourceRewarded(context, op)
				else -> null
			}
		}

		// Types 1 and 3 both give [100], and type 6 gives all three sizes.
		override fun getSizes(type: Int): Array<Int>? {
			return when (type) {
				1 -> arrayOf(100)
				3 -> arrayOf(100)
				4 -> arrayOf(101)
				5 -> arrayOf(103)
				6 -> arrayOf(
					100,
					101,
					103
				)
				else -> null
			}
		}

		override fun reset() {

		}
	}

	class IronSourceOptions(private val appKey: String?, enabled: Boolean = false) : AdOptions(enabled)

	// Always false, so the provider's canShow never claims an activity.
	fun isActivityShowable(activity: Activity?) = false
}
