/*
 * Walks a PhotoViewPager through one viewing session on a FragmentActivity with native graphics.
 * Three PNGs in the cache dir back a list, and ZoomHelper zooms the pager in from the second row.
 * The 3000 x 2000 page is shown by the tiling SubsamplingScaleImageView, the picture is saved
 * through the operations dialog, and a tap zooms back out. The main looper is advanced by hand,
 * and where work finishes off the main thread, loops alternate real sleeps with looper time.
 */
package tv.miroro.zues.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.photoview.PhotoViewAdapter;
import tv.miroro.zues.widget.photoview.PhotoViewPager;
import tv.miroro.zues.widget.photoview.ZoomHelper;
import tv.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

    private static String png(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Advances the paused main looper's clock by millis, running whatever falls due, such as
     * animation frames and posted callbacks.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pagerShowsZoomsAndSavesPictures() throws Exception {
        List<String> urls = Arrays.asList(png("a.png", 64, 64, Color.RED),
                png("big.png", 3000, 2000, Color.BLUE), png("c.png", 64, 64, Color.GREEN));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, urls));
        // The list is 160 px wide, which later fixes the scale the pager shrinks back to.
        root.addView(list, new RelativeLayout.LayoutParams(160, -1));
        PhotoViewPager pager = new PhotoViewPager(activity);
        // The pager starts GONE, and the zoom-in is expected to make it visible.
        pager.setVisibility(View.GONE);
        root.addView(pager, new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        // Lets layout run, so the list has child rows before one is used as the zoom origin.
        runFor(10);

        pager.initView(activity);
        ZoomHelper zoomHelper = new ZoomHelper(root, pager);
        // Row 1 shows big.png, matching setCurrentItem(1) below.
        zoomHelper.zoomIn(list.getChildAt(1));
        PhotoViewAdapter adapter = new PhotoViewAdapter(zoomHelper, activity, urls, urls);
        pager.setAdapter(adapter);
        pager.setPicList(urls);
        pager.setCurrentItem(1);
        // 500 ms of looper time lets the zoom-in finish: full scale, visible, and index text 2/3
        // for item 1 of 3.
        runFor(500);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1f, pager.getScaleX(), 0.01f);
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.tv_pic_index)).getText().toString());

        // the large picture goes to the tiling view
        HugeImagePhotoView page = adapter.getCurrentView();
        SubsamplingScaleImageView huge = page.findViewById(R.id.v_hugeimage);
        assertEquals(View.VISIBLE, huge.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.v_fresco).getVisibility());
        // Decoding happens on a background thread, so the loop sleeps real time and runs the
        // looper, for up to 100 rounds of 20 ms, until isReady.
        for (int i = 0; i < 100 && !huge.isReady(); i++) {
            Thread.sleep(20);
            runFor(20);
        }
        // getSWidth is the source width, so 3000 shows the full image was read rather than a
        // downsampled copy.
        assertEquals(3000, huge.getSWidth());

        // save the shown picture through the dialog
        pager.findViewById(R.id.iv_extra).performClick();
        runFor(10);
        // The dialog is found by its fragment tag picOperateDialog, and tv_operate_01 is the entry
        // that saves.
        View save = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("picOperateDialog"))
                .getDialog().findViewById(R.id.tv_operate_01);
        save.performClick();
        // Saving ends with a toast, so the loop waits up to 200 rounds of 20 ms for any toast to
        // appear.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            runFor(20);
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] saved = pictures.listFiles();
        assertNotNull(saved);
        // Exactly one file must appear in the public Pictures dir, ending in .png and with the
        // same length as big.png.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(new File(Uri.parse(urls.get(1)).getPath()).length(), saved[0].length());
        // The toast text must contain the saved file's absolute path.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(saved[0].getAbsolutePath()));

        // tapping the picture zooms back out to its row
        page.performViewClick();
        runFor(500);
        assertEquals(View.GONE, pager.getVisibility());
        float screenWidth = tv.miroro.zues.utils.AppUtils.getScreenSize(activity).x;
        // Zoomed out, the pager's x scale is the row width over the screen width, 160 /
        // screenWidth, while its alpha is back at 1.
        assertEquals(160f / screenWidth, pager.getScaleX(), 0.01f);
        assertEquals(1f, pager.getAlpha(), 0.01f);
    }
}
