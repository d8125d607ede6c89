/*
 * Parcelable category record holding an id, a display name, an assets config file name and two
 * drawable ids for the unselected and selected icon. It can be rebuilt from a Parcel through its
 * constructor and the CREATOR below.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

/**
 * 分类model
 */
public class EmojiCategory implements Parcelable {
    /**
     * 分类Id
     */
    public int id;
    /**
     * 分类名称
     */
    public String name;
    /**
     * 表情配置文件（assets 中）的名字
     */
    public String xmlName;
    /**
     * 未选中状态图标
     */
    @DrawableRes
    public int iconResId;
    /**
     * 选中状态图标
     */
    @DrawableRes
    public int selectedIconResId;

    public EmojiCategory() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, string, int, int), so any
     * field added to one side must be added at the same position on the other.
     */
    protected EmojiCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconResId = in.readInt();
        selectedIconResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(iconResId);
        dest.writeInt(selectedIconResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Raw Creator whose createFromParcel and newArray hand off to typed helpers, so the Parcel
     * framework receives EmojiCategory instances and EmojiCategory[] arrays.
     */
    public static final Creator<EmojiCategory> CREATOR = new Creator() {
      public EmojiCategory readCategory(Parcel parcel)
      {
        return new EmojiCategory(parcel);
      }

      public Object createFromParcel(Parcel parcel) {
        return readCategory(parcel);
      }
      public EmojiCategory[] newCategoryArray(int size) {
        return new EmojiCategory[size];
      }
      public Object[] newArray(int size) {
        return newCategoryArray(size);
      }
    };
}
