package tv.miroro.hermes;

import tv.miroro.hermes.model.Emojicon;

/**
 * 表情选择监听器
 */
public interface EmojiClickListener {

	/**
     * 选中
     */
    void onEmojiClick(Emojicon emojicon);

}
