/*
 * Parcelable display options for the emoji panel: a mode number, a list of EmojiConfig entries, a
 * config name and a gif switch. Defaults are mode 0, an empty list, name "0" and gif on.
 * EmojiFragment receives an instance through its argument bundle and reads gifEnabled to choose
 * between static and gif previews.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 表情显示的配置文件
 */
public class EmojiOptions implements Parcelable {
    /**
     * 显示模式
     */
    public int mode = 0;
    /**
     * 配置的分类集合
     */
    public ArrayList<EmojiConfig> emojiConfigs = new ArrayList<>();
    /**
     * 配置文件的名称
     */
    public String name = "0";
    /**
     * 是否显示gif表情，默认显示
     */
    public boolean gifEnabled = true;


    public EmojiOptions() {
    }

    /**
     * Read order must match writeToParcel exactly: string, byte, int, typed list.
     */
    protected EmojiOptions(Parcel in) {
        name = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        gifEnabled = in.readByte() != 0;
        mode = in.readInt();
        // Rebuilding the list depends on EmojiConfig.CREATOR, so EmojiConfig must stay Parcelable.
        emojiConfigs = in.createTypedArrayList(EmojiConfig.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (gifEnabled ? 1 : 0));
        dest.writeInt(mode);
        dest.writeTypedList(emojiConfigs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Raw Creator that hands off to typed helpers, returning EmojiOptions instances and
     * EmojiOptions[] arrays.
     */
    public static final Creator<EmojiOptions> CREATOR = new Creator() {
      public EmojiOptions readOptions(Parcel parcel)
      {
        return new EmojiOptions(parcel);
      }

      public Object createFromParcel(Parcel parcel) {
        return readOptions(parcel);
      }
      public EmojiOptions[] newOptionsArray(int size) {
        return new EmojiOptions[size];
      }
      public Object[] newArray(int size) {
        return newOptionsArray(size);
      }
    };
}
