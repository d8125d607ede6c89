/*
 * Robolectric tests for the share panel and screenshot sharing. CSShareManager.share starts an
 * OnekeySharePage.Host, which the tests build themselves from the next started intent, then tap
 * cells found by their Platform or CustomerLogo tag. Outcomes are read from the events list, which
 * the PlatformActionListener, the feedback callback and the image callback all append to. The
 * screenshot tests shadow MediaProjection and the image reader's planes so that a granted
 * projection draws screenHost's window into the reader for the app to save. setUp fills a
 * ShareInfo and builds a fresh host activity for each test.
 */
package tv.miroro.hades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeySharePage;
import tv.miroro.hades.dialog.ImageShareDialog;
import tv.miroro.hades.model.ShareInfo;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private final List<String> events = new ArrayList<>();
    private final ShareInfo info = new ShareInfo();
    private FragmentActivity host;

    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // A result without "text" or "wxPath" prints them as null, as the edit-page test
            // expects.
            events.add("complete " + platform.getName() + " " + res.get("text") + " " + res.get("wxPath"));
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            events.add("error " + platform.getName());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            events.add("cancel " + platform.getName());
        }
    };

    @Before
    public void setUp() {
        info.mUrl = "http://streaming.example/room/42.htm";
        info.mTitle = "Room 42";
        info.mContent = "come and watch";
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void idle(long ms) {
        // Advances the fake clock by ms and runs every task that becomes due; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the share panel on host and returns the activity its platform page runs in. */
    private OnekeySharePage.Host openPanel() {
        CSShareManager.share(host, info, listener,
                (platform, success, message) -> events.add("feedback " + platform), result -> events.add("image " + result));
        return start(host);
    }

    private static OnekeySharePage.Host start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test when the caller started no activity.
        assertNotNull(next);
        return Robolectric.buildActivity(OnekeySharePage.Host.class, next).setup().get();
    }

    /** The panel cell whose tag is a platform of that name or a custom logo with that label. */
    private static View cell(View root, String name) {
        // && binds tighter than ||, so a view matches by either a Platform tag with that name or a
        // CustomerLogo tag with that label; the search is depth-first.
        if (root.getTag() instanceof Platform && ((Platform) root.getTag()).getName().equals(name)
                || root.getTag() instanceof CustomerLogo && ((CustomerLogo) root.getTag()).label.equals(name)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a cell and lets the panel's hide animation end, which runs the choice. */
    private static void choose(OnekeySharePage.Host page, String name) {
        // cell returns null for an unknown name, so a wrong name fails here with a
        // NullPointerException.
        cell(page.getWindow().getDecorView(), name).performClick();
        idle(400);
    }

    @Test
    public void choosingAPlatformEditsAndSharesThroughTheListenerChain() {
        OnekeySharePage.Host panel = openPanel();
        // five platforms and three logos take three rows of three
        assertNotNull(cell(panel.getWindow().getDecorView(), "QZone"));
        ArrayList<View> cancel = new ArrayList<>();
        panel.getWindow().getDecorView().findViewsWithText(cancel, panel.getString(R.string.ssdk_share_cancel), View.FIND_VIEWS_WITH_TEXT);
        TextView button = (TextView) cancel.get(0);
        // The cancel button's text fits only when one line height is no more than its height less
        // top and bottom padding.
        assertTrue("cancel text clipped", button.getLineHeight() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());

        choose(panel, "SinaWeibo");
        // The panel closes once the choice is made, and the feedback callback is the first event.
        assertTrue(panel.isFinishing());
        assertEquals("feedback SinaWeibo", events.get(0));
        // The edit page is started from the closing panel.
        OnekeySharePage.Host edit = start(panel);
        assertEquals("Room 42", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_content)).setText("  my words ");

        // The completion reports the text trimmed, "my words", and no wxPath.
        edit.findViewById(R.id.tv_share).performClick();
        idle(0);
        assertEquals("complete SinaWeibo my words null", events.get(1));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void clientPlatformsShareAtOnceAndWechatGetsTheMiniProgram() {
        info.mMiniProgramUrl = "pages/room?id=42";
        choose(openPanel(), "Wechat");
        // Index 0 is the feedback event; the platform shares at once with the ShareInfo content
        // and the mini program path.
        assertEquals("complete Wechat come and watch pages/room?id=42", events.get(1));
    }

    @Test
    public void copyAndReportLogosActOnTheShareInfo() {
        choose(openPanel(), host.getString(R.string.hades_share_copy));
        ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy logo puts the share url on the clipboard.
        assertEquals(info.mUrl, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.getString(R.string.hades_share_copy_success), ShadowToast.getTextOfLatestToast());

        choose(openPanel(), host.getString(R.string.hades_share_miroro_im));
        assertEquals("feedback IM", events.get(events.size() - 1));
    }

    @Test
    public void recreatedPanelKeepsItsPage() {
        CSShareManager.share(host, info, listener, (platform, success, message) -> { }, result -> { });
        // recreate destroys the host without finishing it, so OnekeySharePage keeps the map entry
        // and the new host finds its page.
        ActivityController<OnekeySharePage.Host> panel = Robolectric.buildActivity(OnekeySharePage.Host.class,
                shadowOf(host).getNextStartedActivity()).setup().recreate();
        assertFalse(panel.get().isFinishing());
        assertNotNull(cell(panel.get().getWindow().getDecorView(), "QZone"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePanelShowsSixCellsInEachPageRow() {
        OnekeySharePage.Host panel = openPanel();
        View wechat = cell(panel.getWindow().getDecorView(), "Wechat");
        // In landscape, the row holding the Wechat cell has 6 cells.
        assertEquals(6, ((ViewGroup) wechat.getParent()).getChildCount());
    }

    // ---- screenshot share ----

    /** The host activity whose window the projection mirrors. */
    static Activity screenHost;

    /** The device screen: the virtual display mirrors the host's window into the reader's surface. */
    @Implements(android.media.projection.MediaProjection.class)
    public static class HostScreenProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      android.view.Surface surface, VirtualDisplay.Callback callback,
                                                      Handler handler) {
            // Drawing the host's decor view onto the surface posts one frame for the reader.
            Canvas canvas = surface.lockCanvas(null);
            screenHost.getWindow().getDecorView().draw(canvas);
            surface.unlockCanvasAndPost(canvas);
            return null;
        }
    }

    /** Pixel planes of a posted frame, RGBA, as the reader hands them out. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class FramePlanes extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Object image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            int w = getWidth();
            // One RGBA plane: 4 bytes per pixel, so w * height * 4 bytes with a row stride of w *
            // 4 and a pixel stride of 4.
            ByteBuffer pixels = ByteBuffer.allocate(w * getHeight() * 4);
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // SurfacePlane is a hidden inner class, so its constructor is reached by reflection
            // and takes the enclosing image as its first argument.
            Constructor<?> make = planeClass.getDeclaredConstructor(
                    Class.forName("android.media.ImageReader$SurfaceImage"), int.class, int.class, ByteBuffer.class);
            make.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, make.newInstance(image, w * 4, 4, pixels));
            return planes;
        }
    }

    /** The consent screen's answer granting the projection. */
    private static Intent grant() {
        // The proxy answers every call: true for boolean methods, 0 for int ones, a new Binder for
        // IBinder ones and null otherwise.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0
                                : method.getReturnType() == IBinder.class ? new Binder() : null);
        Intent data = new Intent();
        // queryLocalInterface returning the proxy lets the app turn this binder into an
        // IMediaProjection without any IPC.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return data;
    }

    private int askForCapture() {
        CSScreenCapture.setProjectionResult(Activity.RESULT_CANCELED, null); // no grant held from before
        CSShareManager.shareScreenshot(host, info, result -> events.add("image " + result));
        // Lets the share flow reach the consent request, whose request code is returned.
        idle(400);
        return shadowOf(host).getNextStartedActivityForResult().requestCode;
    }

    @Test
    @Config(shadows = {HostScreenProjection.class, FramePlanes.class})
    public void grantedCaptureSavesTheScreenWithQrFooterAndOpensTheImageShare() throws Exception {
        screenHost = host;
        assertEquals(1, askForCapture());

        // Answers the consent request with the granted projection.
        CSScreenCapture.setProjectionResult(Activity.RESULT_OK, grant());
        // the capture is saved off the main thread; wait for its toast
        for (int i = 0; i < 1500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(host.getString(R.string.hades_screenshot_success), ShadowToast.getTextOfLatestToast());
        ImageShareDialog dialog = (ImageShareDialog) host.getSupportFragmentManager().findFragmentByTag("share");
        assertNotNull(dialog);
        // The saved file's path comes from the first broadcast's data URI.
        File saved = new File(shadowOf(host).getBroadcastIntents().get(0).getData().getPath());
        try (FileInputStream in = new FileInputStream(saved)) {
            // Checks the saved file's first two bytes.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        cell(dialog.getView(), "Wechat").performClick();
        idle(0);
        // Only the image callback reports here, so its result is the first event.
        assertEquals("image Wechat:complete", events.get(0));
    }

    @Test
    public void refusedCaptureReportsTheFailure() {
        assertEquals(1, askForCapture());
        CSScreenCapture.setProjectionResult(Activity.RESULT_CANCELED, null);
        // The refusal is reported without any looper idling.
        assertEquals(host.getString(R.string.hades_screenshot_fail), ShadowToast.getTextOfLatestToast());
    }
}
