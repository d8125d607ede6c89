package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.play.ui.order.OrderDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends PlayTestBase {

    /**
     * Waits for the presenter's bean because the detail loads asynchronously, and buttons read it
     * to decide what to send.
     */
    private OrderDetailActivity open(JSONObject order) {
        OrderDetailActivity activity = open(OrderDetailActivity.class, (p, from) -> p.openOrderDetail(from, order.optString("orderId")));
        await(() -> activity.getPresenter().getOrderBean() != null);
        return activity;
    }

    /** Clicks the action and waits until the server holds the state. */
    private void act(OrderDetailActivity activity, int button, JSONObject order, int state) {
        View v = activity.findViewById(button);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        await(() -> order.optInt("state") == state && activity.getPresenter().getOrderBean().getState() == state);
    }

    @Test
    public void gamemateReceivesStartsNowOrRejects() {
        JSONObject order = play.addOrder(0, 2, "Honor", 60_000);
        OrderDetailActivity activity = open(order);
        assertEquals("player", activity.<TextView>findViewById(R.id.tvPlayer).getText().toString());
        // Every action label must carry text; an empty string resource would fail here even if the
        // button exists.
        for (int id : new int[]{R.id.tvAccept, R.id.tvReject, R.id.tvCancel, R.id.tvStartNow, R.id.tvFinish, R.id.tvRate, R.id.tvComplain}) {
            assertTrue(activity.<TextView>findViewById(id).length() > 0);
        }
        act(activity, R.id.tvAccept, order, 1);
        // Start now does not change the order state, so the test waits for the success toast
        // rather than using act.
        activity.findViewById(R.id.tvStartNow).performClick();
        await(() -> activity.getString(R.string.play_operation_success).equals(ShadowToast.getTextOfLatestToast()));
        // After start now the presenter's bean reports a forbidApplyTime of 600000.
        assertEquals(600_000L, (long) activity.getPresenter().getOrderBean().getMeta().getForbidApplyTime());
        assertTrue(open(order).getPresenter().getOrderBean().getMeta().getForbidApplyTime() > 0); // the request is kept

        JSONObject other = play.addOrder(0, 2, "Honor", 60_000);
        // A second fresh order is used because the first one has already been accepted; rejecting
        // moves it to state -2.
        act(open(other), R.id.tvReject, other, -2);
    }

    @Test
    public void playerCancelsOrFinishes_handledOrderShowsServerMessage() throws Exception {
        JSONObject waiting = play.addOrder(0, 1, "Honor", 60_000);
        OrderDetailActivity activity = open(waiting);
        act(activity, R.id.tvCancel, waiting, -1);

        // Orders are seeded at states 0, 2 and 1 here. Cancelling the first ends at -1 and
        // finishing the second ends at 3.
        JSONObject running = play.addOrder(2, 1, "Honor", 0);
        OrderDetailActivity finished = open(running);
        act(finished, R.id.tvFinish, running, 3);
        finished.findViewById(R.id.tvComplain).performClick(); // the complaint web page
        Intent page = shadowOf(finished).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.baseUrl() + "m/gamemate/order/appeal.htm?orderId=" + running.optString("orderId"), page.getDataString());

        JSONObject accepted = play.addOrder(1, 1, "Honor", 0);
        OrderDetailActivity late = open(accepted);
        accepted.put("state", -1); // cancelled meanwhile elsewhere
        late.findViewById(R.id.tvCancel).performClick();
        await(() -> "The order has already been handled".equals(ShadowToast.getTextOfLatestToast()));
    }
}
