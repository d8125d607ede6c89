/*
 * Parcelable description of one server trade. PayApi.params sends it under tradeNo, amount,
 * payCount, _fromPos and _fromView, with the values unchanged.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trade: the server's trade number and amount (yuan, "0.01" format), the
 * bought count and where the pay flow was opened from.
 */
public class PayTradeParam implements Parcelable {
    public String tradeNo;
    /**
     * Kept as a string, so "0.01" keeps both decimals with no float rounding on the way to the
     * server.
     */
    public String amount;
    public String payCount;
    public String fromPos;
    public String fromView;

    public PayTradeParam() {
    }

    /**
     * Five strings read by position, so the order here must mirror writeToParcel; a new field goes
     * at the same spot in both.
     */
    protected PayTradeParam(Parcel in) {
        tradeNo = in.readString();
        amount = in.readString();
        payCount = in.readString();
        fromPos = in.readString();
        fromView = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNo);
        dest.writeString(amount);
        dest.writeString(payCount);
        dest.writeString(fromPos);
        dest.writeString(fromView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayTradeParam> CREATOR = new Creator<PayTradeParam>() {
        @Override
        public PayTradeParam createFromParcel(Parcel in) {
            return new PayTradeParam(in);
        }

        @Override
        public PayTradeParam[] newArray(int size) {
            return new PayTradeParam[size];
        }
    };
}
