/*
 * Shows a request to join a group, with the applicant's name and medal icons, a title, an optional
 * reason, group info and agree/refuse buttons. setupCustomView maps the item's type (200 to 203)
 * to the button state, and onClick sends the answer through respondToApply, which calls
 * replyGroupApply on the bridge and, from the result, rewrites the item type and redraws. The
 * isRequesting flag blocks new replies from this row until the callback or the next bind clears
 * it.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import java.util.ArrayList;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.ui.dialog.KickOutConfirmDialog;
import tv.miroro.athena.ui.dialog.SingleButtonDialog;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.spanny.Spanny;

/**
 * 聊天界面用户申请QQ群聊的C2C消息
 * 消息体：TencentMessageBody
 */
public class TencentMessageRow extends BaseMessageRow implements View.OnClickListener {

    /**
     * 用户名前勋章的默认尺寸
     */
    private static int MEDAL_ICON_SIZE = 0;
    /**
     * Pixel size for title and reason text, shared by all rows like MEDAL_ICON_SIZE; 0 means not
     * yet computed.
     */
    private static int MEDAL_TEXT_SIZE = 0;

    private SimpleDraweeSpanTextView nicknameText;
    private SimpleDraweeSpanTextView titleText, reasonText;
    private TextView refuseButton, agreeButton;
    private LinearLayout groupInfoLayout;
    private FrescoThumbnailView groupImage;
    private TextView groupNameText;

    /**
     * Set when a reply is sent and cleared on success, failure or rebind; while true,
     * respondToApply returns at once.
     */
    private boolean isRequesting = false;

    private TencentMessageBody messageBody;

