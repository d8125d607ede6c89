/*
 * Shows a modal card for an incoming share message: the sender's avatar and gender, the shared
 * item's description and cover, and a three-second count down that opens the item when it ends.
 * The message arrives through the fragment arguments, is read in onCreate and is drawn in
 * onViewCreated. onViewCreated also starts an RxJava interval whose ticks refresh the count down
 * text and whose completion calls enterItem. Tapping reject, a bus event of type 11, or entering
 * the item dismisses the card. onDestroy then stops the timer and asks ChatManager to reset the
 * agree state and handle its next message.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.spanny.Spanny;

public class IMAgreeDialog extends IMBaseDialog implements View.OnClickListener {
    /**
     * Share message being answered. Its sender must be a KasImContact and its body a
     * ShareMessageBody, because onViewCreated and enterItem cast to both.
     */
    private KasImMessage message;
    private FrescoThumbnailView avatarView;
    private FrescoThumbnailView iconView;
    private ImageView genderView;
    private SimpleDraweeSpanTextView titleView;
    private SimpleDraweeSpanTextView countDownView;
    private View rejectView;
    private TextView timeRemainView;
    /**
     * Starting value of the count down, set to 3 in onCreate; each tick shows this value minus the
     * tick number.
     */
    private int countDownSeconds;
    /**
     * Handle on the running count down. onClick and onDestroy set it to null after disposing it,
     * so their null checks skip a timer that was already stopped.
     */
    private Disposable countDownDisposable;
    private int highlightColor;

    /**
     * Stores the message as a Serializable under the same key that onCreate reads, so it is
     * restored from the arguments when the fragment is recreated.
     */
    public static IMAgreeDialog newInstance(KasImMessage msg) {
        Bundle args = new Bundle();
        args.putSerializable("KasImMessage", msg);
        IMAgreeDialog dialog = new IMAgreeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.message = (KasImMessage) args.getSerializable("KasImMessage");
        this.countDownSeconds = 3;
        this.highlightColor = ContextCompat.getColor(context, R.color.im_kas_black);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the card do not close it, so the user has to reject or wait for the
        // count down to finish.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_dialog_agree, container, false);

        this.avatarView = (FrescoThumbnailView) v.findViewById(R.id.iv_avatar);
        this.genderView = (ImageView) v.findViewById(R.id.iv_gender);
        this.titleView = (SimpleDraweeSpanTextView) v.findViewById(R.id.tv_title);
        this.iconView = (FrescoThumbnailView) v.findViewById(R.id.iv_icon);
        this.countDownView = (SimpleDraweeSpanTextView) v.findViewById(R.id.tv_count_down);
        this.rejectView = v.findViewById(R.id.tv_reject);
        rejectView.setOnClickListener(this);

        this.timeRemainView = (TextView) v.findViewById(R.id.tv_time_remain);

        // Registers for the bus events handled by onMessageEvent; paired with the unregister in
        // onDestroyView.
        BusProvider.register(this);

        return v;
    }

    @Override
    public void onViewCreated(View view) {
        KasImContact from = (KasImContact) this.message.mFrom;
        // The placeholder background shown while the image loads depends on the sender's gender.
        this.avatarView.loadViewIfNecessary(from.mImage, IMUiCommons.getPlaceholderBgRes(from.mGender), Resize.avatar.size, Resize.avatar.size);
        this.genderView.setImageResource(Res.genderRes(from.mGender));

        ShareMessageBody shareMessageBody = (ShareMessageBody) this.message.mMessageBody;
        final NavItem item = shareMessageBody.mItem;

        // fall back to plain colored text when the description holds no rich text
        Spanny descSpanny = new Spanny();
        ArrayList<RichText> richContents = RichTextHelper.parse(item.getDesc());
        // 14 is the text size handed to the renderer for the description; the count down line uses
        // 15.
        if (!RichTextHelper.render(this.context, descSpanny, richContents, 14, this.highlightColor, this.titleView)) {
            descSpanny.append(item.getDesc(), new ForegroundColorSpan(this.highlightColor));
        }
        this.titleView.setDraweeSpanStringBuilder(descSpanny);

        // When the item has no cover URL the icon is hidden entirely rather than showing a
        // placeholder.
        if (Utils.isEmpty(item.getCover())) {
            this.iconView.setVisibility(View.GONE);
        } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.loadViewIfNecessary(item.getCover(), Res.placeholderRes(), Resize.icon.size, Resize.icon.size);
        }
        // Draws the full value 3 at once, because the first tick only arrives one second later.
        showCountDown(item, this.countDownSeconds);

        // tick once per second, then enter the item when the count down ends
        this.countDownDisposable = Flowable.intervalRange(1L, 3L, 1L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> showCountDown(item, (int) (this.countDownSeconds - aLong)), throwable -> {
                }, () -> enterItem(item));

        // Reject is offered only for items of type 7; every other type has only the count down.
        if (shareMessageBody.mItem.getType() == 7) {
            this.rejectView.setVisibility(View.VISIBLE);
        } else {
            this.rejectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A 300dp width and a 20dp value are converted to pixels and passed to the base class
        // sizing helper each time the dialog starts.
        int width = AppUtils.dpToPx(context, 300.0F);
        int height = AppUtils.dpToPx(context, 20.0F);
        setDialogSizeAndMargin(width, height);
    }

    @Override
    public void onDestroyView() {
        BusProvider.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stopping the timer first keeps its completion from calling enterItem after the dialog is
        // gone.
        if (this.countDownDisposable != null) {
            this.countDownDisposable.dispose();
            this.countDownDisposable = null;
        }
        // Runs however the dialog ended, whether by reject, by bus event or by entering the item,
        // so ChatManager is always told to handle its next message.
        ChatManager.getInstance().resetAgree();
        ChatManager.getInstance().handleNextMessage();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reject) {
            // The timer is disposed before dismissing, so its pending completion cannot open the
            // item after the user declined.
            if (this.countDownDisposable != null) {
                this.countDownDisposable.dispose();
                this.countDownDisposable = null;
            }
            dismiss();
            // Records the rejection with the feedback manager. enterItem records code 111 under
            // the same ids when the item is accepted.
            CSFeedbackMgr.markSingleDot("1003", "1003", "112");
            CSFeedbackMgr.getInstance().markDot("46");
        }
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // Events that arrive after the dialog has started closing are ignored.
        if (isFinishing()) {
            return;
        }
        switch (event.type) {
            // Event type 11 closes the dialog; all other types are ignored.
            case 11:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the count down completes. Only item types 7 and 12 are opened here; any other
     * type shows a hint to get a newer version instead. Either way the dialog is dismissed, which
     * leads to onDestroy.
     */
    private void enterItem(NavItem item) {
        if (item == null) {
            return;
        }
        int itemType = item.getType();
        if (itemType == 7 || itemType == 12) {
            // If the router provides a Record service, it is stopped before the item opens.
            Record record = Router.getInstance().getService(Record.class);
            if (record != null) {
                record.stop();
            }
            CSFeedbackMgr.markSingleDot("1003", "1003", "111");
            ShareMessageBody shareMessageBody = (ShareMessageBody) this.message.mMessageBody;
            // Reads the type from the message body again; the item passed in came from this same
            // field in onViewCreated. Type 12 and type 7 are logged under different dot codes.
            if (shareMessageBody.mItem.getType() == 12) {
                CSFeedbackMgr.getInstance().markDot("69");
            } else {
                CSFeedbackMgr.getInstance().markDot("47");
            }
            IMActivities.openNavItem(this.context, item);
            // After opening, the agree state is reset and the session manager's share messages are
            // cleared.
            ChatManager.getInstance().resetAgree();
            ChatSessionManager.getInstance().clearShareMessages();
        } else {
            T.showRes(this.context, R.string.im_str_getnewversion);
        }
        dismiss();
    }

    private void showCountDown(NavItem item, int countDown) {
        // Returns without drawing when the count down view has not been bound.
        if (this.countDownView == null) {
            return;
        }
        // An empty name is replaced on the item itself with a default count down string, so later
        // ticks find it already set.
        if (Utils.isEmpty(item.getName())) {
            item.setName(this.context.getString(R.string.im_agree_mic_count_down));
        }
        Spanny countDownSpanny = new Spanny();
        ArrayList<RichText> richContents = RichTextHelper.parse(item.getName());
        if (!RichTextHelper.render(this.context, countDownSpanny, richContents, 15, this.highlightColor, this.countDownView)) {
            countDownSpanny.append(item.getName(), new ForegroundColorSpan(this.highlightColor));
        }
        this.countDownView.setDraweeSpanStringBuilder(countDownSpanny);

        // Only the number changes between ticks; starting from 3, the shown values are 3, 2, 1, 0.
        this.timeRemainView.setText(String.valueOf(countDown));
    }
}
