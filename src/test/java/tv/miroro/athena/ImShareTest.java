package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.miroro.athena.ImEntranceTest.login;
import static tv.miroro.athena.ImEntranceTest.text;
import static tv.miroro.basis.StandInSetup.await;

import android.content.Intent;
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
import tv.miroro.athena.ui.activity.IMShareActivity;
import tv.miroro.im.client.core.ImClient;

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
        standIns.imHttp.addFriends(1, 3);
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);
        peer.sendMessage(text(2, 1, "hi", 1));
        await(() -> IMDatabaseManager.getInstance().loadMessages("1", "2", 50, null).size() == 1);

        IMShareContent content = new IMShareContent();
        content.body = new ShareMessageBody();
        content.body.mItem.setName("Live room");
        content.body.mItem.setTargetKey("room-9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMShareActivity.class)
                .putExtra("imShareContent", content);
        FragmentActivity activity = Robolectric.buildActivity(IMShareActivity.class, intent).setup().get();
        List<android.support.v4.app.Fragment> pages = activity.getSupportFragmentManager().getFragments();
        ListView recent = pages.get(0).getView().findViewById(R.id.lv_contact_list);
        ListView contacts = pages.get(1).getView().findViewById(R.id.lv_contact_list);
        await(() -> recent.getChildCount() == 1 && contacts.getChildCount() == 1);
        assertEquals("Bob", text(recent.getChildAt(0), R.id.tv_name));
        assertEquals("Cy", text(contacts.getChildAt(0), R.id.tv_name).trim()); // then the gender icon

        recent.performItemClick(recent.getChildAt(0), 0, 0);
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.im_share_success), ShadowToast.getTextOfLatestToast());
        JSONObject shared = standIns.im.chats().get(standIns.im.chats().size() - 1);
        assertEquals("ImUserShareChatMessage", shared.getString("type"));
        assertEquals(2, shared.getLong("toUid"));
        assertTrue(shared.toString().contains("room-9"));
    }
}
