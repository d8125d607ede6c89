package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.miroro.basis.StandInSetup.await;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.play.ui.im.core.PlayImManager;
import tv.miroro.play.ui.order.NewOrderDialog;
import tv.miroro.play.ui.order.OrderAgreementDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderPopupsTest extends PlayTestBase {

    /** An order notice with a popup (style 1) as ChatManager hands it to its play bridge. */
    private static void deliver(JSONObject order, int state, long cancelMs) {
        OrderInfo info = new OrderInfo();
        info.setId(order.optString("orderId"));
        info.setState(state);
        info.setTitle("Honor, 2 h");
        info.getMeta().setName("New order");
        info.getMeta().setCancelTime(cancelMs);
        ImUser user = new ImUser();
        // Sent from user 201 to uid 100, the signed-in user stored by PlayTestBase, so the notice
        // is addressed to the current user.
        user.setUid(201);
        user.setNickname("player");
        ImGamemateOrderNotifyMessage message = new ImGamemateOrderNotifyMessage();
        message.setUser(user);
        message.setToUid(100);
        message.setStyle(ImGamemateOrderNotifyMessage.TYPE_DIALOG);
        message.setOrderInfo(info);
        List<ImMessage> list = new ArrayList<>();
        list.add(message);
        PlayImManager.Companion.getInstance().showMessages(list);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }

    /** Each button has a height and lies whole inside its dialog's window. */
    private static void assertWhole(DialogFragment dialog, int... ids) {
        // Bounds are checked against the dialog's decor view, which is where getLocationInWindow
        // measures from.
        View window = dialog.getDialog().getWindow().getDecorView();
        for (int id : ids) {
            View button = dialog.getView().findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // A zero height or any edge past the window counts as a button clipped or hidden in
            // the dialog layout.
            assertTrue(button.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                    && at[0] + button.getWidth() <= window.getWidth() && at[1] + button.getHeight() <= window.getHeight());
        }
    }

    @Test
    public void newOrderCountsDownAndIsAcceptedOrRefused() {
        // A bare FragmentActivity set up and left in front is enough for PlayImManager to attach
        // the popups.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JSONObject order = play.addOrder(0, 2, "Honor", 90_000);
        deliver(order, 0, 90_500);
        await(() -> shown(activity, NewOrderDialog.class) != null);
        TextView time = shown(activity, NewOrderDialog.class).getView().findViewById(R.id.tvTime);
        // A cancel time of 90,500 ms shows as 01:30, so the partial second is dropped; the await
        // below then sees the countdown tick to 01:29.
        assertEquals("Cancelled in 01:30", time.getText().toString());
        for (int id : new int[]{R.id.tvManage, R.id.tvRefuse, R.id.tvAccept}) {
            assertTrue(shown(activity, NewOrderDialog.class).getView().<TextView>findViewById(id).length() > 0);
        }
        assertWhole(shown(activity, NewOrderDialog.class), R.id.ivClose, R.id.tvManage, R.id.tvRefuse, R.id.tvAccept);
        await(() -> time.getText().toString().equals("Cancelled in 01:29"));

        shown(activity, NewOrderDialog.class).getView().findViewById(R.id.tvAccept).performClick();
        await(() -> shown(activity, NewOrderDialog.class) == null);
        assertEquals(1, order.optInt("state"));
        assertEquals(activity.getString(R.string.play_accept_order_success), ShadowToast.getTextOfLatestToast());

        JSONObject other = play.addOrder(0, 2, "Honor", 90_000);
        deliver(other, 0, 90_000);
        await(() -> shown(activity, NewOrderDialog.class) != null);
        shown(activity, NewOrderDialog.class).getView().findViewById(R.id.tvRefuse).performClick();
        await(() -> shown(activity, NewOrderDialog.class) == null);
        // Refusing moves the second order to -2.
        assertEquals(-2, other.optInt("state"));
    }

    @Test
    public void startNowRequestIsAgreedOrRefused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JSONObject order = play.addOrder(1, 1, "Honor", 0);
        // A notice with state 1 raises the agreement popup instead of the new-order popup; its
        // title uses the sender's nickname.
        deliver(order, 1, 0);
        await(() -> shown(activity, OrderAgreementDialog.class) != null);
        OrderAgreementDialog dialog = shown(activity, OrderAgreementDialog.class);
        assertEquals("player asks to start now", dialog.getView().<TextView>findViewById(R.id.tvTitle).getText().toString());
        assertTrue(dialog.getView().<TextView>findViewById(R.id.tvRefuse).length() > 0 && dialog.getView().<TextView>findViewById(R.id.tvAccept).length() > 0);
        assertWhole(dialog, R.id.ivClose, R.id.tvRefuse, R.id.tvAccept);
        dialog.getView().findViewById(R.id.tvAccept).performClick();
        await(() -> shown(activity, OrderAgreementDialog.class) == null);
        // Agreeing moves the order from 1 to 2, while refusing the second one leaves it at 1.
        assertEquals(2, order.optInt("state"));

        JSONObject other = play.addOrder(1, 1, "Honor", 0);
        deliver(other, 1, 0);
        await(() -> shown(activity, OrderAgreementDialog.class) != null);
        shown(activity, OrderAgreementDialog.class).getView().findViewById(R.id.tvRefuse).performClick();
        await(() -> shown(activity, OrderAgreementDialog.class) == null);
        assertEquals(1, other.optInt("state"));
    }
}
