/*
 * Banner loader fixed to the 250-high rectangle size; it inherits everything from FacebookBannerAd
 * except type id 14.
 */
package com.Z.B.B.B.facebook

import android.content.Context
import com.Z.core.config.view.IconProvider
import com.facebook.ads.AdSize

class FacebookMediumRectangleAd(context: Context, options: AudienceNetworkProvider.AdOptions = AudienceNetworkProvider.AdOptions())
    : FacebookBannerAd(context, options, AdSize.RECTANGLE_HEIGHT_250), IconProvider {

    override val type: Int get() {
        return 14
    }

}
