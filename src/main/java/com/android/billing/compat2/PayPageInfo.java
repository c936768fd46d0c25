/*
 * An immutable description of a purchase page, which Android can pass through a Parcel. It holds
 * an id, style and banner settings, a list of Sku offers, display flags and two list-of-string
 * banner fields. The equals, hashCode and toString methods all cover the same sixteen fields.
 * writeToParcel and PayPageInfoCreator.createFromParcel have to read and write those fields in
 * exactly the same order. If a field is added, reordered or dropped on only one side, every value
 * after it is misread.
 */
package com.android.billing.compat2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.HashCombiner;
import unnamed.Intrinsics;

public final class PayPageInfo implements Parcelable {

    /**
     * In the parcel this list is stored as a count followed by the parcel form of each Sku.
     */
    public final List<Sku> skus;
    public final boolean showFree;
    public final boolean persuadePage;
    public final int defaultBtn;
    public final boolean arrowAnim;
    public final boolean lightAnim;
    public final boolean scaleAnim;
    public final double closeAlpha;
    public final boolean autoLogin;
    public final int freeSwitch;
    public final List<String> bannerImgs;
    public final List<String> bannerTexts;
    public final String id;
    public final String style;
    public final String bannerId;
    public final double bannerAspectRatio;

    /**
     * The six reference parameters are checked for null under their own names. The lists are
     * stored by reference, so later changes the caller makes to them show through this object.
     */
    public PayPageInfo(String id, String style, String bannerId, List<Sku> skus, boolean showFree, boolean persuadePage, int defaultBtn, boolean arrowAnim, boolean lightAnim, boolean scaleAnim, double closeAlpha, boolean autoLogin, int freeSwitch, List<String> bannerImgs, List<String> bannerTexts, double bannerAspectRatio) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(style, "style");
        Intrinsics.checkNotNullParameter(bannerId, "bannerId");
        Intrinsics.checkNotNullParameter(skus, "skus");
        Intrinsics.checkNotNullParameter(bannerImgs, "bannerImgs");
        Intrinsics.checkNotNullParameter(bannerTexts, "bannerTexts");
        this.id = id;
        this.style = style;
        this.bannerId = bannerId;
        this.skus = skus;
        this.showFree = showFree;
        this.persuadePage = persuadePage;
        this.defaultBtn = defaultBtn;
        this.arrowAnim = arrowAnim;
        this.lightAnim = lightAnim;
        this.scaleAnim = scaleAnim;
        this.closeAlpha = closeAlpha;
        this.autoLogin = autoLogin;
        this.freeSwitch = freeSwitch;
        this.bannerImgs = bannerImgs;
        this.bannerTexts = bannerTexts;
        this.bannerAspectRatio = bannerAspectRatio;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PayPageInfo> CREATOR = new PayPageInfoCreator();

