/*
 * Robolectric tests for the payment screens, run against a local pay API that each test starts
 * through PayEndpoints. The endpoints keep the trades the app opened and a points balance. Each
 * test drives a screen through its views, then checks the recorded trade's fields and status, the
 * latest toast and, for the noble screen, the result handed back. The find, tap and pick helpers
 * locate views by their text or popup row, while openRecharge and openNoble build the screens from
 * fixed packages and items.
 */
package tv.miroro.gaea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.ApiServer;
import standin.PayEndpoints;
import tv.miroro.basis.StandInSetup;
import tv.miroro.gaea.model.NobleParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.model.RechargeInfo;
import tv.miroro.gaea.ui.NoblePayActivity;
import tv.miroro.gaea.ui.PayActivity;
import tv.miroro.gaea.ui.RechargeBottomDialog;
import tv.miroro.gaea.ui.ShenzhouPayDlg;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private final PayEndpoints pay = new PayEndpoints();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSetup.start(pay);
        // Level "3" with price 30 and "3000" points matches the level and first item that
        // openNoble sets up.
        pay.setNoblePrice("3", 30, "3000");
        // Same as the pointRemain in openNoble: paying 3000 for the first item leaves 2000, while
        // the 9000 of the second item is more than the balance.
        pay.setPoints(5000);
    }

    @After
    public void tearDown() {
        // The PayTask answer is static, so it is reset after each test; tests that set none see
        // their trade end cancelled.
        PayTask.setTestAnswer(null);
        server.stop();
    }

    private static String text(int res, Object... args) {
        // Formats a string resource with the given arguments, so assertions compare against the
        // app's own wording.
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view under root that shows text. */
    private static void tap(View root, String text) {
        // Failing here names the missing text instead of failing later on a null click.
        View found = find(root, text);
        assertNotNull("no view shows " + text, found);
        found.performClick();
        // Runs the work the click posted to the main looper.
        idle();
    }

    private static View find(View root, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly; the first
        // match wins and null means none was found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RechargeInfo info(int point, String amount) {
        RechargeInfo info = new RechargeInfo();
        info.mPoint = point;
        info.mAmount = amount;
        return info;
    }

    private static PayUserParam user() {
        PayUserParam user = new PayUserParam();
        user.userId = "u1";
        return user;
    }

    private static PayEndpoints.Trade onlyTrade(PayEndpoints pay) {
        assertEquals(1, pay.trades().size());
        return pay.trades().values().iterator().next();
    }

    private RechargeBottomDialog openRecharge() {
        // A plain FragmentActivity is enough to host the dialog.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<RechargeInfo> packages = new ArrayList<>();
        // Four packages; the dialog initially shows the 600-point one, and popup row tv_2 picks
        // the 3000-point one.
        packages.add(info(100, "1"));
        packages.add(info(600, "6"));
        packages.add(info(1000, "10"));
        packages.add(info(3000, "30"));
        Bundle args = new Bundle();
        args.putParcelable("userParam", user());
        // The balance shown by the dialog, checked in tv_count below.
        args.putString("point", "50");
        args.putInt("value", 500);
        args.putSerializable("recharge", packages);
        RechargeBottomDialog dialog = new RechargeBottomDialog();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "recharge");
        // Idling lets the dialog build its view before view() calls getView.
        idle();
        return dialog;
    }

    private static TextView view(RechargeBottomDialog dialog, int id) {
        return (TextView) dialog.getView().findViewById(id);
    }

    /** Picks row of the popup the view opens. */
    private static void pick(View opener, int row) {
        opener.performClick();
        // The click opens a popup window; the row is looked up inside the latest one the
        // application saw.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        idle();
    }

    @Test
    public void rechargeOrdersThePickedPackageAndEndsCancelledWhenUnpaid() {
        RechargeBottomDialog dialog = openRecharge();
        assertTrue(view(dialog, R.id.tv_count).getText().toString().contains("50"));
        assertTrue(view(dialog, R.id.tv_recharge_count).getText().toString().contains("600"));
        // The pay type starts as the WeChat option.
        assertEquals(text(R.string.gaea_weixin), view(dialog, R.id.tv_recharge_type).getText().toString());

        pick(view(dialog, R.id.tv_recharge_count), R.id.tv_2);
        assertTrue(view(dialog, R.id.tv_recharge_count).getText().toString().contains("3000"));
        // Row tv_1 of the type popup switches to PayTask, which the trade records as order method
        // "1".
        pick(view(dialog, R.id.tv_recharge_type), R.id.tv_1);
        assertEquals(text(R.string.gaea_ali_pay), view(dialog, R.id.tv_recharge_type).getText().toString());

        view(dialog, R.id.tv_torecharge).performClick();
        // Creation, cancel and notification of the trade happen one after another off the test
        // thread, so all three are awaited together.
        await(() -> pay.trades().size() == 1 && "cancelled".equals(onlyTrade(pay).status)
                && onlyTrade(pay).notified != null);
        PayEndpoints.Trade trade = onlyTrade(pay);
        assertEquals("3000", trade.params.get("point"));
        assertEquals("1", trade.orderMethod);
        // A cancelled payment is notified as "-1".
        assertEquals("-1", trade.notified);
        assertEquals(text(R.string.gaea_on_pay_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedAlipayAnswerIsReportedAsFailed() {
        // With this answer the trade is notified as "1" and ends failed.
        PayTask.setTestAnswer("4000");
        RechargeBottomDialog dialog = openRecharge();
        pick(view(dialog, R.id.tv_recharge_type), R.id.tv_1);
        view(dialog, R.id.tv_torecharge).performClick();
        await(() -> pay.trades().size() == 1 && onlyTrade(pay).notified != null);
        assertEquals("1", onlyTrade(pay).notified);
        assertEquals("failed", onlyTrade(pay).status);
        assertEquals(text(R.string.gaea_on_pay_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- noble pay ----

    private static NobleParam.ItemParam item(String duration, String count, String price, String points) {
        NobleParam.ItemParam item = new NobleParam.ItemParam();
        item.duration = duration;
        item.count = count;
        item.price = price;
        item.points = points;
        return item;
    }

    private static NoblePayActivity openNoble() {
        // Two items of 1 and 3 months; the screen shows one duration button for each.
        NobleParam noble = new NobleParam();
        noble.items.add(item("1 month", "1", "30", "3000"));
        noble.items.add(item("3 months", "3", "90", "9000"));
        noble.pointRemain = "5000";
        noble.accountName = "Alice";
        noble.productName = "Knight";
        noble.roomName = "Room 42";
        noble.roomId = "42";
        noble.level = "3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoblePayActivity.class);
        // Both extras are needed; without them the activity closes, as the end of the points test
        // shows.
        intent.putExtra("userParam", user());
        intent.putExtra("nobleParam", noble);
        return Robolectric.buildActivity(NoblePayActivity.class, intent).setup().get();
    }

    /** Selects the pay type row at index (0 WeChat, 1 Alipay, 2 points, 3 QQ, 4 card) and taps pay. */
    private static void payWith(NoblePayActivity activity, int index) {
        // Index order of the rows is given in the comment above.
        ListView types = (ListView) activity.findViewById(R.id.pay_types);
        // The row view comes straight from the adapter rather than the list's children; its click
        // handler selects the pay type.
        types.getAdapter().getView(index, null, types).performClick();
        activity.findViewById(R.id.tv_pay).performClick();
        idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void nobleShowsItsProductAndPaysWithPointsOrOffersRecharge() {
        NoblePayActivity activity = openNoble();
        assertEquals("Knight", ((TextView) activity.findViewById(R.id.tv_product_name)).getText().toString());
        int[] at = new int[2];
        activity.findViewById(R.id.tv_account_name).getLocationInWindow(at);
        // Passes trivially when the activity has no action bar.
        assertTrue("account name under the title bar", activity.getActionBar() == null || at[1] >= activity.getActionBar().getHeight());
        assertEquals("Room 42", ((TextView) activity.findViewById(R.id.tv_target_room_name)).getText().toString());
        LinearLayout durations = (LinearLayout) activity.findViewById(R.id.ll_product_duration_group);
        assertEquals(2, durations.getChildCount());
        // The first item's price "30" shown with two decimals; the second item shows "90.00".
        assertEquals("30.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());

        durations.getChildAt(1).performClick();
        assertEquals("90.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
        // Points for the 3-month item cost 9000, more than the 5000 held, so after confirming the
        // not-enough dialog appears and the balance stays 5000.
        payWith(activity, 2);
        tap(latestDialog().getWindow().getDecorView(), text(R.string.gaea_ok));
        await(() -> find(latestDialog().getWindow().getDecorView(), text(R.string.gaea_point_not_enough)) != null);
        assertEquals(5000, pay.getPoints());
        tap(latestDialog().getWindow().getDecorView(), text(R.string.gaea_to_recharge));
        // Choosing to recharge closes the noble screen.
        assertTrue(activity.isFinishing());

        NoblePayActivity again = openNoble();
        // A new screen starts on the first item, so paying with points takes 3000 of 5000 and
        // leaves 2000.
        payWith(again, 2);
        tap(latestDialog().getWindow().getDecorView(), text(R.string.gaea_ok));
        await(again::isFinishing);
        assertEquals(2000, pay.getPoints());
        ShadowActivity shadow = shadowOf(again);
        assertEquals(666, shadow.getResultCode());
        // payCount carries the chosen item's count, "1" for the first item.
        assertEquals("1", shadow.getResultIntent().getStringExtra("payCount"));
        assertEquals(text(R.string.gaea_on_pay_success), ShadowToast.getTextOfLatestToast());

        // opened without its order, it closes
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), NoblePayActivity.class);
        assertTrue(Robolectric.buildActivity(NoblePayActivity.class, bare).setup().get().isFinishing());
    }

    @Test
    public void noblePaidByAlipayGoesThroughTheStrategyAndEndsUnpaid() {
        NoblePayActivity activity = openNoble();
        payWith(activity, 1);
        await(() -> pay.trades().size() == 1 && "cancelled".equals(onlyTrade(pay).status)
                && onlyTrade(pay).notified != null);
        // Amount of the first item, the default choice.
        assertEquals("30.00", onlyTrade(pay).amount);
        assertEquals("-1", onlyTrade(pay).notified);
        assertEquals(text(R.string.gaea_on_pay_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shenzhouCardFormRefusesEmptyFieldsAndSubmitsTheCard() {
        NoblePayActivity activity = openNoble();
        payWith(activity, 4);
        // Picking the card type starts the card form for a result.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10086, started.requestCode);
        ShenzhouPayDlg form = Robolectric.buildActivity(ShenzhouPayDlg.class, started.intent).setup().get();
        // The form's fields are found by their position in its content root: number at 1, password
        // at 3, the button at 5.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        EditText number = (EditText) fields.getChildAt(1);
        EditText password = (EditText) fields.getChildAt(3);
        Button ok = (Button) fields.getChildAt(5);

        // Empty form: the input_all toast, then with only a number the input_pass toast, and with
        // both filled the form finishes.
        ok.performClick();
        assertEquals(text(R.string.gaea_input_all), ShadowToast.getTextOfLatestToast());
        number.setText("1234");
        ok.performClick();
        assertEquals(text(R.string.gaea_input_pass), ShadowToast.getTextOfLatestToast());
        password.setText("99");
        ok.performClick();
        assertTrue(form.isFinishing());

        // Delivers the form's result to the noble screen as if the system returned it; the server
        // then fails the card and notifies "1".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        await(() -> "1".equals(onlyTrade(pay).notified));
        assertEquals("failed", onlyTrade(pay).status);
        assertEquals(text(R.string.gaea_on_card_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noblePaidByQqOpensQqAndTheUnpaidAnswerReachesTheStrategy() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing the package lets the app find the client it starts; the started intent
        // targets that package and the trade records order method "11".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        NoblePayActivity activity = openNoble();
        payWith(activity, 3);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals("11", onlyTrade(pay).orderMethod);

        // The client's reply arrives as a VIEW intent carrying retCode=-1, which PayActivity turns
        // into a cancelled trade.
        Intent answer = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("qwalletYOUR_QQ_APP_ID://pay?retCode=-1"));
        Robolectric.buildActivity(PayActivity.class, answer).setup();
        await(() -> "cancelled".equals(onlyTrade(pay).status));
        assertEquals(text(R.string.gaea_on_pay_canceled), ShadowToast.getTextOfLatestToast());
    }
}
