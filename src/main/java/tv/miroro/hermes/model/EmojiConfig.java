/*
 * Parcelable holder of one emoji category's activation settings. writeToParcel and the Parcel
 * constructor must handle the three fields in the same order: categoryId, status, then buttonText.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单个表情分类的开通配置
 */
public class EmojiConfig implements Parcelable {
    /**
     * 分类Id
     */
    public int categoryId;
    /**
     * 开通状态，1 表示已开通
     */
    public int status;
    /**
     * 未开通时按钮上的文字
     */
    public String buttonText;

    public EmojiConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
     * position in both methods, or every later field is read wrong.
     */
    protected EmojiConfig(Parcel in) {
        categoryId = in.readInt();
        status = in.readInt();
        buttonText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeInt(status);
        dest.writeString(buttonText);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so 0 is returned.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels, so it must stay public,
     * static and named this way.
     */
    public static final Creator<EmojiConfig> CREATOR = new Creator<EmojiConfig>() {
        @Override
        public EmojiConfig createFromParcel(Parcel in) {
            return new EmojiConfig(in);
        }

        @Override
        public EmojiConfig[] newArray(int size) {
            return new EmojiConfig[size];
        }
    };
}
