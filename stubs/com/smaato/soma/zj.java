// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.internal.r.B_2;

// An ad response: status, error code and text, ad type and, for a native ad, its content.
public class zj {
    private final BannerStatus status;
    private final ErrorCode errorCode;
    private final AdType adType;
    private final B_2 content;

    public zj(ErrorCode errorCode, AdType adType, B_2 content) {
        this.status = errorCode == ErrorCode.NO_ERROR ? BannerStatus.SUCCESS : BannerStatus.ERROR;
        this.errorCode = errorCode;
        this.adType = adType;
        this.content = content;
    }

    public static zj forAdspace(long adspaceId, AdType adType) {
        if (adspaceId <= 0) return new zj(ErrorCode.UNKNOWN_PUBLISHER_OR_ADSPACE_ID, null, null);
        return new zj(ErrorCode.NO_ERROR, adType, adType == AdType.NATIVE ? new B_2() : null);
    }

    public BannerStatus B() {
        return status;
    }

    public ErrorCode V() {
        return errorCode;
    }

    public String A() {
        return errorCode == ErrorCode.NO_ERROR ? "" : "Unknown publisher or adspace id";
    }

    public AdType E() {
        return adType;
    }

    public B_2 Y() {
        return content;
    }
}
