/*
 * Shows a list of chat targets and sends a pending share to the one the user taps. The shareType
 * argument picks the source. Type 1 lists contacts from ChatSessionManager and fetches them from
 * the server when that cache is empty. Type 0 wraps each recent conversation in a KasImContact so
 * both sources render through the same adapter. initData chooses between fetching and a local
 * refresh, and refreshList rebuilds the users list and calls showStatus to switch between the list
 * and the empty view. A tap goes to shareToUser, which sends a picture URL or a message body and,
 * on success, finishes the host activity and can open the chat.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.spanny.Spanny;

public class IMShareFragment extends IMBaseFragment {

    // fragment 传参（shareType：1 联系人，0 最近会话）
    private int shareType;
    /**
     * Share payload read from the arguments; when it is null, tapping a row sends nothing.
     */
    private IMShareContent shareContent;

    // 列表
    private ListView contactList;
    private EmptyLoadingView emptyView;
    private CommonAdapter<KasImUser> adapter;
    /**
     * Backing list for the adapter and the row click listener; refreshList clears and refills this
     * same object instead of replacing it, because the adapter was built with it.
     */
    private List<KasImUser> users = new ArrayList<>();

    /**
     * Stores the arguments under the keys "type" and "imShareContent", which onCreate reads back;
     * the content goes in through putSerializable, so IMShareContent has to be Serializable.
     */
    public static IMShareFragment newInstance(int shareType, IMShareContent shareContent) {
        IMShareFragment fragment = new IMShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", shareType);
        bundle.putSerializable("imShareContent", shareContent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // getArguments is dereferenced without a null check, so the fragment has to be created
        // through newInstance.
        shareType = b.getInt("type");
        shareContent = (IMShareContent) b.get("imShareContent");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_share, container, false);

        contactList = (ListView) view.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        adapter = new CommonAdapter<KasImUser>(context, users, R.layout.im_item_share_item) {
            @Override
            public void convert(ViewHolder vh, KasImUser item) {
                // Rows are bound only for KasImContact items; both list sources in refreshList add
                // only KasImContact, so every row gets filled.
                if (item instanceof KasImContact) {
                    final KasImContact contact = (KasImContact) item;
                    int gender = Res.getGenderIcon(contact.mGender);
                    TextView tvName = (TextView) vh.getView(R.id.tv_name);
                    Spanny nameSpan = new Spanny();
                    nameSpan.append(contact.mName);
                    // The gender icon is appended for every shareType except 0, so conversation
                    // rows show just the name.
                    if (shareType != 0) {
                        nameSpan.append(" ").appendIcon(context, gender, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                    }
                    tvName.setText(nameSpan);

                    FrescoThumbnailView thumbnail = (FrescoThumbnailView) vh.getView(R.id.iv_image);
                    // Gray is reset first because rows are recycled; status 2 turns it on below,
                    // and any status other than 1 or 2 leaves the avatar in color.
                    thumbnail.setGray(false);

                    TextView additional = (TextView) vh.getView(R.id.tv_bottom);
                    Spanny additionalSpan = new Spanny();

                    //设置头像的样式（是否置灰）
                    if (contact.mOnlineStatus == 1) {
                        //在线
                        thumbnail.setGray(false);
                        //进行在线情况的判断
                        if (shareType == 1) {
                            // Only for contacts (shareType 1) the online label and a space come
                            // before the signature, giving text such as label + " " + autograph.
                            String onlineStr = String.format(Locale.CHINA, "%s%s",
                                    context.getString(R.string.im_contact_list_online), " ");
                            additionalSpan.append(onlineStr);
                        }
                    } else if (contact.mOnlineStatus == 2) {
                        //不在线
                        thumbnail.setGray(true);
                    }
                    // Falls back to the default signature when the field is empty; for
                    // conversation rows this field holds the conversation's content preview.
                    String autographStr = Utils.isEmpty(contact.mAutograph) ? context.getString(R.string.im_profile_default_autograph) : contact.mAutograph;
                    additionalSpan.append(autographStr);
                    additional.setText(additionalSpan);

                    String url = contact.mImage;
                    // The avatar falls back to a gender-based default image; for conversation rows
                    // mImage holds conv.title, as set in refreshList.
                    thumbnail.loadView(url, IMUiCommons.getDefaultAvatar(contact.mGender), Resize.avatar.size, Resize.avatar.size);

                    // The group badge and role views are always hidden, since every row is bound
                    // as a single contact.
                    View iv = vh.getView(R.id.iv_group_icon);
                    iv.setVisibility(View.GONE);

                    iv = vh.getView(R.id.iv_group_my_role);
                    iv.setVisibility(View.GONE);

                    iv = vh.getView(R.id.iv_detail);
                    // The detail button opens the user's profile instead of sharing, passing a
                    // JSON with _fromView set to "24".
                    iv.setOnClickListener(v -> {
                        JSONObject json = IMUtils.buildJson("_fromView", "24");
                        IMActivities.startUserDetail(context, contact.mId, json);
                    });
                }
            }
        };

        contactList.setAdapter(adapter);
        // The click position indexes users directly, which lines up with the rows because the
        // adapter renders that same list.
        contactList.setOnItemClickListener((parent, view1, position, id) -> shareToUser(users.get(position)));
        // Reload always goes through requestContacts, which only issues a request when shareType
        // is 1.
        emptyView.setReloadListener(v -> {
            requestContacts();
        });
        return view;
    }

    @Override
    protected void initData() {
        if (isFinishing()) {
            return;
        }
        boolean needRequestContacts = false;
        // Only an empty contact cache triggers a network request; conversations are always read
        // from local state.
        if (shareType == 1) {
            List<KasImContact> contacts = ChatSessionManager.getInstance().getContacts();
            needRequestContacts = Utils.isEmpty(contacts);
        } else if (shareType == 0) {
            needRequestContacts = false;
        }
        if (needRequestContacts) {
            requestContacts();
        } else {
            refreshList();
        }
    }

    /**
     * 根据状态切换列表与 emptyView 的显示
     *
     * @param emptyType 2 显示列表，1、3~6 显示对应的 emptyView，其余不处理
     */
    @Override
    public void showStatus(int emptyType) {
        switch (emptyType) {
            case 1:
                contactList.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                contactList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                contactList.setVisibility(View.GONE);
                // Codes 3 to 6 are passed straight to EmptyLoadingView; in this file 3 is shown
                // when there is no network and 6 when the list is empty.
                emptyView.showView(emptyType);
                break;
            default:
                break;
        }
    }

    private void refreshList() {
        // Cleared first, so repeated calls (for example after a reload) never duplicate rows.
        users.clear();
        List<KasImContact> contacts;
        if (shareType == 1) {
            contacts = ChatSessionManager.getInstance().getContacts();
            if (contacts != null) {
                users.addAll(contacts);
            }
        } else if (shareType == 0) {
            // Each conversation becomes a temporary KasImContact that carries its id and its
            // online status from the session manager, so the adapter and shareToUser can treat it
            // as a contact.
            List<ConversationLeaf> convs = ChatSessionManager.getInstance().getConversations();
            for (ConversationLeaf conv : convs) {
                KasImContact contact = new KasImContact(conv.id);
                contact.mOnlineStatus = ChatSessionManager.getInstance().getOnlineStatus(conv.id);
                contact.mName = conv.senderName;
                contact.mImage = conv.title;
                contact.mAutograph = conv.getContent(false);
                users.add(contact);
            }
        }

        // An empty result shows state 6; otherwise state 2 makes the list visible.
        if (users.isEmpty()) {
            showStatus(6);
        } else {
            showStatus(2);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestContacts() {
        // Without a network connection, state 3 is shown and no request is sent.
        if (!AppUtils.isNetworkAvailable()) {
            showStatus(3);
            return;
        }
        if (shareType == 1) {
            ImApi.getContactList(new Callback<List<KasImContact>>() {
                @Override
                public void onStart() {
                    // Every callback here returns early once the fragment is finishing, so no
                    // views are touched after it goes away.
                    if (isFinishing()) {
                        return;
                    }
                    showStatus(1);

                }

                @Override
                public void onSuccess(List<KasImContact> contacts) {
                    if (isFinishing()) {
                        return;
                    }
                    showStatus(2);
                    refreshList();
                }

                @Override
                public void onFailure(int code, String msg, Throwable e) {
                    if (isFinishing()) {
                        return;
                    }
                    showError(true, code, msg);
                }
            });
        }
    }

    private void shareToUser(KasImUser user) {
        // A picture share wins when isSharePic is set and picUrl is not empty; otherwise a
        // non-null body is shared; with neither, nothing is sent.
        if (shareContent == null)
            return;

        // This cast holds because every item placed in users is a KasImContact.
        KasImContact contact = (KasImContact) user;
        if (shareContent.isSharePic && !Utils.isEmpty(shareContent.picUrl)) {
            sharePicUrl(contact, shareContent.picUrl, shareContent.autoStartIm);
        } else if (shareContent.body != null) {
            shareBody(contact, shareContent.body, shareContent.autoStartIm);
        }
    }

    private void sharePicUrl(KasImContact contact, String picUrl, boolean autoStartIm) {
        // The send count goes up by 3 before the send starts, whether or not the send later
        // succeeds.
        ChatManager.getInstance().increaseSendCount(3);
        ChatManager.getInstance().sendLocalImage(contact.mId, picUrl, new SimpleCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showProgress(true);
            }

            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                T.show(context, R.string.im_share_success);
                ((Activity) context).finish();
                if (autoStartIm) {
                    IMActivities.startChat(context, contact.mId, contact.mName, contact.mImage);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable ex) {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                // The server message is shown when it is present, otherwise the generic
                // share-failure string.
                String errMsg = Utils.isEmpty(msg) ? context.getString(R.string.im_share_failture) : msg;
                T.show(context, errMsg);
            }
        });
    }

    private void shareBody(KasImContact contact, ShareMessageBody shareBody, boolean autoStartIm) {
        ChatManager.getInstance().increaseSendCount(3);
        // Sends shareContent.body.mItem to the contact through ImApi instead of ChatManager; the
        // callbacks behave like those in sharePicUrl.
        ImApi.shareUserToChat(contact.mId, shareContent.body.mItem, new SimpleCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showProgress(true);
            }

            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                T.show(context, R.string.im_share_success);
                ((Activity) context).finish();
                if (autoStartIm) {
                    IMActivities.startChat(context, contact.mId, contact.mName, contact.mImage);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable ex) {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                String errMsg = Utils.isEmpty(msg) ? context.getString(R.string.im_share_failture) : msg;
                T.show(context, errMsg);
            }
        });
    }

}
