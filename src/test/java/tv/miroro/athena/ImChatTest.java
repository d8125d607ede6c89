package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.miroro.athena.ImEntranceTest.clickRow;
import static tv.miroro.athena.ImEntranceTest.login;
import static tv.miroro.athena.ImEntranceTest.text;
import static tv.miroro.basis.StandInSetup.await;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalvebex.chudian.utils.KasUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.athena.ui.fragment.IMMessageListFragment;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.core.ImClient;

/**
 * The chat screen: history from the database, sending text and images through the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class ImChatTest {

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
    public void chatShowsSavedHistoryAndSendsTextAndImages() throws Exception {
        standIns = ImStandIns.start();
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);
        for (int i = 0; i < 20; i++) {
            peer.sendMessage(text(2, 1, "m" + i, 1));
        }
        await(() -> IMDatabaseManager.getInstance().loadMessages("1", "2", 50, null).size() == 20);
        // a new start reads the conversations back from the database, their messages on demand
        KasUtil.INSTANCE.initIm();
        await(() -> ImClientExecutor.isConnected() && standIns.im.sessionCount(1) == 1);

        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 1);
        clickRow(list.getChildAt(0));
        await(() -> activity.findViewById(R.id.rv_message_list) != null);
        RecyclerView messages = activity.findViewById(R.id.rv_message_list);
        PtrFrameLayout ptr = activity.findViewById(R.id.ptr_refresh);
        // opening shows the newest 15, a pull the older ones
        await(() -> messages.getAdapter().getItemCount() == 15);
        pull(ptr);
        await(() -> messages.getAdapter().getItemCount() == 20);

        // empty text is not sent, text is
        EditText input = activity.findViewById(R.id.et_text_input);
        activity.findViewById(R.id.tv_btn_send).performClick();
        input.setText("hello Bob");
        activity.findViewById(R.id.tv_btn_send).performClick();
        await(() -> standIns.im.chats().size() == 21);
        JSONObject sent = standIns.im.chats().get(20);
        assertEquals("hello Bob", sent.getString("content"));
        assertEquals(2, sent.getLong("toUid"));

        // a picked picture is compressed, uploaded as type 13 and sent with its url
        chat(activity).sendImages(Collections.singletonList(picture()));
        await(() -> standIns.im.chats().size() == 22);
        JSONObject image = standIns.im.chats().get(21);
        assertEquals("ImUserImageChatMessage", image.getString("type"));
        assertEquals(Collections.singletonList("13"), standIns.uploads.types());
        assertTrue(image.getString("picture").startsWith(standIns.apiUrl() + "uploads/13-"));
        assertEquals(64, image.getInt("width"));
    }

    /** A picked 64x48 picture. */
    static MediaBean picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaBean bean = new MediaBean();
        bean.setOriginalPath(picture.getPath());
        return bean;
    }

    /**
     * What a pull does once it passes the threshold: the layout calls its handler (its scroll
     * animation never ends on the paused looper).
     */
    private static void pull(PtrFrameLayout ptr) throws Exception {
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
    }

    static IMMessageListFragment chat(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof IMMessageListFragment) {
                    return (IMMessageListFragment) child;
                }
            }
        }
        throw new AssertionError("no chat open");
    }
}
