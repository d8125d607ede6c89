/*
 * Fills a mic invitation row from a message: the sender contact's avatar and gender icon, a
 * nickname shortened to fit beside the hint text, an optional tag row and signature, and a bottom
 * line on the last item. Clicks on the whole row or its join button go to the listener with the
 * bound message. The nickname width limit is a static value shared by all holders, measured once
 * after the first row is laid out and then reused.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.widget.micinvite.MicTagLayout;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public class MicInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private KasImMessage message;
    private ListItemClickListener<KasImMessage> listener;

    /**
     * 0 means not yet measured; once set from the first measured row, every later bind reuses it
     * without measuring again.
     */
    private static int nameMaxWidth;

    private View rootLayout;
    private FrescoThumbnailView avatarView;
    private ImageView genderIcon;
    private LinearLayout topLayout;
    private TextView nicknameView;
    private TextView hintView;
    private MicTagLayout micTagLayout;
    private TextView signatureView;
    private View bottomLine;

    public MicInvitationViewHolder(View itemView, ListItemClickListener<KasImMessage> listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();

        rootLayout = itemView.findViewById(R.id.rl_mic_root);
        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);

        topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        hintView = (TextView) itemView.findViewById(R.id.tv_hint);

        micTagLayout = (MicTagLayout) itemView.findViewById(R.id.mic_tag);

        signatureView = (TextView) itemView.findViewById(R.id.tv_bottom);
        bottomLine = itemView.findViewById(R.id.bottom_line);

        // The whole row and the join button both report to onClick, so the listener receives
        // whichever view was tapped, with the same message.
        itemView.setOnClickListener(this);
        TextView joinView = (TextView) itemView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Before the first bindMessage the message is null, so early clicks are ignored.
        if (listener != null && message != null) {
            listener.onItemClick(view, message);
        }
    }

    public void bindMessage(KasImMessage message, boolean lastItem) {
        this.message = message;
        // The sender must be a KasImContact; its name, image and gender drive the row.
        final KasImContact contact = (KasImContact) message.mFrom;

        ShareMessageBody shareBody = (ShareMessageBody) message.mMessageBody;
        final NavItem item = shareBody.mItem;

        avatarView.loadViewIfNecessary(contact.mImage,
                IMUiCommons.getPlaceholderBgRes(contact.mGender), Resize.avatar.size, Resize.avatar.size);
        genderIcon.setImageResource(Res.getGenderIcon(contact.mGender));

        // Widths are unknown before layout, so the first binds post the measurement to run after
        // layout. Every holder bound before a runnable sets the value posts its own runnable, and
        // each nickname is set only when that runnable runs.
        if (nameMaxWidth == 0) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    int hintWidth = (int) hintView.getPaint().measureText(context.getString(R.string.im_mic_invite_hint));
                    // The name gets the top layout's width minus the hint text and a 2dp gap; for
                    // example, 300px - 120px - 6px at density 3 gives 174px.
                    nameMaxWidth = topLayout.getMeasuredWidth() - hintWidth - AppUtils.dp2px(context, 2);
                    // TextUtils.ellipsize trims the end and adds an ellipsis only when the name is
                    // wider than nameMaxWidth.
                    CharSequence name = TextUtils.ellipsize(contact.mName, nicknameView.getPaint(), nameMaxWidth, TextUtils.TruncateAt.END);
                    nicknameView.setText(name);
                }
            });
        } else {
            CharSequence name = TextUtils.ellipsize(contact.mName, nicknameView.getPaint(), nameMaxWidth, TextUtils.TruncateAt.END);
            nicknameView.setText(name);
        }

        // The cast requires the row's root to sit directly in a GridLayoutManager list.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) rootLayout.getLayoutParams();
        if (Utils.isEmpty(item.getMicTagList())) {
            micTagLayout.setVisibility(View.GONE);
            // A row is 77dp without tags and 98dp with them, so the tag row adds 21dp.
            layoutParams.height = AppUtils.dp2px(context, 77);
        } else {
            micTagLayout.setVisibility(View.VISIBLE);
            micTagLayout.setData(item.getMicTagList());
            layoutParams.height = AppUtils.dp2px(context, 98);
        }
        // Setting the params again makes the changed height take effect on the next layout.
        rootLayout.setLayoutParams(layoutParams);

        // Since holders are reused, visibility is set on both branches so a signature from an
        // earlier message never lingers.
        if (Utils.isEmpty(item.getMicSignature())) {
            signatureView.setVisibility(View.GONE);
        } else {
            signatureView.setVisibility(View.VISIBLE);
            signatureView.setText(item.getMicSignature());
        }

        // Like the tag and signature views, this is reset on every bind because holders are
        // recycled.
        bottomLine.setVisibility(lastItem ? View.VISIBLE : View.GONE);
    }

}
