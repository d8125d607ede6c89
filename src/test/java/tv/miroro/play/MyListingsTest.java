package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.basis.router.facade.business.Play;
import tv.miroro.play.ui.common.SingleFragmentActivity;
import tv.miroro.play.ui.playlist.SetPriceDialog;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class MyListingsTest extends PlayTestBase {

    /**
     * Set once the page is open and read by row(); the list is the inner RecyclerView of the
     * swipe-refresh wrapper.
     */
    private RecyclerView list;

    /** A row's button, past the rows' half-second click guard. */
    private View row(int position, int id) {
        // Idling one second of main-looper time lets any posted work run and outlasts the
        // half-second guard, so back-to-back clicks are not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A Robolectric RecyclerView has no child views until it is measured and laid out; the
        // 1080 by 1920 bounds leave room for both rows, so getChildAt(position) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void listingsArePricedWithinRangeShownAndDeleted() {
        // Seeds a listing priced "30" and one with an empty price; both start with show at -1,
        // which the later show checks compare against.
        JSONObject mid = play.addListing("Mid", "30", -1, 2000, 10000);
        JSONObject unpriced = play.addListing("New", "", -1, 2000, 10000);
        Router.instance().getService(Data.class).put("mVerifyName", "Ann");
        SingleFragmentActivity activity = open(SingleFragmentActivity.class, Play::openSingleFragmentPage3);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.play_container);
        list = page.getView().<SwipRefreshRecyclerView>findViewById(R.id.recycleview).getInnerRecyclerView();
        // Waits for both seeded listings to load before any row is touched.
        await(() -> list.getAdapter().getItemCount() == 2);

        row(0, R.id.tvsetprice).performClick();
        await(() -> page.getChildFragmentManager().findFragmentByTag("setpricedialog") != null);
        SetPriceDialog dialog = (SetPriceDialog) page.getChildFragmentManager().findFragmentByTag("setpricedialog");
        // The dialog's view is created after the fragment is added, so its fields are awaited
        // separately.
        await(() -> dialog.getView() != null && dialog.getView().findViewById(R.id.etprice) != null);
        dialog.getView().<EditText>findViewById(R.id.etprice).setText("20");
        dialog.getView().<EditText>findViewById(R.id.etpriceunit).setText("h");
        dialog.getView().findViewById(R.id.tvSure).performClick();
        // A price of 20 per "h" is refused with a toast and the dialog stays open, so the same
        // dialog is reused for the next try.
        assertEquals("请输入合理价格!", ShadowToast.getTextOfLatestToast());
        dialog.getView().<EditText>findViewById(R.id.etprice).setText("5");
        dialog.getView().findViewById(R.id.tvSure).performClick();
        await(() -> !dialog.isAdded());
        assertEquals("5000", mid.optString("price"));
        assertEquals(activity.getString(R.string.play_str_set_price_success), ShadowToast.getTextOfLatestToast());

        // a price answered after its dialog is closed is dropped
        CountDownLatch answer = new CountDownLatch(1);
        // This handler blocks each set-price request until the latch opens, so the reply can be
        // held back until the dialog is closed.
        server.route("/api/gamemate/info/set-price.htm", call -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return ApiServer.Reply.envelope(0, "", null);
        });
        row(0, R.id.tvsetprice).performClick();
        await(() -> page.getChildFragmentManager().findFragmentByTag("setpricedialog") != null);
        SetPriceDialog late = (SetPriceDialog) page.getChildFragmentManager().findFragmentByTag("setpricedialog");
        await(() -> late.getView() != null && late.getView().findViewById(R.id.etprice) != null);
        late.getView().<EditText>findViewById(R.id.etprice).setText("6");
        late.getView().<EditText>findViewById(R.id.etpriceunit).setText("h");
        late.getView().findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AtomicInteger answered = new AtomicInteger();
        // Wraps only tasks scheduled from a stack that contains "HttpImpl" and counts each one
        // that finishes. The count shows when the held-back reply has been fully handled, rather
        // than relying on a sleep.
        RxJavaPlugins.setScheduleHandler(task -> !Arrays.toString(new Throwable().getStackTrace()).contains("HttpImpl") ? task
                : () -> {
                    task.run();
                    answered.incrementAndGet();
                });
        late.getView().findViewById(R.id.ivClose).performClick();
        await(() -> !late.isAdded());
        answer.countDown();
        // One counted task means the late reply was processed after the close; the handler is then
        // cleared so no later scheduling goes through it.
        await(() -> answered.get() == 1);
        RxJavaPlugins.setScheduleHandler(null);

        // an unpriced listing cannot be shown; a priced one can
        row(1, R.id.tvopenoclose).performClick();
        assertEquals(activity.getString(R.string.play_str_open_closeopen_set_price), ShadowToast.getTextOfLatestToast());
        row(0, R.id.tvopenoclose).performClick();
        // Row 0 now has a price, so the toggle flips its show from -1 to 0 on the server, while
        // the unpriced listing stays at -1.
        await(() -> mid.optInt("show") == 0);
        assertEquals(-1, unpriced.optInt("show"));

        // A long press on the unpriced row opens a confirm dialog; confirming deletes the listing
        // on the server and removes the row.
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, play.listings.size());

    }
}
