/*
 * Parcelable product identity. PayApi sends it only from the model createOrder and createSzOrder,
 * since submitSzPay and notifyOrder pass no product.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The product a payment buys; sent with an order when given.
 */
public class PayProductParam implements Parcelable {
    public String productId;
    public String productName;

    public PayProductParam() {
    }

    /**
     * Must match writeToParcel: id first, then name.
     */
    protected PayProductParam(Parcel in) {
        productId = in.readString();
        productName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayProductParam> CREATOR = new Creator<PayProductParam>() {
        @Override
        public PayProductParam createFromParcel(Parcel in) {
            return new PayProductParam(in);
        }

        @Override
        public PayProductParam[] newArray(int size) {
            return new PayProductParam[size];
        }
    };
}
