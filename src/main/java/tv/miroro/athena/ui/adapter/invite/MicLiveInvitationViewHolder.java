/*
 * Fills a mic-live invitation row with the sender's avatar, gender icon and name, and shows the
 * NavItem description from the message's ShareMessageBody as gray rich text. The description falls
 * back to plain gray text when the rich-text helper reports failure. Clicks on the row or its join
 * button reach the listener with the bound message. The constructor is package-private, so holders
 * are built only from this package.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.spanny.Spanny;

public class MicLiveInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private KasImMessage message;
    private ListItemClickListener<KasImMessage> listener;
    /**
     * Resolved once per holder in the constructor and reused for both the rich-text and fallback
     * paths.
     */
    private int grayColor;

    private FrescoThumbnailView avatarView;
    private ImageView genderIcon;
    private TextView titleView;
    private TextView contentView;
    private View bottomLine;

    MicLiveInvitationViewHolder(View itemView, ListItemClickListener<KasImMessage> listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.listener = listener;

        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);

        bottomLine = itemView.findViewById(R.id.bottom_line);

        // ContextCompat resolves the color on every API level, including older devices.
        grayColor = ContextCompat.getColor(context, R.color.im_kas_gray);

        itemView.setOnClickListener(this);
        TextView joinView = (TextView) itemView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks until a message has been bound or when no listener was given.
        if (listener != null && message != null) {
            listener.onItemClick(view, message);
        }
    }

    public void bindMessage(KasImMessage message, boolean lastItem) {
        this.message = message;
        final KasImContact contact = (KasImContact) message.mFrom;

        // message.mFrom is the same object as contact, only read without the cast.
        avatarView.loadViewIfNecessary(message.mFrom.mImage,
                IMUiCommons.getPlaceholderBgRes(contact.mGender), Resize.avatar.size, Resize.avatar.size);
        genderIcon.setImageResource(Res.getGenderIcon(contact.mGender));
        titleView.setText(contact.mName);

        ShareMessageBody shareMessageBody = (ShareMessageBody) message.mMessageBody;
        NavItem item = shareMessageBody.mItem;

        // A new Spanny on every bind keeps text from a recycled row out of the new content.
        Spanny spanny = new Spanny();
        ArrayList<RichText> richTexts = RichTextHelper.parseRichText(item.getDesc());
        // The helper appends the parsed pieces to spanny and may use contentView while doing so;
        // its return value decides whether the fallback runs.
        boolean success = RichTextHelper.appendRichText(context, spanny, richTexts, 11, grayColor, contentView);
        if (!success) {
            // On failure the raw description is appended whole in gray, so the content still
            // shows.
            spanny.append(item.getDesc(), new ForegroundColorSpan(grayColor));
        }
        contentView.setText(spanny);

        // Only the last row shows the bottom line, matching the flag computed by the adapter.
        bottomLine.setVisibility(lastItem ? View.VISIBLE : View.GONE);
    }

}
