/*
 * Parcelable holder of the app's package name and version. CSPayManager.getAppParam fills it, and
 * PayApi sends the fields under the packageName and versionName keys.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app sent with every pay request: package and version of the installed app.
 */
public class PayAppParam implements Parcelable {
    public String packageName;
    public String versionName;

    public PayAppParam() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; a null survives as null.
     */
    protected PayAppParam(Parcel in) {
        packageName = in.readString();
        versionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(versionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayAppParam> CREATOR = new Creator<PayAppParam>() {
        @Override
        public PayAppParam createFromParcel(Parcel in) {
            return new PayAppParam(in);
        }

        @Override
        public PayAppParam[] newArray(int size) {
            return new PayAppParam[size];
        }
    };
}
