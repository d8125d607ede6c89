/*
 * A listing passed between screens as a Parcelable. All eight fields are written in declaration
 * order, and the Parcel constructor reads them back in that same order. The strings may be null,
 * while show, lowPrice and highPrice are primitives that default to 0.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One of the user's listings. price is empty or starts with "0" while unset; show is 0 when the
 * listing is shown and -1 when hidden; lowPrice..highPrice is the allowed range (in 1/1000).
 */
data class PlayListBean(var gamemateId: String? = null, var slogan: String? = null, var image: String? = null,
                        var price: String? = null, var unit: String? = null, var show: Int = 0,
                        var lowPrice: Long = 0, var highPrice: Long = 0) : Parcelable {

    /**
     * Reads must match writeToParcel field for field: swapping two readString calls would put the
     * slogan into image, for example, and a readInt/readLong mismatch would shift every later
     * value.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readLong(), parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gamemateId)
        parcel.writeString(slogan)
        parcel.writeString(image)
        parcel.writeString(price)
        parcel.writeString(unit)
        parcel.writeInt(show)
        parcel.writeLong(lowPrice)
        parcel.writeLong(highPrice)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PlayListBean> {
        override fun createFromParcel(parcel: Parcel): PlayListBean = PlayListBean(parcel)

        override fun newArray(size: Int): Array<PlayListBean?> = arrayOfNulls(size)
    }
}
