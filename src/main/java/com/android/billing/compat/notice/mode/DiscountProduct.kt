/*
 * Holds one discount offer tied to a parent product, and makes it Parcelable and sortable by
 * priority. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together.
 */
package com.android.billing.compat.notice.mode

import android.os.Parcel
import android.os.Parcelable

class DiscountProduct(var productId: String, val parentId: String,
        var discountTitle: String,
        var discountDescript: String,
        private val priority: Int,
        val createTime: Long) : Parcelable, Comparable<DiscountProduct> {
    /**
     * delayTime is not written to the parcel, so a copy rebuilt through CREATOR starts at 0.
     */
    var delayTime: Long = 0L

    // Higher priority sorts first
    override fun compareTo(other: DiscountProduct): Int {
        // For example, if this has priority 5 and other has 2, the result is 2 - 5 = -3. That is
        // negative, so this sorts ahead of other.
        return other.priority - priority
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readInt(), parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(parentId)
        parcel.writeString(discountTitle)
        parcel.writeString(discountDescript)
        parcel.writeInt(priority)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscountProduct> {
        override fun createFromParcel(parcel: Parcel): DiscountProduct {
            return DiscountProduct(parcel)
        }

        override fun newArray(size: Int): Array<DiscountProduct?> {
            return arrayOfNulls(size)
        }
    }


}
