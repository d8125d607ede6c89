package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static tv.miroro.basis.StandInSetup.await;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.PlayEndpoints;
import tv.miroro.athena.ImStandIns;
import tv.miroro.im.client.core.ImClient;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.play.ui.im.PlayConversationActivity;

/**
 * The play chat: a message from the other user, sending text and an emoji through IM, the history
 * from the database, the order card and the settings sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class PlayChatTest {

    private ImStandIns standIns;
    private ImClient peer;

    /**
     * Both fields are null-checked because a failure before their assignment leaves them unset.
     */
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
    public void chatReceivesAndSendsTextAndShowsTheOrderCard() throws Exception {
        standIns = ImStandIns.start();
        PlayEndpoints play = new PlayEndpoints();
        play.install(standIns.api());
        String orderId = play.addOrder(1, 1, "Chess", 600000).getString("orderId");
        peer = new ImClient();
        ImLoginMessage login = new ImLoginMessage();
        login.setToken("token-2");
        peer.sendMessage(login);
        // The peer must hold exactly one session for uid 2 before Bob's message is sent, or the
        // message could be sent before the server has registered the peer.
        await(() -> standIns.im.sessionCount(2) == 1);

        // The conversation targets uid "2" with the seeded order, and the order card below is
        // filled from that order's name.
        FragmentActivity activity = PlayTestBase.open(PlayConversationActivity.class,
                (p, from) -> p.openConversation(from, "2", "Bob", "", null, orderId));
        RecyclerView messages = activity.findViewById(R.id.rvMessageList);
        TextView orderName = activity.findViewById(R.id.tvOrderName);
        await(() -> "Chess".equals(orderName.getText().toString()));

        ImGamemateTextChatMessage text = new ImGamemateTextChatMessage();
        ImUser bob = new ImUser();
        bob.setUid(2);
        text.setUser(bob);
        text.setToUid(1);
        // Target type 4 is the value the play conversation accepts for this chat message.
        text.setTargetType(4);
        text.setContent("hi from Bob");
        peer.sendMessage(text);
        await(() -> messages.getAdapter().getItemCount() == 1);

        EditText input = activity.findViewById(tv.miroro.athena.R.id.et_text_input);
        input.setText("hello Bob");
        activity.findViewById(tv.miroro.athena.R.id.tv_btn_send).performClick();
        await(() -> standIns.im.chats().size() == 2);
        JSONObject sent = standIns.im.chats().get(1);
        assertEquals("hello Bob", sent.getString("content"));
        assertEquals(2, sent.getLong("toUid"));
        await(() -> messages.getAdapter().getItemCount() == 2);

        // the emoji panel's dice goes out at once
        activity.findViewById(tv.miroro.athena.R.id.iv_btn_emoji).performClick();
        ImStandIns.clickEmoji(activity.findViewById(R.id.emojiMenu), "2");
        await(() -> standIns.im.chats().size() == 3);
        // The third chat entry is the emoji, sent immediately with content "[4_dice]" and no press
        // of send.
        assertEquals("[4_dice]", standIns.im.chats().get(2).getString("content"));

        // the chat opened again shows its history from the database
        activity.finish();
        // Reusing the original intent reopens the same conversation, and its three messages now
        // come from the database rather than from IM.
        FragmentActivity reopened = Robolectric.buildActivity(PlayConversationActivity.class, activity.getIntent()).setup().get();
        RecyclerView history = reopened.findViewById(R.id.rvMessageList);
        await(() -> history.getAdapter().getItemCount() == 3);

        // the settings sheet blacklists Bob, then clears the chat, each after a confirm
        reopened.findViewById(R.id.ivSettings).performClick();
        settingsRow(2).performClick();
        confirm();
        await(() -> play.banned.contains("2"));
        reopened.findViewById(R.id.ivSettings).performClick();
        settingsRow(3).performClick();
        confirm();
        await(() -> history.getAdapter().getItemCount() == 0);
    }

    /** The row of the given type (1 subscribe, 2 blacklist, 3 clear) in the open settings sheet. */
    private static View settingsRow(int index) {
        // Waits for the sheet to show and for all three rows to be laid out. An index outside 1 to
        // 3 makes getChildAt return null.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        await(() -> rows.getChildCount() == 3);
        return rows.getChildAt(index - 1);
    }

    private static void confirm() {
        // The confirm button belongs to the dialog opened last, so it must be looked up after the
        // row click has raised it.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
    }
}
