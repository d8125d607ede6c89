/*
 * Parcelable value for one named entry tied to a game id, with a mutable select flag, so it can be
 * passed through Android Parcels.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderGameAreaAank(val id: String, val gameId: String, val name: String, var select: Boolean=false) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side would
     * shift every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(gameId)
        parcel.writeString(name)
        // Stores the flag as one byte, 1 or 0; the reading constructor treats any nonzero byte as
        // true.
        parcel.writeByte(if (select) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderGameAreaAank> {
        override fun createFromParcel(parcel: Parcel): OrderGameAreaAank {
            return OrderGameAreaAank(parcel)
        }

        override fun newArray(size: Int): Array<OrderGameAreaAank?> {
            return arrayOfNulls(size)
        }
    }
}
