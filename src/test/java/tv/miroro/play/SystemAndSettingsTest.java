package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static tv.miroro.basis.StandInSetup.await;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.play.ui.common.SingleFragmentActivity;
import tv.miroro.play.ui.im.core.PlayDbManger;
import tv.miroro.play.ui.im.core.PlayImManager;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class SystemAndSettingsTest extends PlayTestBase {

    @Test
    public void systemMessagesLoad() {
        play.addSystemMessage(1, "Your order was accepted", "1");
        play.addSystemMessage(3, "Welcome", "");
        SingleFragmentActivity activity = openPage(SingleFragmentActivity.PAGE_SYSTEM_MESSAGES);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.play_container);
        SwipRefreshRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Both seeded system messages, including the one with an empty last argument, become rows
        // in the list.
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void clearAllEmptiesThePlayConversations() {
        ImUser user = new ImUser();
        user.setUid(201);
        user.setNickname("player");
        ImUserTextChatMessage message = new ImUserTextChatMessage();
        message.setUser(user);
        message.setToUid(100);
        message.setId(7);
        message.setContent("hi");
        // Target type 4 places the message in the play conversations, which the two counts below
        // look for under user "100".
        message.setTargetType(4);
        List<ImMessage> list = new ArrayList<>();
        list.add(message);
        PlayImManager.Companion.getInstance().showMessages(list);
        // The database write happens asynchronously, so the test awaits it before checking the
        // in-memory list.
        await(() -> PlayDbManger.Companion.getInstance().getConversationList2("100", "", 15).size() == 1);
        assertEquals(1, PlayImManager.Companion.getInstance().getConversations().size());

        SingleFragmentActivity settings = openPage(SingleFragmentActivity.PAGE_IM_SETTINGS);
        // Each settings row's first child is its label, checked against the string resources so a
        // swapped layout is caught.
        assertEquals(settings.getString(R.string.im_settings_blacklist), ((TextView) settings.<ViewGroup>findViewById(R.id.rlBlackList).getChildAt(0)).getText().toString());
        assertEquals(settings.getString(R.string.im_settings_clear_history), ((TextView) settings.<ViewGroup>findViewById(R.id.rlClearHistory).getChildAt(0)).getText().toString());
        settings.findViewById(R.id.rlClearHistory).performClick();
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        // These counts are checked right after the confirm click without waiting, so clearing both
        // the memory list and the database must finish within the click handling.
        assertEquals(0, PlayImManager.Companion.getInstance().getConversations().size());
        assertEquals(0, PlayDbManger.Companion.getInstance().getConversationList2("100", "", 15).size());
    }
}
