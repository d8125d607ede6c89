/*
 * An order rating that is passed between components as a Parcelable. Every field is nullable, so
 * writeValue and readValue are used, which keep a null Int null. The Parcel constructor must read
 * in the order writeToParcel writes: state, star, content.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * An order's rating; state -1 means anonymous.
 */
data class Evaluation(var state: Int? = null, var star: Int? = null, var content: String? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(state)
        parcel.writeValue(star)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Evaluation> {
        override fun createFromParcel(parcel: Parcel): Evaluation = Evaluation(parcel)

        override fun newArray(size: Int): Array<Evaluation?> = arrayOfNulls(size)
    }
}
