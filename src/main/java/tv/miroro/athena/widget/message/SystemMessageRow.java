/*
 * Shows a system notice row: the message text, plain or rich, plus an optional action button whose
 * label depends on the attached item's type. setupCustomView stores the item for onClick, which
 * sends button taps to IMActivities for type 6 and otherwise to the bridge's navigate with
 * "_fromView" set to "25".
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.spanny.Spanny;

@SuppressLint("ViewConstructor")
public class SystemMessageRow extends BaseMessageRow implements View.OnClickListener {

    /**
     * 文字的默认字号
     */
    public static final int DEFAULT_TEXT_SIZE = 14;

    private TextView buttonView;
    private SimpleDraweeSpanTextView contentText;

    private NavItem item;

    public SystemMessageRow(Context context, int type) {
        super(context, type);
    }

    @Override
    public void initView(int type) {
        int resLayoutId = -1;
        // Only row type 9 inflates a layout; any other type returns with no views, so this class
        // is meant to be built with type 9.
        if (type == 9) {
            resLayoutId = R.layout.im_item_message_system;
        }
        if (resLayoutId == -1) {
            return;
        }
        LayoutInflater.from(mContext).inflate(R.layout.im_item_message_system, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        mNickName = findViewById(R.id.tv_nickname);
        contentText = findViewById(R.id.tv_msg_content);
        buttonView = findViewById(R.id.tv_msg_button);

        buttonView.setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        SystemMessageBody messageBody = (SystemMessageBody) mMessage.mMessageBody;
        // A null or empty rich-text list falls back to the raw content string; otherwise spans are
        // built at DEFAULT_TEXT_SIZE in black, and contentText is passed so image spans can attach
        // to it.
        if (Utils.isEmpty(messageBody.mRickTextList)) {
            contentText.setText(messageBody.mContent);
        } else {
            Spanny spanny = new Spanny();
            RichTextHelper.appendRichText(mContext, spanny, messageBody.mRickTextList, DEFAULT_TEXT_SIZE,
                    ContextCompat.getColor(mContext, R.color.im_kas_black), contentText);
            contentText.setDraweeSpanStringBuilder(spanny);
        }

        // The button is hidden before the item check, so a message with no item, or an item type
        // not listed below, shows no button.
        buttonView.setVisibility(View.GONE);
        item = messageBody.mItem;
        if (item == null) {
            return;
        }
        // Types 1, 3 and 5 get fixed string labels, type 4 takes the item's game name, and 2 and
        // 99 keep the button hidden.
        switch (item.getType()) {
            case 1:
                showActionButton();
                buttonView.setText(R.string.im_system_room);
                break;
            case 3:
                showActionButton();
                buttonView.setText(R.string.im_system_video);
                break;
            case 4:
                showActionButton();
                buttonView.setText(item.getGameName());
                break;
            case 5:
                showActionButton();
                buttonView.setText(R.string.im_system_userpage);
                break;
            case 2:
            case 99:
                buttonView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the button visible with the blue background and white text; each case that calls this
     * sets its own label afterwards.
     */
    private void showActionButton() {
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setBackgroundResource(R.drawable.im_systemmsg_blue_button);
        buttonView.setTextColor(mContext.getResources().getColor(R.color.im_white));
    }

    @Override
    public void onClick(View view) {
        if (item == null) {
            return;
        }
        // Types outside 1..100 are ignored, so for example an item of type 200 returns here
        // without navigating.
        if (item.getType() < 1 || item.getType() > 100) {
            return;
        }
        if (item.getType() == 6) {
            IMActivities.openNavItem(mContext, item);
        } else {
            JSONObject v2FParams = IMUtils.toJsonObject("_fromView", "25");
            ChatManager.getBridge().navigate(mContext, item, v2FParams);
        }
    }
}
