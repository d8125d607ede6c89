/*
 * Checks RxGalleryFinalManage's two picker flows on a Robolectric activity. A multi-select starts
 * a GET_CONTENT pick, and when its result reaches handleActivityResult, the picked paths go to the
 * disposable, capped at the limit. takePhoto starts a camera request whose result reaches the crop
 * listener. The test feeds results by calling handleActivityResult directly, with 2011 for the
 * pick and 2012 for the camera.
 */
package tv.miroro.rxgalleryfinal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

@RunWith(RobolectricTestRunner.class)
public class RxGalleryFinalManageTest {

    @Test
    public void pickedImagesReachTheDisposableUpToTheLimitAndPhotosReachTheCropListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> paths = new ArrayList<>();
        // The limit of 2 trims the three picked URIs below to the first two paths, in their
        // original order.
        RxGalleryFinalManage.openImageMultiSelect(activity, new ArrayList<MediaBean>(), 2,
                new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent event) {
                        for (MediaBean bean : event.getResult()) {
                            paths.add(bean.getOriginalPath());
                        }
                    }
                });
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///sdcard/a.jpg"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.jpg")));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/c.jpg")));
        Intent result = new Intent();
        result.setClipData(clip);
        RxGalleryFinalManage.handleActivityResult(2011, Activity.RESULT_OK, result);
        assertEquals("[/sdcard/a.jpg, /sdcard/b.jpg]", paths.toString());

        final List<String> events = new ArrayList<>();
        final Activity host = activity;
        RxGalleryFinalManage.takePhoto(activity, false, new SimpleRxGalleryFinal.RxGalleryFinalCropListener() {
            @Override
            public Activity getHostActivity() {
                return host;
            }

            @Override
            public void onLocalImage(Uri localPath) {
                events.add("local " + localPath);
            }

            @Override
            public void onCropSuccess(Uri path) {
                events.add("crop " + path);
            }
        });
        // The camera intent's EXTRA_OUTPUT URI is where the photo goes, and both listener
        // callbacks are expected to receive that same URI.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No data intent is passed; onLocalImage is expected to fire before onCropSuccess.
        RxGalleryFinalManage.handleActivityResult(2012, Activity.RESULT_OK, null);
        assertEquals("[local " + output + ", crop " + output + "]", events.toString());
    }
}
