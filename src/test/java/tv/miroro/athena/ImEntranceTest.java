/*
 * Drives the IM entrance activity under Robolectric against the IM and HTTP endpoints that
 * ImStandIns.start provides, with extra ImClient connections acting as other users. Each test
 * builds the activity and lets other clients log in and send chat messages. It then polls with
 * await until the UI, the local conversation database or the server-side records reach the
 * expected state. The static helpers that build login and text messages, work swipe menus, find
 * the visible RecyclerView, read row text and find tagged dialogs are also used by the settings
 * and share tests, so their signatures matter outside this class.
 */
package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.im.client.core.ImClient;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * The IM entrance, the app's first screen: login and its state, and the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class ImEntranceTest {

    /**
     * Set only once a test calls ImStandIns.start; a test that fails earlier leaves it null, and
     * tearDown then skips closing it.
     */
    private ImStandIns standIns;
    /**
     * A second client logged in as user 2. It lives in a field so that tearDown can close it even
     * when an await or assertion fails first.
     */
    private ImClient peer;

    /**
     * Runs after every test, passed or failed; the null checks cover tests that never create a
     * peer or fail before start.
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
    public void imStartLogsInShowsStateAndForcedLogoutDialog() throws Exception {
        // The activity is set up before ImStandIns.start, so the first check sees the network
        // banner while there is no login.
        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        // Drains the main looper so posted view updates are applied before the banner's visibility
        // is read.
        idle();
        View banner = activity.findViewById(tv.miroro.athena.R.id.ll_im_net);
        assertEquals(View.VISIBLE, banner.getVisibility());

        standIns = ImStandIns.start();
        // The banner hides only after login, and the server side must have recorded an
        // ImLoginMessage from the app.
        await(() -> banner.getVisibility() == View.GONE);
        assertTrue(standIns.im.receivedTypes().contains("ImLoginMessage"));

        // A logout with code 1 and a reason; the app must show that reason verbatim in the dialog
        // tagged imerror.
        standIns.im.logout(1, "signed in elsewhere");
        await(() -> dialog(activity, "imerror") != null);
        DialogFragment dialog = dialog(activity, "imerror");
        TextView content = dialog.getDialog().findViewById(tv.miroro.athena.R.id.content_text);
        assertEquals("signed in elsewhere", content.getText().toString());
        // Confirming the dialog must make the app log in again, which awaitLogin waits for.
        dialog.getDialog().findViewById(tv.miroro.athena.R.id.confirm_button).performClick();
        ImStandIns.awaitLogin();
    }

    @Test
    public void messagesFromOthersMakeConversationsSavedAndSwipeable() throws Exception {
        // the list is open before the user signs in, and stays live when the app signs in again
        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        standIns = ImStandIns.start();
        peer = new ImClient();
        // Token-2 pairs with user 2. sessionCount(2) == 1 confirms the server holds that session
        // before any text is sent.
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);
        // Two texts from user 2 to user 1 with relation 1 collapse into one conversation row whose
        // unread badge reads 2.
        peer.sendMessage(text(2, 1, "hi", 1));
        peer.sendMessage(text(2, 1, "there", 1));
        RecyclerView list = activity.findViewById(tv.miroro.athena.R.id.recycler_view);
        // Both the adapter count and the laid-out child count are checked, because getChildAt(0)
        // is read next and needs the row bound on screen.
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Bob", text(row, tv.miroro.athena.R.id.tv_top));
        assertEquals("2", text(row, tv.miroro.athena.R.id.tv_notify));
        // Loads user 1's stored conversations with the all filter and a limit of 50; exactly one,
        // with id 2, renders through ids as [2].
        await(() -> ids(IMDatabaseManager.getInstance().loadConversations("1", "all", 50)).equals("[2]"));
        // After the relogin, the third message from user 2 must still reach this same list and
        // become its row's bottom text.
        ChatManager.getBridge().relogin(activity);
        ImStandIns.awaitLogin();
        peer.sendMessage(text(2, 1, "again", 1));
        await(() -> list.getChildCount() == 1 && "again".equals(text(list.getChildAt(0), tv.miroro.athena.R.id.tv_bottom)));

        // a stranger's message goes to the stranger sub-list
        ImClient stranger = new ImClient();
        stranger.sendMessage(login("token-3"));
        await(() -> standIns.im.sessionCount(3) == 1);
        // Relation 0 makes user 3 a stranger. The main list then holds two rows: the stranger
        // entry first and user 2's conversation second, which is why the swipe below uses child 1.
        stranger.sendMessage(text(3, 1, "hello?", 0));
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Closed here because tearDown only tracks peer.
        stranger.close();

        // swipe on a followed user: unfollow (menu 0) asks, then moves Bob among the strangers
        swipeMenu(list.getChildAt(1), 0);
        // ShadowDialog.getLatestDialog returns the confirmation opened by the swipe; its confirm
        // button is in the zues layout.
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        // With user 2 moved among the strangers, only the stranger entry is left, and clicking it
        // opens the sub-list.
        await(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list.getChildAt(0));
        // The sub-list counts as found only when visibleList returns a RecyclerView other than the
        // main one, which happens once the main list's branch is no longer VISIBLE.
        await(() -> visibleList(activity) != list && visibleList(activity).getChildCount() == 2);
        RecyclerView strangers = visibleList(activity);
        assertEquals("Bob", text(strangers.getChildAt(0), tv.miroro.athena.R.id.tv_top));

        // delete (menu 1) takes Bob out of the list
        swipeMenu(strangers.getChildAt(0), 1);
        await(() -> strangers.getChildCount() == 1);
        assertEquals("Cy", text(strangers.getChildAt(0), tv.miroro.athena.R.id.tv_top));

        // swipe on the stranger: blacklist (menu 0) asks, then adds Cy to the blacklist
        swipeMenu(strangers.getChildAt(0), 0);
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        await(() -> "Cy is on the blacklist".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Formats ids as "[a, b]". The separator is added only after the first element, so an empty
     * list gives [] and a single id 2 gives [2].
     */
    private static String ids(List<AbstractConversation> conversations) {
        StringBuilder sb = new StringBuilder("[");
        for (AbstractConversation c : conversations) {
            sb.append(sb.length() > 1 ? ", " : "").append(c.id);
        }
        return sb.append("]").toString();
    }

    /**
     * Only the token is set; the tests pair token-N with user N and check it through sessionCount.
     */
    static ImLoginMessage login(String token) {
        ImLoginMessage login = new ImLoginMessage();
        login.setToken(token);
        return login;
    }

    /**
     * The sender goes into an ImUser and targetType is always 1. In these tests, relation 1 marks
     * a followed sender and relation 0 a stranger.
     */
    static ImUserTextChatMessage text(long from, long to, String content, int relation) {
        ImUserTextChatMessage text = new ImUserTextChatMessage();
        ImUser user = new ImUser();
        user.setUid(from);
        text.setUser(user);
        text.setToUid(to);
        text.setTargetType(1);
        text.setRelation(relation);
        text.setContent(content);
        return text;
    }

    /**
     * Opens the row's swipe menu as a swipe does and taps its item.
     */
    static void swipeMenu(View row, int item) {
        // Menu items are addressed by child index inside swipe_right. Scrolling by the menu's
        // width exposes the whole menu before the click, and idle runs work posted by the click.
        ViewGroup menu = row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        row.scrollTo(menu.getWidth(), 0);
        menu.getChildAt(item).performClick();
        idle();
    }

    static void clickRow(View row) {
        // The row's own view is the first child of the swipe content container, so the click goes
        // there rather than to the row root.
        ViewGroup content = row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content);
        content.getChildAt(0).performClick();
    }

    static RecyclerView visibleList(Activity activity) {
        return visibleList(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that prunes any view that is not VISIBLE, so lists inside hidden
     * fragments are ignored. A later or deeper RecyclerView overwrites an earlier one, so the
     * result is the last visible list in traversal order, or null.
     */
    private static RecyclerView visibleList(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        RecyclerView found = null;
        if (view instanceof RecyclerView) {
            found = (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView inner = visibleList(((ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /**
     * Throws ClassCastException when the id is not a TextView and NullPointerException when it is
     * absent from the row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first DialogFragment with the tag among the activity's fragments and,
     * recursively, their children, or null. Tests use it both to wait for a dialog to appear and
     * to wait for it to be dismissed.
     */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            DialogFragment found = dialog(f, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DialogFragment dialog(Fragment fragment, String tag) {
        // A fragment with a matching tag that is not a DialogFragment is not returned, but its
        // children are still searched.
        if (tag.equals(fragment.getTag()) && fragment instanceof DialogFragment) {
            return (DialogFragment) fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            DialogFragment found = dialog(child, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
