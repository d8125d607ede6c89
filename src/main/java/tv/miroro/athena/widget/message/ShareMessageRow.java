/*
 * Renders a chat row for a shared item: initView inflates one of two layouts by row type,
 * setupCustomView fills the cover, name, badge icon and description from the message body, and
 * onClick routes taps on the card to navigation. The item field is set in setupCustomView and read
 * by onClick, so taps before a message is bound, or for a body with no item, do nothing.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.spanny.Spanny;

@SuppressLint("ViewConstructor")
public class ShareMessageRow extends BaseMessageRow implements View.OnClickListener {

    private FrescoThumbnailView coverView;
    private ImageView videoIcon;
    private TextView nameText;
    private TextView descText;

    private NavItem item;

    public ShareMessageRow(Context context, int type) {
        super(context, type);
    }

    @Override
    public void initView(int type) {
        // -1 marks an unsupported row type; types other than 7 and 8 inflate nothing and leave
        // every view field null.
        int resLayoutId = -1;
        if (type == 7) {
            resLayoutId = R.layout.im_item_message_share_to;
        } else if (type == 8) {
            resLayoutId = R.layout.im_item_message_share_from;
        }

        if (resLayoutId == -1) {
            return;
        }

        LayoutInflater.from(mContext).inflate(resLayoutId, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        mNickName = findViewById(R.id.tv_nickname);
        coverView = findViewById(R.id.iv_msg_cover);
        videoIcon = findViewById(R.id.iv_video_icon);
        nameText = findViewById(R.id.tv_msg_name);
        descText = findViewById(R.id.tv_msg_desc);

        // The cover, name, description and root container share one handler, so a tap anywhere on
        // the card opens the same item.
        coverView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        descText.setOnClickListener(this);
        findViewById(R.id.rl_root).setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        // The message body is cast to ShareMessageBody; a message with another body type would
        // throw ClassCastException here.
        item = ((ShareMessageBody) mMessage.mMessageBody).mItem;
        if (item == null) {
            return;
        }

        coverView.loadView(item.getCover(), Res.getPlaceholder());
        // A null or empty name becomes an empty Spanny, so nameText never receives null.
        Spanny spanny = new Spanny(Utils.isEmpty(item.getName()) ? "" : item.getName());
        videoIcon.setVisibility(View.GONE);
        // Item types 1 and 3 show the play badge, type 6 shows the other badge, and every other
        // type keeps the icon hidden.
        switch (item.getType()) {
            case 1:
            case 3:
                videoIcon.setImageResource(R.drawable.im_share_play_icon);
                videoIcon.setVisibility(View.VISIBLE);
                break;
            case 6:
                videoIcon.setImageResource(R.drawable.im_share_gangup);
                videoIcon.setVisibility(View.VISIBLE);
                break;
            default:
                videoIcon.setVisibility(View.GONE);
                break;
        }
        nameText.setText(spanny);
        descText.setText(item.getDesc());
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        // Types 1 and 3 call prepareToPlay before navigating, and both bridge paths tag navigation
        // with "_fromView" set to "24"; type 6 opens through IMActivities without those params.
        if (item.getType() == 1 || item.getType() == 3) {
            ChatManager.getBridge().prepareToPlay(getContext());
            JSONObject v2FParams = IMUtils.toJsonObject("_fromView", "24");

            ChatManager.getBridge().navigate(mContext, item, v2FParams);
        } else if (item.getType() == 6) {
            IMActivities.openNavItem(mContext, item);
        } else {
            JSONObject v2FParams = IMUtils.toJsonObject("_fromView", "24");
            ChatManager.getBridge().navigate(mContext, item, v2FParams);
        }
    }
}
