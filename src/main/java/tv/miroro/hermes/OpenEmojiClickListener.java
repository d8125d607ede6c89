/*
 * Single callback interface that receives an EmojiConfig, which may be null.
 */
package tv.miroro.hermes;

import android.support.annotation.Nullable;

import tv.miroro.hermes.model.EmojiConfig;

public interface OpenEmojiClickListener {

    /**
     * 监听表情唤醒
     */
    void onOpenEmojiClick(@Nullable EmojiConfig emojiConfig);

}
