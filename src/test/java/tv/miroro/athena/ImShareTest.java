/*
 * Covers three IM flows outside the entrance list: the share activity, the phone verification
 * dialog with its country picker, and mic invitations that arrive as shared chat messages. Each
 * test starts ImStandIns and seeds the server-side state it needs through imHttp or athena. It
 * then drives the screens by clicking views and polls with await until the UI, the chats recorded
 * by standIns.im, or athena's lists show the result. In share, the NavItem type decides which
 * invitation UI the entrance activity shows.
 */
package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.miroro.athena.ImEntranceTest.login;
import static tv.miroro.athena.ImEntranceTest.text;
import static tv.miroro.basis.StandInSetup.await;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.athena.ui.activity.IMShareActivity;
import tv.miroro.athena.ui.activity.SingleWithTitleActivity;
import tv.miroro.athena.ui.dialog.VerifyPhoneDialog;
import tv.miroro.im.client.core.ImClient;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

/**
 * Sharing to IM, phone country codes and verification, and mic invitations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class ImShareTest {

    private ImStandIns standIns;
    private ImClient peer;

    @After
    public void tearDown() {
        if (peer != null) {
            peer.close();
        }
        if (standIns != null) {
            standIns.im.close();
        }
    }

    @Test
    public void shareListsRecentAndContactsAndSendsToThePickedOne() throws Exception {
        standIns = ImStandIns.start();
        // User 3 is a friend of user 1 and user 2 gets a stored conversation, so the share screen
        // should list one recent entry and one contact.
        standIns.imHttp.addFriends(1, 3);
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);
        peer.sendMessage(text(2, 1, "hi", 1));
        // The share activity is built only after the message is stored, so its recent page can
        // list user 2 from the start.
        await(() -> IMDatabaseManager.getInstance().loadMessages("1", "2", 50, null).size() == 1);

        IMShareContent content = new IMShareContent();
        content.body = new ShareMessageBody();
        content.body.mItem.setName("Live room");
        content.body.mItem.setTargetKey("room-9");
        // The content reaches IMShareActivity as the imShareContent extra; room-9 is the key the
        // sent message must carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMShareActivity.class)
                .putExtra("imShareContent", content);
        FragmentActivity activity = Robolectric.buildActivity(IMShareActivity.class, intent).setup().get();
        // Fragments in manager order: index 0 is the recent page and index 1 the contacts page,
        // and each has its own lv_contact_list.
        List<android.support.v4.app.Fragment> pages = activity.getSupportFragmentManager().getFragments();
        ListView recent = pages.get(0).getView().findViewById(R.id.lv_contact_list);
        ListView contacts = pages.get(1).getView().findViewById(R.id.lv_contact_list);
        await(() -> recent.getChildCount() == 1 && contacts.getChildCount() == 1);
        assertEquals("Bob", text(recent.getChildAt(0), R.id.tv_name));
        assertEquals("Cy", text(contacts.getChildAt(0), R.id.tv_name).trim()); // then the gender icon

        // Picks position 0, user 2. The activity must finish and show the success toast, and the
        // last recorded chat must be a share to uid 2 that contains room-9.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.im_share_success), ShadowToast.getTextOfLatestToast());
        JSONObject shared = standIns.im.chats().get(standIns.im.chats().size() - 1);
        assertEquals("ImUserShareChatMessage", shared.getString("type"));
        assertEquals(2, shared.getLong("toUid"));
        assertTrue(shared.toString().contains("room-9"));
    }

    @Test
    public void countryPickComesBackAndPhoneIsVerified() throws Exception {
        standIns = ImStandIns.start();
        // Two areas, 86 then 852, give the picker exactly two rows, with 852 second.
        standIns.athena.addArea(86, "China");
        standIns.athena.addArea(852, "Hong Kong");
        FragmentActivity host = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        boolean[] told = {false};
        // The result goes into a one-element array because a lambda can only capture effectively
        // final locals.
        VerifyPhoneDialog dialog = VerifyPhoneDialog.newInstance(true, verified -> told[0] = verified);
        dialog.show(host.getSupportFragmentManager(), "verify");
        ImEntranceTest.idle();
        View sheet = dialog.getDialog().getWindow().getDecorView();

        sheet.findViewById(R.id.textView).performClick();
        // Robolectric only records the started intent, so the picker activity is built from it by
        // hand.
        Intent pick = shadowOf(host).getNextStartedActivity();
        FragmentActivity countries = Robolectric.buildActivity(SingleWithTitleActivity.class, pick).setup().get();
        RecyclerView list = countries.findViewById(R.id.recycle_view);
        await(() -> list.getChildCount() == 2);
        assertEquals("Hong Kong", text(list.getChildAt(1), R.id.tv_country));
        list.getChildAt(1).performClick();
        await(countries::isFinishing);
        // Picking 852 must finish the picker and put +852 into the dialog's code view.
        await(() -> "+852".equals(text(sheet, R.id.textView)));

        // an empty number is refused before any request
        sheet.findViewById(R.id.tv_getcode).performClick();
        assertEquals(host.getString(R.string.im_um_username_info), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.user_name)).setText("13800000000");
        sheet.findViewById(R.id.tv_getcode).performClick();
        // With a number entered, a code must be issued for it; the test reads that code back and
        // types it in.
        await(() -> standIns.athena.codeFor("13800000000") != null);
        ((EditText) sheet.findViewById(R.id.input_code)).setText(standIns.athena.codeFor("13800000000"));
        sheet.findViewById(R.id.tv_next).performClick();
        // Success shows as the next button's text changing to the im_konw string, with the success
        // view visible.
        await(() -> host.getString(R.string.im_konw).equals(text(sheet, R.id.tv_next)));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_verifysuccess).getVisibility());
        // closing the success panel tells the caller the phone is verified
        sheet.findViewById(R.id.tv_next).performClick();
        // Drains the main looper so the callback has run before told is checked.
        ImEntranceTest.idle();
        assertTrue(told[0]);
    }

    @Test
    public void micInvitationsAreRefusedCountedDownOrQueuedAndAccepted() throws Exception {
        standIns = ImStandIns.start();
        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);

        // a mic room invite (type 6) shows the invitation dialog; refusing refuses all on the server
        peer.sendMessage(share(6, "room-6", null));
        await(() -> ImEntranceTest.dialog(activity, "IMInvitationDialog") != null);
        ImEntranceTest.dialog(activity, "IMInvitationDialog").getDialog().findViewById(R.id.tv_reject_invite).performClick();
        await(() -> standIns.athena.refused().contains("room-6"));

        // a host's agreement (type 7) shows the agree dialog counting down from 3; reject closes it
        peer.sendMessage(share(7, "live-7", null));
        await(() -> ImEntranceTest.dialog(activity, "micRoomAgree") != null);
        View agree = ImEntranceTest.dialog(activity, "micRoomAgree").getDialog().getWindow().getDecorView();
        assertEquals("3", text(agree, R.id.tv_time_remain));
        // Waits for at least one tick of the countdown before rejecting.
        await(() -> "2".equals(text(agree, R.id.tv_time_remain)));
        agree.findViewById(R.id.tv_reject).performClick();
        await(() -> ImEntranceTest.dialog(activity, "micRoomAgree") == null);

        // a mic channel invite (type 11) queues in the invite list; joining agrees on the server
        peer.sendMessage(share(11, "chan-11", "-1"));
        await(() -> ImEntranceTest.dialog(activity, "micinviteList") != null);
        View list = ImEntranceTest.dialog(activity, "micinviteList").getDialog().getWindow().getDecorView();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.tv_join).performClick();
        await(() -> standIns.athena.agreed().contains("chan-11"));
    }

    /**
     * Sends from user 2 to user 1 and uses key as both the target and the meta target key. The
     * type selects the invitation kind checked by the test.
     */
    private static ImUserShareChatMessage share(int type, String key, String micGameId) {
        NavItem item = new NavItem();
        item.setType(type);
        item.setTargetKey(key);
        item.setMetaTargetKey(key);
        item.setMicGameId(micGameId);
        ImUserShareChatMessage share = new ImUserShareChatMessage();
        ImUser user = new ImUser();
        user.setUid(2);
        share.setUser(user);
        share.setToUid(1);
        share.setNavItem(item);
        return share;
    }
}
