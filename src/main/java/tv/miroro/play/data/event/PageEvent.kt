/*
 * A page command that can cross components as a Parcelable. Only page, action and the three
 * target-user strings are parcelled, in the order the Parcel constructor reads them. context is
 * left out, so an event rebuilt from a parcel always has a null context.
 */
package tv.miroro.play.data.event

import android.os.Parcel
import android.os.Parcelable

/**
 * Drives the pages of PlayIMEntranceFragment: page 1 the list, 2 a chat; action 2 closes a page
 * (page -1 the top one). context is the activity it is meant for and is not parcelled.
 */
class PageEvent() : Parcelable {
    @Transient
    var context: Any? = null
    var page: Int = 0
    var action: Int = 0
    var toUid: String? = null
    var toNickName: String? = null
    var toImage: String? = null

    constructor(parcel: Parcel) : this() {
        page = parcel.readInt()
        action = parcel.readInt()
        toUid = parcel.readString()
        toNickName = parcel.readString()
        toImage = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(page)
        parcel.writeInt(action)
        parcel.writeString(toUid)
        parcel.writeString(toNickName)
        parcel.writeString(toImage)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PageEvent> {
        override fun createFromParcel(parcel: Parcel): PageEvent = PageEvent(parcel)

        override fun newArray(size: Int): Array<PageEvent?> = arrayOfNulls(size)
    }
}