    public TencentMessageRow(Context context, int type) {
        super(context, type);

        // Each size is converted from sp once, with the first row's context, and reused by later
        // rows; for example 17sp at a font scale of 2.0 gives 34 px.
        if (MEDAL_ICON_SIZE == 0) {
            MEDAL_ICON_SIZE = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, mContext);
        }
        if (MEDAL_TEXT_SIZE == 0) {
            MEDAL_TEXT_SIZE = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mContext);
        }
    }

    @Override
    public void initView(int type) {
        LayoutInflater.from(mContext).inflate(R.layout.im_item_message_tencent, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        nicknameText = findViewById(R.id.tv_rich_nickname);
        titleText = findViewById(R.id.tv_apply_title);
        reasonText = findViewById(R.id.tv_apply_reason);
        refuseButton = findViewById(R.id.tv_apply_refuse);
        agreeButton = findViewById(R.id.tv_apply_agree);
        groupInfoLayout = findViewById(R.id.ll_qq_group_info);
        groupImage = findViewById(R.id.iv_group_image);
        groupNameText = findViewById(R.id.tv_group_name);

        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        messageBody = (TencentMessageBody) mMessage.mMessageBody;

        // The item's name is parsed as rich text and drawn in gray at MEDAL_TEXT_SIZE into the
        // title.
        ArrayList<RichText> titleRichTextList = RichTextHelper.parse(messageBody.mItem.getName());
        Spanny titleSpanny = new Spanny();
        RichTextHelper.appendRichText(mContext, titleSpanny, titleRichTextList, MEDAL_TEXT_SIZE,
                ContextCompat.getColor(mContext, R.color.im_kas_gray), titleText);
        titleText.setDraweeSpanStringBuilder(titleSpanny);

        // An empty description hides the reason view; otherwise it is parsed like the title but
        // drawn in a lighter gray.
        if (Utils.isEmpty(messageBody.mItem.getDesc())) {
            reasonText.setVisibility(GONE);
        } else {
            reasonText.setVisibility(VISIBLE);
            ArrayList<RichText> reasonRichTextList = RichTextHelper.parse(messageBody.mItem.getDesc());
            Spanny reasonSpanny = new Spanny();
            RichTextHelper.appendRichText(mContext, reasonSpanny, reasonRichTextList, MEDAL_TEXT_SIZE,
                    ContextCompat.getColor(mContext, R.color.im_kas_littlegray), reasonText);
            reasonText.setDraweeSpanStringBuilder(reasonSpanny);
        }

        Spanny spanny = new Spanny();
        // The sender's name comes first, then two spaces and one icon per medal URL; for example
        // two URLs give name, spaces, icon, spaces, icon, each loaded with the default medal
        // drawable as placeholder.
        spanny.append(mMessage.mFrom.mName);
        if (messageBody.mMedalList != null) {
            for (String url : messageBody.mMedalList) {
                spanny.append("  ");
                spanny.appendImage(mContext, url, R.drawable.im_default_medal_icon, MEDAL_ICON_SIZE, MEDAL_ICON_SIZE);
            }
        }
        nicknameText.setDraweeSpanStringBuilder(spanny);

        // Type 200 disables agree with the no-permission background and hides refuse, 201 enables
        // both, and 202 and 203 show a disabled agree button reading agreed or refused.
        if (messageBody.mItem.getType() == 200) {
            refuseButton.setVisibility(View.INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_no_permission);
            agreeButton.setText(R.string.im_agree);
            agreeButton.setEnabled(false);
        } else if (messageBody.mItem.getType() == 201) {
            refuseButton.setVisibility(View.VISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accept);
            agreeButton.setText(R.string.im_agree);
            agreeButton.setEnabled(true);
        } else if (messageBody.mItem.getType() == 202) {
            refuseButton.setVisibility(View.INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accepted);
            agreeButton.setText(R.string.im_agreed);
            agreeButton.setEnabled(false);
        } else if (messageBody.mItem.getType() == 203) {
            refuseButton.setVisibility(View.INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accepted);
            agreeButton.setText(R.string.im_refused);
            agreeButton.setEnabled(false);
        }

        NavItem item = messageBody.mItem;
        // Group info is shown only when a creator nickname exists; its image placeholder is chosen
        // by the item's gender.
        if (!Utils.isEmpty(item.getCreatorNickname())) {
            groupInfoLayout.setVisibility(VISIBLE);
            groupImage.loadViewIfNecessary(item.getCreatorAvatar(), IMUiCommons.getPlaceholderBgRes(item.getGender()),
                    Resize.icon.size, Resize.icon.size);
            groupNameText.setText(item.getCreatorNickname());
        } else {
            groupInfoLayout.setVisibility(GONE);
        }

        // Rebinding clears the flag, so a message newly bound to this row can be answered even
        // while an earlier reply has not returned.
        isRequesting = false;
    }

    @Override
    public void onClick(View v) {
        if (messageBody == null || messageBody.mItem == null) {
            return;
        }

        // Without a network the row shows a toast and neither opens the dialog nor sends a reply.
        if (!AppUtils.isNetworkAvailable()) {
            T.show(mContext, R.string.im_s_no_available_network);
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_apply_agree) {
            // Agree sends action 0 at once; refuse first asks for confirmation in a dialog.
            respondToApply(0);
        } else if (id == R.id.tv_apply_refuse) {
            new KickOutConfirmDialog.Builder()
                    .setTitle(mContext.getString(R.string.im_qq_refuse_title))
                    .setContent(mContext.getString(R.string.im_qq_group_ignore))
                    .setConfirmListener(new KickOutConfirmDialog.ConfirmClickListener() {
                        @Override
                        public void onConfirm(boolean yes, KickOutConfirmDialog dialog) {
                            // The dialog's boolean picks between two refuse actions, -3 when yes
                            // and -1 otherwise; both turn into type 203 on success.
                            int action = yes ? -3 : -1;
                            respondToApply(action);

                            dialog.dismissAllowingStateLoss();
                        }
                    })
                    .build()
                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), "kickOutConfirmDialog");
        }
    }

    private void respondToApply(int action) {
        if (isRequesting) {
            return;
        }
        // The flag is raised before the request starts so a second tap during the call is dropped.
        isRequesting = true;

        final NavItem item = messageBody.mItem;
        // The target key is parsed to a long group id; action is captured by the callback to
        // choose the new item type.
        ChatManager.getBridge().replyGroupApply(Utils.parseLong(item.getTargetKey()), action, new SimpleCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                isRequesting = false;
                if (mContext != null) {
                    T.show(mContext, R.string.im_operate_success);
                }
                // Action 0 becomes type 202 and either refuse action becomes 203, then
                // refreshMessageRowUi redraws the buttons.
                if (action == 0) {
                    item.setType(202);
                } else if (action == -1 || action == -3) {
                    item.setType(203);
                }
                refreshMessageRowUi();
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                isRequesting = false;
                // Failure handling stops when the context is null, the activity is finishing, or
                // IMUtils.handleErrorCode has already handled the code.
                if (mContext == null) {
                    return;
                }
                FragmentActivity activity = (FragmentActivity) mContext;
                if (activity.isFinishing()) {
                    return;
                }

                if (IMUtils.handleErrorCode(activity, errCode, null)) {
                    return;
                }

                // Error -117 shows a dialog with the server message or a default naming the
                // applicant, sets type 200 to disable agree, redraws, and stores the updated
                // message through ChatSessionManager.
                if (errCode == -117) {
                    errMsg = Utils.isEmpty(errMsg) ? mContext.getString(R.string.im_tencent_no_persmission,
                            mMessage.mFrom.mName) : errMsg;
                    SingleButtonDialog.newInstance(activity.getString(R.string.im_tencent_auth_expired_title), errMsg,
                            activity.getString(R.string.im_tencent_auth_expired_confirm))
                            .show(activity.getSupportFragmentManager(), "NoPermissionDialog");
                    messageBody.mItem.setType(200);
                    refreshMessageRowUi();
                    ChatSessionManager.getInstance().updateMessage(mMessage);
                } else {
                    // Any other error shows the server message, or a default failure string when
                    // it is empty, as a toast.
                    errMsg = Utils.isEmpty(errMsg) ? activity.getString(R.string.im_subscribe_failed) : errMsg;
                    T.show(activity, errMsg);
                }
            }
        });
    }
}