    public PayPageInfo() {
        // The fallback page uses id "default_local", style "3", bannerId "default" and empty sku
        // and banner lists. It sets persuadePage and arrowAnim to true, defaultBtn to 4,
        // closeAlpha to 1.0, freeSwitch to -1 and the aspect ratio to 0.77.
        this("default_local", "3", "default", new ArrayList(), false, true, 4, true, false, false, 1.0d, false, -1, new ArrayList(), new ArrayList(), 0.77d);
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    public final int describeContents() {
        return 0;
    }

    /**
     * Fields are compared in constructor order, and the method returns at the first mismatch.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PayPageInfo)) {
            return false;
        }
        PayPageInfo info = (PayPageInfo) other;
        if (!Intrinsics.areEqual(this.id, info.id)) {
            return false;
        } else if (!Intrinsics.areEqual(this.style, info.style)) {
            return false;
        } else if (!Intrinsics.areEqual(this.bannerId, info.bannerId)) {
            return false;
        } else if (!Intrinsics.areEqual(this.skus, info.skus)) {
            return false;
        } else if (this.showFree != info.showFree) {
            return false;
        } else if (this.persuadePage != info.persuadePage) {
            return false;
        } else if (this.defaultBtn != info.defaultBtn) {
            return false;
        } else if (this.arrowAnim != info.arrowAnim) {
            return false;
        } else if (this.lightAnim != info.lightAnim) {
            return false;
        } else if (this.scaleAnim != info.scaleAnim) {
            return false;
        } else if (Double.compare(this.closeAlpha, info.closeAlpha) != 0) {
            return false;
        } else if (this.autoLogin != info.autoLogin) {
            return false;
        } else if (this.freeSwitch != info.freeSwitch) {
            return false;
        } else if (!Intrinsics.areEqual(this.bannerImgs, info.bannerImgs)) {
            return false;
        } else if (!Intrinsics.areEqual(this.bannerTexts, info.bannerTexts)) {
            return false;
        } else {
            return Double.compare(this.bannerAspectRatio, info.bannerAspectRatio) == 0;
        }
    }

    public final int hashCode() {
        // The three strings are folded in first. Each later field is then added and the total
        // multiplied by 31, except the final aspect ratio, which is only added.
        int result = HashCombiner.combine(HashCombiner.combine(this.id.hashCode() * 31, 31, this.style), 31, this.bannerId);
        result = (this.skus.hashCode() + result) * 31;
        result = (Boolean.hashCode(this.showFree) + result) * 31;
        result = (Boolean.hashCode(this.persuadePage) + result) * 31;
        result = (Integer.hashCode(this.defaultBtn) + result) * 31;
        result = (Boolean.hashCode(this.arrowAnim) + result) * 31;
        result = (Boolean.hashCode(this.lightAnim) + result) * 31;
        result = (Boolean.hashCode(this.scaleAnim) + result) * 31;
        // Double.hashCode agrees with the Double.compare test in equals, so objects that are equal
        // always produce equal hashes.
        result = (Double.hashCode(this.closeAlpha) + result) * 31;
        result = (Boolean.hashCode(this.autoLogin) + result) * 31;
        result = (Integer.hashCode(this.freeSwitch) + result) * 31;
        result = (this.bannerImgs.hashCode() + result) * 31;
        result = (this.bannerTexts.hashCode() + result) * 31;
        return Double.hashCode(this.bannerAspectRatio) + result;
    }

    public final String toString() {
        return "PayPageInfo(id=" + this.id + ", style=" + this.style + ", bannerId=" + this.bannerId + ", skus=" + this.skus + ", showFree=" + this.showFree + ", persuadePage=" + this.persuadePage + ", defaultBtn=" + this.defaultBtn + ", arrowAnim=" + this.arrowAnim + ", lightAnim=" + this.lightAnim + ", scaleAnim=" + this.scaleAnim + ", closeAlpha=" + this.closeAlpha + ", autoLogin=" + this.autoLogin + ", freeSwitch=" + this.freeSwitch + ", bannerImgs=" + this.bannerImgs + ", bannerTexts=" + this.bannerTexts + ", bannerAspectRatio=" + this.bannerAspectRatio + ')';
    }

    /**
     * Booleans are written as int 1 or 0. The createFromParcel method must read the same sequence
     * in the same order.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeString(this.id);
        dest.writeString(this.style);
        dest.writeString(this.bannerId);
        List list = this.skus;
        // The size goes first so that the reader knows how many Sku records follow.
        dest.writeInt(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ((Sku) iterator.next()).writeToParcel(dest, flags);
        }
        int flag = this.showFree ? 1 : 0;
        dest.writeInt(flag);
        flag = this.persuadePage ? 1 : 0;
        dest.writeInt(flag);
        dest.writeInt(this.defaultBtn);
        flag = this.arrowAnim ? 1 : 0;
        dest.writeInt(flag);
        flag = this.lightAnim ? 1 : 0;
        dest.writeInt(flag);
        flag = this.scaleAnim ? 1 : 0;
        dest.writeInt(flag);
        dest.writeDouble(this.closeAlpha);
        flag = this.autoLogin ? 1 : 0;
        dest.writeInt(flag);
        dest.writeInt(this.freeSwitch);
        // Each banner list is written with writeStringList, which createStringArrayList reads back
        // on the other side.
        dest.writeStringList(this.bannerImgs);
        dest.writeStringList(this.bannerTexts);
        dest.writeDouble(this.bannerAspectRatio);
    }

    /**
     * This creator rebuilds a PayPageInfo by reading the fields in the order writeToParcel wrote
     * them.
     */
    public final static class PayPageInfoCreator implements Creator {
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String id = parcel.readString();
            String style = parcel.readString();
            String bannerId = parcel.readString();
            int skuCount = parcel.readInt();
            ArrayList list = new ArrayList(skuCount);
            // The loop reads exactly skuCount records, so a count of 2 consumes two Sku records
            // before the flags begin.
            for (int i = 0; i != skuCount; i++) {
                list.add(Sku.CREATOR.createFromParcel(parcel));
            }

            // Any nonzero int reads as true, not only 1.
            boolean showFree = parcel.readInt() != 0;
            boolean persuadePage = parcel.readInt() != 0;
            int defaultBtn = parcel.readInt();
            boolean arrowAnim = parcel.readInt() != 0;
            boolean lightAnim = parcel.readInt() != 0;
            boolean scaleAnim = parcel.readInt() != 0;
            double closeAlpha = parcel.readDouble();
            boolean autoLogin = parcel.readInt() != 0;
            int freeSwitch = parcel.readInt();
            ArrayList<String> bannerImgs = parcel.createStringArrayList();
            ArrayList<String> bannerTexts = parcel.createStringArrayList();
            double bannerAspectRatio = parcel.readDouble();
            // The arguments are passed in constructor order, which differs from declaration order
            // because id, style and bannerId come first.
            return new PayPageInfo(id, style, bannerId, list, showFree, persuadePage, defaultBtn, arrowAnim, lightAnim, scaleAnim, closeAlpha, autoLogin, freeSwitch, bannerImgs, bannerTexts, bannerAspectRatio);
        }

        /**
         * Android uses this to create a typed array of the requested length.
         */
        public Object[] newArray(int size) {
            return new PayPageInfo[size];
        }
    }
}
