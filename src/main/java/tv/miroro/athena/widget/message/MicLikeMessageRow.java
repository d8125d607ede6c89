/*
 * Shows a system message with a fixed title, the body's content text and an icon. For item type
 * 301 it shows a tag icon plus the formatted target key; for any other item type it shows a like
 * icon with the tag text hidden. The same layout is inflated for every viewType.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MicLikeMessageRow extends BaseMessageRow {

    private TextView titleView;
    private TextView contentView;
    private ImageView tagImage;
    private TextView tagView;

    private SystemMessageBody messageBody;

    public MicLikeMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void initView(int viewType) {
        LayoutInflater.from(mContext).inflate(R.layout.im_item_message_system_mic_like, this, true);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        tagImage = (ImageView) findViewById(R.id.iv_image);
        tagView = (TextView) findViewById(R.id.tv_tag);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        // The cast requires the body to be a SystemMessageBody. It is kept in a field but only
        // read in this method.
        messageBody = (SystemMessageBody) mMessage.mMessageBody;

        titleView.setText(R.string.im_mic_like_title);
        contentView.setText(messageBody.mContent);

        if (messageBody.mItem.getType() == 301) {
            tagImage.setImageResource(R.drawable.im_mic_like_tag);
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(formatTag(messageBody.mItem.getTargetKey()));
        } else {
            tagImage.setImageResource(R.drawable.im_mic_like_like);
            tagView.setVisibility(View.GONE);
        }
    }

    // 标签最多取4个字符,超过3个时分两行显示
    private String formatTag(String key) {
        if (Utils.isEmpty(key)) {
            return "";
        }
        int len = key.length();
        if (len <= 3) {
            return key;
        }
        // Examples: "AB" stays "AB", "ABCD" becomes "AB", a newline and "CD", and "ABCDEF" is
        // first cut to "ABCD" and then split the same way.
        if (len > 4) {
            key = key.substring(0, 4);
        }
        return key.substring(0, 2) + "\n" + key.substring(2, 4);
    }

}
