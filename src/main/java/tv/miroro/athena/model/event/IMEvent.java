/*
 * A Parcelable navigation event. writeToParcel and the Parcel constructor must handle page,
 * action, id and data in the same order; a mismatch would put values into the wrong fields when
 * the event is recreated.
 */
package tv.miroro.athena.model.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bus event that switches the pages of the IM panel (IMEntranceFragment): page 0 the conversation
 * list, 1 a sub-list, 2 a chat, 3 settings, 4 the blacklist, 5 the do-not-disturb list. Action 2
 * removes the page instead, and page -1 with it removes the top page.
 */
public class IMEvent implements Parcelable {
    /**
     * Defaults to -1, so an event that sets only action 2 removes the top page, as the chat
     * screen's back button does.
     */
    public int page = -1;
    public int action;
    /**
     * The conversation id of a chat, or the group of a sub-list.
     */
    public String id;
    /**
     * The conversation group a chat is opened from.
     */
    public String data;

    public IMEvent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected IMEvent(Parcel in) {
        page = in.readInt();
        action = in.readInt();
        id = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(action);
        dest.writeString(id);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild events from a Parcel.
     */
    public static final Creator<IMEvent> CREATOR = new Creator<IMEvent>() {
        @Override
        public IMEvent createFromParcel(Parcel in) {
            return new IMEvent(in);
        }

        @Override
        public IMEvent[] newArray(int size) {
            return new IMEvent[size];
        }
    };
}
