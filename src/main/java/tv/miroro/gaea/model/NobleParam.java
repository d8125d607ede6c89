/*
 * Parcelable bundle describing a noble purchase, including the list of duration options. A Parcel
 * is read back by position, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. ItemParam is nested the same way, written with writeTypedList and read
 * with createTypedArrayList through its own CREATOR. Everything else is plain strings, and a null
 * string survives the round trip as null.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A noble title to buy: who buys it, for which room, at which level, and the durations on offer.
 */
public class NobleParam implements Parcelable {
    /**
     * Starts empty, so a new instance never holds null. A list that was null when written comes
     * back as null.
     */
    public List<ItemParam> items = new ArrayList<>();
    public String pointRemain;
    public String accountName;
    public String productName;
    public String roomName;
    public String fromView;
    public String fromPos;
    public String level;
    public String roomId;

    public NobleParam() {
    }

    /**
     * Reads items first and then the eight strings, exactly as writeToParcel writes them. A new
     * field must go in at the same position in both methods.
     */
    protected NobleParam(Parcel in) {
        items = in.createTypedArrayList(ItemParam.CREATOR);
        pointRemain = in.readString();
        accountName = in.readString();
        productName = in.readString();
        roomName = in.readString();
        fromView = in.readString();
        fromPos = in.readString();
        level = in.readString();
        roomId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the size and then each ItemParam through its own writeToParcel.
        // This is what createTypedArrayList with ItemParam.CREATOR expects.
        dest.writeTypedList(items);
        dest.writeString(pointRemain);
        dest.writeString(accountName);
        dest.writeString(productName);
        dest.writeString(roomName);
        dest.writeString(fromView);
        dest.writeString(fromPos);
        dest.writeString(level);
        dest.writeString(roomId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Android finds this public static final CREATOR field by name when it unparcels the class.
     */
    public static final Creator<NobleParam> CREATOR = new Creator<NobleParam>() {
        @Override
        public NobleParam createFromParcel(Parcel in) {
            return new NobleParam(in);
        }

        @Override
        public NobleParam[] newArray(int size) {
            return new NobleParam[size];
        }
    };

    /**
     * One duration on offer: its label, the count sent to the server, its price in yuan and in
     * points.
     */
    public static class ItemParam implements Parcelable {
        /**
         * duration is display text and count is the value sent to the server, so the two can
         * differ.
         */
        public String duration;
        public String count;
        /**
         * price and points are strings, so any comparison or arithmetic needs parsing first.
         */
        public String price;
        public String points;

        public ItemParam() {
        }

        /**
         * Same positional rule: duration, count, price and points, in both methods.
         */
        protected ItemParam(Parcel in) {
            duration = in.readString();
            count = in.readString();
            price = in.readString();
            points = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(duration);
            dest.writeString(count);
            dest.writeString(price);
            dest.writeString(points);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList in the outer Parcel constructor.
         */
        public static final Creator<ItemParam> CREATOR = new Creator<ItemParam>() {
            @Override
            public ItemParam createFromParcel(Parcel in) {
                return new ItemParam(in);
            }

            @Override
            public ItemParam[] newArray(int size) {
                return new ItemParam[size];
            }
        };
    }
}
