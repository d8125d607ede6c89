/*
 * Robolectric tests of two order flows on the play screens. One rates an order from its detail
 * screen through OrderRatingDialog. The other picks a start time in OrderTimePicker on a
 * gamemate's detail screen, then checks the order detail that the confirm opens. Both find their
 * dialog by fragment tag after idling the main looper, because the fragment transaction runs as
 * posted work.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tv.miroro.play.ui.detail.PlayDetailActivity;
import tv.miroro.play.ui.order.OrderDetailActivity;
import tv.miroro.play.ui.order.OrderRatingDialog;
import tv.miroro.play.ui.order.OrderTimePicker;
import tv.miroro.widget.wheelview.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class RatingAndTimeTest extends PlayTestBase {

    @Test
    public void ratingPostsAnEvaluationShownOnTheOrder() {
        // An order seeded at state 3, the state the finish action leads to in the order detail
        // tests, so the rate action can be used.
        JSONObject order = play.addOrder(3, 1, "Honor", 0);
        OrderDetailActivity activity = open(OrderDetailActivity.class, (p, from) -> p.openOrderDetail(from, order.optString("orderId")));
        await(() -> activity.getPresenter().getOrderBean() != null);
        activity.findViewById(R.id.tvRate).performClick();
        // The dialog is added by a posted fragment transaction, so it only exists under its tag
        // once the looper has run.
        shadowIdle();
        OrderRatingDialog dialog = (OrderRatingDialog) activity.getSupportFragmentManager().findFragmentByTag("OrderRatingDialog");
        assertTrue(dialog.getView().<TextView>findViewById(R.id.tvSubmit).length() > 0 && dialog.getView().<TextView>findViewById(R.id.cbAnonymous).length() > 0);
        dialog.getView().<RatingBar>findViewById(R.id.ratingBar).setRating(3.5f);
        dialog.getView().findViewById(R.id.tvSubmit).performClick();
        // A star rating alone is refused with the empty-input toast; text is required as well.
        assertEquals(activity.getString(R.string.play_order_rating_empty), ShadowToast.getTextOfLatestToast());

        dialog.getView().<EditText>findViewById(R.id.etInput).setText("Great game");
        dialog.getView().findViewById(R.id.cbAnonymous).performClick();
        dialog.getView().findViewById(R.id.tvSubmit).performClick();
        // The submitted 3.5 stars shows up as 3, both in the "3: Great game" text and in the
        // stored star value.
        await(() -> "3: Great game".equals(activity.<TextView>findViewById(R.id.tvEvaluation).getText().toString()));
        JSONObject evaluation = order.optJSONObject("evaluation");
        assertEquals(-1, evaluation.optInt("state"));
        assertEquals(3, evaluation.optInt("star"));
    }

    @Test
    public void timePickerOrdersForThePickedDayHourAndMinute() {
        // The gamemate's price of 30 is what the detail's "Price: 30" row shows later.
        JSONObject mate = play.addGamemate("Ann", "g1", "Honor", 30);
        PlayDetailActivity activity = open(PlayDetailActivity.class, (p, from) -> p.openPlayDetail(from, mate.optString("targetKey")));
        await(() -> "Ann".equals(activity.<TextView>findViewById(R.id.tvName).getText().toString()));
        for (int id : new int[]{R.id.tvVoice, R.id.tvChat, R.id.tvOrder}) {
            assertTrue(activity.<TextView>findViewById(id).length() > 0);
        }
        activity.findViewById(R.id.tvOrder).performClick();
        shadowIdle();
        OrderTimePicker picker = (OrderTimePicker) activity.getSupportFragmentManager().findFragmentByTag("OrderTimePicker");
        assertTrue(picker.getView().<TextView>findViewById(R.id.tvCancel).length() > 0 && picker.getView().<TextView>findViewById(R.id.tvConfirm).length() > 0);
        // Day index 1, hour index 20 and minute index 2 are expected below to give tomorrow at
        // 20:30.
        picker.getView().<WheelView<?>>findViewById(R.id.wvDay).setSelection(1);
        picker.getView().<WheelView<?>>findViewById(R.id.wvHour).setSelection(20);
        picker.getView().<WheelView<?>>findViewById(R.id.wvMinute).setSelection(2);
        // Lets any main-looper work posted within a second run before the confirm click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        picker.getView().findViewById(R.id.tvConfirm).performClick();
        // Confirming creates the order and then starts OrderDetailActivity, so the test waits for
        // that intent before building it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> detail.getPresenter().getOrderBean() != null);
        assertEquals("Ann", detail.<TextView>findViewById(R.id.tvPlayer).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 20);
        tomorrow.set(Calendar.MINUTE, 30);
        // The expected start is built from the device's current time, with only the date, hour and
        // minute kept by the format.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime());
        LinearLayout info = detail.findViewById(R.id.llOrderInfo);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < info.getChildCount(); i++) {
            // Every child of the info block is read as a TextView and joined with ";", so the
            // assertion also fixes the order of the rows.
            rows.append(((TextView) info.getChildAt(i)).getText()).append(';');
        }
        assertEquals("Game: Honor;Price: 30;Count: 1;Start: " + start + ";", rows.toString());
    }

    private static void shadowIdle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
