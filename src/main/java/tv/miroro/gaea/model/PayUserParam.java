/*
 * Parcelable carrying only the paying user's id, which PayApi sends under the key uid.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The paying user.
 */
public class PayUserParam implements Parcelable {
    public String userId;

    public PayUserParam() {
    }

    /**
     * One string in and one out; a null userId survives the round trip as null.
     */
    protected PayUserParam(Parcel in) {
        userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayUserParam> CREATOR = new Creator<PayUserParam>() {
        @Override
        public PayUserParam createFromParcel(Parcel in) {
            return new PayUserParam(in);
        }

        @Override
        public PayUserParam[] newArray(int size) {
            return new PayUserParam[size];
        }
    };
}
