package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.athena.ImChatTest.chat;
import static tv.miroro.athena.ImChatTest.picture;
import static tv.miroro.athena.ImEntranceTest.clickRow;
import static tv.miroro.athena.ImEntranceTest.login;
import static tv.miroro.athena.ImEntranceTest.text;
import static tv.miroro.basis.StandInSetup.await;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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
import java.time.Duration;
import java.util.Collections;

import standin.ApiServer;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.athena.utils.VoiceRecorder;
import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.im.client.core.ImClient;

/**
 * The chat screen's other sends: an emoji, a failed image resent, a recorded voice clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena")
public class ImChatMediaTest {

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
    public void emojiFailedImageAndRecordedVoiceAreSent() throws Exception {
        standIns = ImStandIns.start();
        peer = new ImClient();
        peer.sendMessage(login("token-2"));
        await(() -> standIns.im.sessionCount(2) == 1);
        peer.sendMessage(text(2, 1, "hi", 1));
        await(() -> CSEmojiManager.getInstance().getEmojis(4) != null);
        FragmentActivity activity = Robolectric.buildActivity(IMEntranceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 1);
        clickRow(list.getChildAt(0));
        await(() -> activity.findViewById(R.id.rv_message_list) != null);

        // a dice (type 2) goes out at once with its thrown result
        activity.findViewById(R.id.iv_btn_emoji).performClick();
        ImStandIns.clickEmoji(activity.findViewById(R.id.emoji_menu), "2");
        await(() -> standIns.im.chats().size() == 2);
        JSONObject dice = standIns.im.chats().get(1);
        assertEquals("[4_dice]", dice.getString("content"));
        assertTrue(dice.toString(), dice.toString().contains("resultid"));

        // an image whose upload fails shows resend; a tap once the server takes it sends it
        RecyclerView messages = activity.findViewById(R.id.rv_message_list);
        standIns.api().route("/api/upload/file.htm", call -> ApiServer.Reply.envelope(1, "busy", null));
        chat(activity).sendImages(Collections.singletonList(picture()));
        await(() -> visibleResend(messages) != null);
        standIns.uploads.install(standIns.api());
        visibleResend(messages).performClick();
        await(() -> standIns.im.chats().size() == 3);
        assertEquals("ImUserImageChatMessage", standIns.im.chats().get(2).getString("type"));
        assertEquals(Collections.singletonList("13"), standIns.uploads.types());

        // holding the talk button records; releasing after 3 s uploads the clip as type 10 and sends it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View talk = activity.findViewById(R.id.tv_voice_input);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the fake clock starts near 0; a press must come 2 s after the last
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Field recorder = VoiceRecorderView.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        File clip = ((VoiceRecorder) recorder.get(activity.findViewById(R.id.voice_record_view))).getOutputFile();
        try (FileOutputStream out = new FileOutputStream(clip)) { // what the microphone would write
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> standIns.im.chats().size() == 4);
        JSONObject voice = standIns.im.chats().get(3);
        assertEquals(voice.toString(), 3, voice.getInt("duration"));
        assertEquals("[13, 10]", standIns.uploads.types().toString());
    }

    private static View visibleResend(RecyclerView messages) {
        for (int i = 0; i < messages.getChildCount(); i++) {
            View resend = messages.getChildAt(i).findViewById(R.id.iv_resend);
            if (resend != null && resend.getVisibility() == View.VISIBLE) {
                return resend;
            }
        }
        return null;
    }
}
