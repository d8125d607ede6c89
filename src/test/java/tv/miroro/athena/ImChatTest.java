/*
 * One Robolectric scenario drives the chat screen end to end. A peer ImClient logs in and sends 20
 * texts, which the app stores; the app then restarts its IM, and the test opens the conversation
 * from the entrance list. It checks paging, each send path against what standIns.im received and
 * standIns.uploads recorded, a pull once signed out, and back handling. Asynchronous results are
 * waited for with await polling a condition, and the helpers find views and fragments and start a
 * pull without its gesture.
 */
package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.athena.ImEntranceTest.clickRow;
import static tv.miroro.athena.ImEntranceTest.login;
import static tv.miroro.athena.ImEntranceTest.text;
import static tv.miroro.basis.StandInSetup.await;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import standin.ApiServer;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.athena.ui.fragment.IMMessageListFragment;
import tv.miroro.athena.utils.VoiceRecorder;
import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.im.client.core.ImClient;

/**
 * The chat screen: history from the database; text, emoji, images (a failed one resent) and a
 * recorded voice clip sent through the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class ImChatTest {

    private ImStandIns standIns;
    private ImClient peer;

    @After
    public void tearDown() {
        // Both fields may still be null when the test fails before assigning them, so each close
        // is guarded.
        if (peer != null) {
            peer.close();
        }
        if (standIns != null) {
            standIns.im.close();
        }
    }

    @Test
    public void chatShowsSavedHistoryAndSendsEachKindOfMessage() throws Exception {
        standIns = ImStandIns.start();
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        // Waiting for exactly one session for the peer makes sure its login is taken before the
        // texts go out.
        await(() -> standIns.im.sessionCount(2) == 1);
        for (int i = 0; i < 20; i++) {
            // Twenty texts, m0 to m19; the wait below loads up to 50 messages, so all 20 must be
            // stored before the app restarts.
            peer.sendMessage(text(2, 1, "m" + i, 1));
        }
        await(() -> IMDatabaseManager.getInstance().loadMessages("1", "2", 50, null).size() == 20);
        // a new start reads the conversations back from the database, their messages on demand
        KasUtil.INSTANCE.initIm();
        ImStandIns.awaitLogin();

        // The emoji panel opened later needs set 4 loaded before the screen is built.
        await(() -> CSEmojiManager.getInstance().getEmojis(4) != null);
        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One row: the single conversation with the peer.
        await(() -> list.getChildCount() == 1);
        clickRow(list.getChildAt(0));
        await(() -> activity.findViewById(R.id.rv_message_list) != null);
        RecyclerView messages = activity.findViewById(R.id.rv_message_list);
        PtrFrameLayout ptr = activity.findViewById(R.id.ptr_refresh);
        // opening shows the newest 15, a pull the older ones
        await(() -> messages.getAdapter().getItemCount() == 15);
        // The pull loads the remaining 5 of the 20 stored messages (20 - 15).
        pull(ptr);
        await(() -> messages.getAdapter().getItemCount() == 20);

        // empty text is not sent, text is
        EditText input = activity.findViewById(R.id.et_text_input);
        // The input is still empty here; the next wait expects 21 chats, the 20 received plus one,
        // so this click must send nothing.
        activity.findViewById(R.id.tv_btn_send).performClick();
        input.setText("hello Bob");
        activity.findViewById(R.id.tv_btn_send).performClick();
        await(() -> standIns.im.chats().size() == 21);
        // Index 20 is the first message sent after the 20 from the peer.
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
        // The picture built by picture() is 64 pixels wide, so compression keeps the width.
        assertEquals(64, image.getInt("width"));

        // a dice (type 2) goes out at once with its thrown result
        activity.findViewById(R.id.iv_btn_emoji).performClick();
        ImStandIns.clickEmoji(activity.findViewById(R.id.emoji_menu), "2");
        await(() -> standIns.im.chats().size() == 23);
        JSONObject dice = standIns.im.chats().get(22);
        assertEquals("[4_dice]", dice.getString("content"));
        assertTrue(dice.toString(), dice.toString().contains("resultid"));

        // an image whose upload fails shows resend; a tap once the server takes it sends it
        standIns.api().route("/api/upload/file.htm", call -> ApiServer.Reply.envelope(1, "busy", null));
        chat(activity).sendImages(Collections.singletonList(picture()));
        await(() -> visibleResend(messages) != null);
        // Reinstalling the recording upload handler lets the resend succeed.
        standIns.uploads.install(standIns.api());
        visibleResend(messages).performClick();
        await(() -> standIns.im.chats().size() == 24);
        assertEquals("ImUserImageChatMessage", standIns.im.chats().get(23).getString("type"));
        // The refused attempt went to the busy route, so only the first image and the resend are
        // recorded: two uploads of type 13.
        assertEquals("[13, 13]", standIns.uploads.types().toString());

        // holding the talk button records; releasing after 3 s uploads the clip as type 10 and sends it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View talk = activity.findViewById(R.id.tv_voice_input);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a press counts 2 s after the last (the fake clock's 0)
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // VoiceRecorderView's private recorder field tells where the clip file will be written.
        Field recorder = VoiceRecorderView.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        File clip = ((VoiceRecorder) recorder.get(activity.findViewById(R.id.voice_record_view))).getOutputFile();
        try (FileOutputStream out = new FileOutputStream(clip)) { // what the microphone would write
            out.write(new byte[]{1, 2, 3});
        }
        // Three seconds of fake time between press and release give the duration of 3 asserted
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> standIns.im.chats().size() == 25);
        JSONObject voice = standIns.im.chats().get(24);
        assertEquals(voice.toString(), 3, voice.getInt("duration"));
        // The clip adds a third upload, of type 10, after the two images.
        assertEquals("[13, 13, 10]", standIns.uploads.types().toString());

        // a pull once signed out finds no older messages
        Router.services().get(Data.class).put("uid", "");
        pull(ptr);
        assertEquals(activity.getString(R.string.im_str_nomoredata), ShadowToast.getTextOfLatestToast());

        // back first closes the open emoji panel and keeps the chat, then closes the chat
        activity.findViewById(R.id.iv_btn_emoji).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel).getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returning true means the back key was consumed by the panel.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, activity.findViewById(R.id.panel).getVisibility());
        // Lets pending fragment work run before checking that the chat is still shown.
        ImEntranceTest.idle();
        assertTrue(chat(activity).isVisible());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The second back removes the chat, so its message list leaves the view tree.
        await(() -> activity.findViewById(R.id.rv_message_list) == null);
    }

    private static View visibleResend(RecyclerView messages) {
        // Only children the RecyclerView has attached are scanned; the first visible resend icon
        // is returned, or null when none shows.
        for (int i = 0; i < messages.getChildCount(); i++) {
            View resend = messages.getChildAt(i).findViewById(R.id.iv_resend);
            if (resend != null && resend.getVisibility() == View.VISIBLE) {
                return resend;
            }
        }
        return null;
    }

    /** A picked 64x48 picture. */
    private static MediaBean picture() throws Exception {
        // A real 64x48 PNG is written to the cache directory so the compression step has a file to
        // read.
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
        // mPtrHandler is the handler the chat registered; calling its onRefreshBegin skips the
        // pull gesture entirely.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
    }

    static IMMessageListFragment chat(FragmentActivity activity) {
        // The message list is a child fragment of a top-level one, so the search goes exactly one
        // level down and fails the test with an AssertionError when no chat is open.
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
