/*
 * Drives ApplyPlayOrderActivity, opened through the Play router service, by filling in game, area,
 * image, voice and slogan. It checks the toast each submit shows and what the server recorded. The
 * server and play endpoints come from PlayTestBase, while UploadEndpoints records the type of each
 * upload. The helpers share the activity field, so open must run before submit, pickFirst's
 * callers or addImage. The main looper is idled by hand so that work posted by clicks runs before
 * each assert.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import standin.ApiServer;
import standin.UploadEndpoints;
import tv.miroro.basis.StandInSetup;
import tv.miroro.basis.router.Router;
import tv.miroro.athena.utils.VoiceRecorder;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.basis.router.facade.business.Play;
import tv.miroro.play.ui.apply.ApplyOrderVoiceView;
import tv.miroro.play.ui.apply.ApplyPlayOrderActivity;
import tv.miroro.play.ui.apply.ApplyPlaySelectFragment;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.miroro.athena") // the recorder's length follows the fake clock
public class ApplyTest extends PlayTestBase {

    /**
     * Set by open and read by submit and addImage.
     */
    private ApplyPlayOrderActivity activity;

    private ApplyPlayOrderActivity open(boolean fromEdit, String gamemateId) {
        // With fromEdit true, the form loads the listing named by gamemateId.
        activity = open(ApplyPlayOrderActivity.class, (p, from) -> p.openApplyPlayOrder(from, fromEdit, gamemateId));
        return activity;
    }

    private String submit() {
        // Reset so the toast returned is the one this click produced, or null if it produced none.
        ShadowToast.reset();
        activity.findViewById(R.id.tvSubmitOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the first row of a list, laid out. */
    private static void pickFirst(RecyclerView list) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out by itself, so without measure and layout the list has
        // no child to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The placeholder opens ChooseImageDialog; the album returns one picture file. */
    private void addImage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        // Three bytes are enough to give the upload a non-empty file.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        RecyclerView images = activity.findViewById(R.id.recycle);
        images.measure(0, 0);
        images.layout(0, 0, 1080, 1920);
        // The last row of the image grid is the placeholder that opens the chooser.
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.ivImage).performClick();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.play_apply_container);
        // The dialog is added through the form fragment's child manager and shows up
        // asynchronously.
        await(() -> form.getChildFragmentManager().findFragmentByTag("chooseImageDialog") != null);
        Fragment chooser = form.getChildFragmentManager().findFragmentByTag("chooseImageDialog");
        chooser.getView().findViewById(R.id.photoalbum).performClick();
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(picture)));
        // The album result is handed straight to RxGalleryFinalManage, carrying the picture's file
        // uri.
        RxGalleryFinalManage.handleActivityResult(2011, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingFieldsAreRefusedInTurnThenARecordedVoiceSubmits() throws Exception {
        UploadEndpoints uploads = new UploadEndpoints();
        uploads.install(server);
        // One game with one area, so the first row of each list is the only choice.
        play.addGame("g1", "Honor", "Asia");
        // without a verified name the entry opens no form
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No mVerifyName has been set yet.
        Router.instance().getService(Play.class).openApplyPlayOrder(from, false, "");
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals(from.getString(R.string.play_str_no_verifyname), ShadowToast.getTextOfLatestToast());
        Router.instance().getService(Data.class).put("mVerifyName", "Ann");
        open(false, "");
        // Each submit refuses the first missing field, in the order game, image, voice.
        assertEquals(activity.getString(R.string.play_no_select_game), submit());

        // The game click puts the selection fragment in the container; after the game is picked,
        // the container is looked up again for the area list.
        activity.findViewById(R.id.llGame).performClick();
        pickFirst(((ApplyPlaySelectFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.play_apply_container)).getView().findViewById(R.id.recycle));
        ApplyPlaySelectFragment areas = (ApplyPlaySelectFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.play_apply_container);
        pickFirst(areas.getView().findViewById(R.id.recycle));
        areas.getView().findViewById(R.id.tvNext).performClick();
        assertEquals("Asia", activity.<TextView>findViewById(R.id.tvArea).getText().toString());

        assertEquals(activity.getString(R.string.play_no_select_image), submit());
        addImage();
        assertEquals(activity.getString(R.string.play_no_select_voice), submit());
        // No application reaches the server while a field is missing.
        assertEquals(0, play.applications.size());

        // a clip recorded for 6 s (the fake clock) is uploaded after the image, then the form goes out
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first click starts recording and the second one, after six seconds of looper time,
        // stops it.
        activity.findViewById(R.id.ivClickRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // voiceRecorder is private, so reflection is used to reach the file the recording goes to.
        Field recorder = ApplyOrderVoiceView.class.getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);
        File clip = ((VoiceRecorder) recorder.get(activity.findViewById(R.id.applyOrderVoice))).getOutputFile();
        Files.write(clip.toPath(), new byte[]{1, 2, 3}); // what the microphone would write
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.findViewById(R.id.ivClickRecord).performClick();
        activity.<EditText>findViewById(R.id.solgan).setText("Fun games");
        submit();
        await(() -> play.applications.size() == 1);
        // The voice field must hold a key from the type-16 upload.
        assertEquals("[17, 16]", uploads.types().toString());
        assertTrue(play.applications.get(0).get("voice").contains("uploads/16-"));
    }

    @Test
    public void editedListingSubmitsAfterTheImageUpload() throws Exception {
        UploadEndpoints uploads = new UploadEndpoints();
        // The base class's server is replaced by one with both play and upload endpoints.
        server.stop();
        server = StandInSetup.start(play, uploads);
        play.addGame("g1", "Honor", "Asia");
        play.addGame("g2", "Chess", "Europe", "Asia");
        JSONObject listing = play.addListing("Old", "30", -1, 2000, 10000);
        // The listing already has a voice key and points at game g2's Asia area.
        listing.put("voice", "voice-key").put("voiceLength", 12).put("gameId", "g2").put("areaId", "g2-Asia")
                .put("images", "uploads/17-old.jpg");
        Router.instance().getService(Data.class).put("mVerifyName", "Ann");
        open(true, listing.optString("gamemateId"));
        // The slogan arrives once the listing has loaded, so the test waits for it before reading
        // the game and area.
        await(() -> "Old".equals(activity.<EditText>findViewById(R.id.solgan).getText().toString()));
        assertEquals("Chess Asia", activity.<TextView>findViewById(R.id.tvGame).getText() + " "
                + activity.<TextView>findViewById(R.id.tvArea).getText());
        addImage();
        activity.<EditText>findViewById(R.id.solgan).setText("New slogan");
        submit();
        await(() -> play.applications.size() == 1);
        // Only the new image is uploaded; the listing's existing voice key is sent unchanged.
        assertEquals("[17]", uploads.types().toString());
        assertEquals("voice-key", play.applications.get(0).get("voice"));
        assertEquals("g2-Asia", play.applications.get(0).get("areaId"));

        // opened again, the form holds what was posted
        open(true, listing.optString("gamemateId"));
        await(() -> "New slogan".equals(activity.<EditText>findViewById(R.id.solgan).getText().toString()));
        assertEquals(3, activity.<RecyclerView>findViewById(R.id.recycle).getAdapter().getItemCount());

        // recreated, as on a rotation, it holds one form
        ApplyPlayOrderActivity again = Robolectric.buildActivity(ApplyPlayOrderActivity.class, activity.getIntent())
                .setup().recreate().get();
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
    }
}
