/*
 * Drives the IM settings screens reached from the entrance activity: the global stranger toggles,
 * clear history, the blacklist and do-not-disturb pages opened by IMEvent pages, and the per-chat
 * settings sheet. Every test first runs entranceWithChatFromBob, so a conversation from user 2
 * already exists. Each action is checked by polling with await on the records exposed by
 * standIns.imHttp and standIns.athena, or on the local IMDatabaseManager. Message builders, row
 * clicks, text reads and dialog lookup are reused from ImEntranceTest.
 */
package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static tv.miroro.athena.ImEntranceTest.login;
import static tv.miroro.athena.ImEntranceTest.text;
import static tv.miroro.athena.ImEntranceTest.clickRow;
import static tv.miroro.athena.ImEntranceTest.visibleList;
import static tv.miroro.basis.StandInSetup.await;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.im.client.core.ImClient;
import tv.miroro.widget.ToggleButton;
import tv.miroro.zues.eventbus.BusProvider;

/**
 * The IM settings page, the blacklist and do-not-disturb lists, and the conversation settings dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class ImSettingsTest {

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

    /**
     * Unlike the entrance tests, ImStandIns starts before the activity. The returned activity
     * already shows exactly one conversation row, from user 2.
     */
    private FragmentActivity entranceWithChatFromBob() throws Exception {
        standIns = ImStandIns.start();
        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);
        peer.sendMessage(text(2, 1, "hi", 1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        return activity;
    }

    @Test
    public void settingsTogglesComeFromAndGoToServerAndClearHistoryEmptiesConversations() throws Exception {
        FragmentActivity activity = entranceWithChatFromBob();
        // Sets user 1's config key 2 to "1" before the settings page reads it, so the undisturbed
        // toggle starts on and key 1 starts unset.
        standIns.imHttp.configs(1).put(2, "1");
        activity.findViewById(R.id.iv_settings_entrance).performClick();
        // Waits on a row that exists only on the settings page, to know the page has opened.
        await(() -> activity.findViewById(R.id.im_rl_qq_undisturbed) != null);
        ToggleButton unreceived = toggle(activity, R.id.im_rl_stranger_unreceived);
        ToggleButton undisturbed = toggle(activity, R.id.im_rl_stranger_undisturbed);
        // each tap flips the state read from the server
        unreceived.performClick();
        // Key 1 was unset, so the unreceived tap must write "1"; key 2 was "1", so the undisturbed
        // tap must write "0".
        await(() -> "1".equals(standIns.imHttp.configs(1).get(1)));
        undisturbed.performClick();
        await(() -> "0".equals(standIns.imHttp.configs(1).get(2)));

        // user 12's saved conversation survives user 1 clearing history
        IMDatabaseManager.getInstance().saveAll("12", Collections.singletonList(new ConversationLeaf("5")), null, null);
        activity.findViewById(R.id.rl_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        // Clearing must empty user 1's stored conversations and the entrance list's adapter, while
        // user 12 keeps its one conversation.
        await(() -> IMDatabaseManager.getInstance().loadConversations("1", "all", 50).isEmpty());
        assertEquals(1, IMDatabaseManager.getInstance().loadConversations("12", "all", 50).size());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void blacklistAndDoNotDisturbListsListAndRemove() throws Exception {
        FragmentActivity activity = entranceWithChatFromBob();
        // User 2 is blacklisted, and users 3 then 2 are added to do-not-disturb, in that order.
        standIns.imHttp.blacklist(1).add(2L);
        standIns.imHttp.disturbs(1).add(3L);
        standIns.imHttp.disturbs(1).add(2L);
        // Page 4 opens the blacklist and page 5 the do-not-disturb list; rows is how many entries
        // each should show, 1 and 2.
        for (int page : new int[] {4, 5}) {
            IMEvent event = new IMEvent();
            event.page = page;
            BusProvider.post(event);
            int rows = page == 4 ? 1 : 2;
            // a header row first, a load-more footer last
            await(() -> visibleList(activity).getChildCount() == 2 + rows);
            RecyclerView list = visibleList(activity);
            // The first data row, after the header, is user 2's name on the blacklist and user 3's
            // on do-not-disturb, following insertion order.
            assertEquals(page == 4 ? "Bob" : "Cy", ImEntranceTest.text(list.getChildAt(1), R.id.tv_name));
            // Both pages use the id tv_remove_blacklist for the remove button.
            list.getChildAt(1).findViewById(R.id.tv_remove_blacklist).performClick();
            // The server-side set must shrink by one, and the adapter must fall to header plus
            // footer plus the remaining entries: 2 items on page 4, 3 on page 5.
            await(() -> (page == 4 ? standIns.imHttp.blacklist(1) : standIns.imHttp.disturbs(1)).size() == rows - 1);
            await(() -> list.getAdapter().getItemCount() == 1 + rows);
        }
        // Removing the first do-not-disturb row took user 3 out, so only user 2 remains.
        assertEquals("[2]", standIns.imHttp.disturbs(1).toString());
    }

    @Test
    public void conversationSettingsMuteClearBlacklistAndUnsubscribe() throws Exception {
        FragmentActivity activity = entranceWithChatFromBob();
        // Sets up the friend and follow state that the blacklist and unsubscribe rows act on.
        standIns.imHttp.addFriends(1, 2);
        standIns.athena.follows().add("2");
        // The text must be stored before the chat opens, so clear history below has a message to
        // remove.
        await(() -> IMDatabaseManager.getInstance().loadMessages("1", "2", 50, null).size() == 1);
        clickRow(((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0));
        await(() -> activity.findViewById(R.id.iv_settings) != null);

        settingsRow(activity, R.string.im_open_msg_ignore);
        // The mute row needs no confirmation. The sheet must close before the next settingsRow
        // call, which checks for that as well.
        await(() -> standIns.imHttp.disturbs(1).contains(2L));
        await(() -> ImEntranceTest.dialog(activity, "conversationSettingsDialog") == null);

        settingsRow(activity, R.string.im_clear_history_message);
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        await(() -> IMDatabaseManager.getInstance().loadMessages("1", "2", 50, null).isEmpty());

        settingsRow(activity, R.string.im_contact_blacklist);
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        await(() -> standIns.imHttp.blacklist(1).contains(2L));

        settingsRow(activity, R.string.im_contact_unsubscribe);
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        await(() -> standIns.athena.follows().isEmpty());
    }

    /**
     * Opens the chat's settings sheet, once its rows are loaded, and taps the row with the title.
     */
    private static void settingsRow(FragmentActivity activity, int title) {
        // Waits for any previous sheet to be gone, so the lookup after the click cannot find a
        // stale one.
        await(() -> ImEntranceTest.dialog(activity, "conversationSettingsDialog") == null);
        activity.findViewById(R.id.iv_settings).performClick();
        await(() -> ImEntranceTest.dialog(activity, "conversationSettingsDialog") != null);
        String text = activity.getString(title);
        View sheet = ImEntranceTest.dialog(activity, "conversationSettingsDialog").getDialog().getWindow().getDecorView();
        // The sheet's rows may be bound after the dialog appears, so the matching title is polled
        // for.
        await(() -> row(sheet, text) != null);
        row(sheet, text).performClick();
    }

    /**
     * Compares each laid-out row's tv_text with the localized title; returns null when none
     * matches, including while the list is still empty.
     */
    private static View row(View sheet, String text) {
        RecyclerView rows = sheet.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(ImEntranceTest.text(rows.getChildAt(i), R.id.tv_text))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static ToggleButton toggle(FragmentActivity activity, int item) {
        // The ToggleButton sits inside the settings row, under the id btn_toggle.
        return activity.findViewById(item).findViewById(R.id.btn_toggle);
    }
}
