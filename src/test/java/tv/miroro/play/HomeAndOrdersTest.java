package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.basis.router.facade.business.Play;
import tv.miroro.play.ui.common.SingleFragmentActivity;
import tv.miroro.play.ui.main.PlayHomeFragment;
import tv.miroro.play.ui.main.PlayMainFragment;
import tv.miroro.play.ui.mine.PlayOrderListFragment;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class HomeAndOrdersTest extends PlayTestBase {

    @Test
    public void homeLoadsSortsFiltersAndPages() {
        play.addGame("g1", "Honor");
        play.addGame("g2", "Chess");
        for (int i = 0; i < 25; i++) {
            play.addGamemate("mate" + i, i % 5 == 0 ? "g2" : "g1", "Honor", 100 - i);
        }
        SingleFragmentActivity activity = open(SingleFragmentActivity.class, Play::openPlayPage);
        PlayMainFragment main = (PlayMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.play_container);
        PlayHomeFragment home = (PlayHomeFragment) main.getHomeFragment();
        await(() -> home.getPlayAdapter().getItemCount() == 20);
        assertEquals(2, home.getView().<RecyclerView>findViewById(R.id.rvRecommend).getAdapter().getItemCount());

        // paging appends the rest
        home.getPresenter().reloadGameList();
        await(() -> home.getPlayAdapter().getItemCount() == 25);

        // sorting by price reloads from the first page, cheapest first
        home.getPresenter().selectTarget(new tv.miroro.play.data.bean.TargetBean("Price", "price", null));
        await(() -> home.getPlayAdapter().getItemCount() == 20);

        // filtering by game reloads only that game's mates
        Map<String, String> filter = new HashMap<>();
        filter.put("gameId", "g2");
        home.getPresenter().applyParam(filter);
        await(() -> home.getPlayAdapter().getItemCount() == 5);
        assertEquals("g2", home.getPresenter().getGameId());
    }

    @Test
    public void ordersListBuyAndSellWithStatesAndCountdown() {
        play.addOrder(0, 1, "Honor", 90_000);
        play.addOrder(2, 1, "Chess", 0);
        play.addOrder(1, 2, "Honor", 0);
        SingleFragmentActivity activity = open(SingleFragmentActivity.class, Play::openOrderManager);
        ViewPager pager = activity.findViewById(R.id.orderVPager);
        await(() -> listOf(activity, 0) != null && listOf(activity, 0).getAdapter().getItemCount() == 2);
        RecyclerView bought = listOf(activity, 0);
        bought.measure(0, 0);
        bought.layout(0, 0, 1080, 1920);
        TextView status = bought.getChildAt(0).findViewById(R.id.tvOrderStatus);
        // the server's 90 s, less any one-second ticks that a busy machine lets in before the row binds
        assertTrue(status.getText().toString(), status.getText().toString().matches(".*01:(30|2\\d)"));

        pager.setCurrentItem(1);
        await(() -> listOf(activity, 1) != null && listOf(activity, 1).getAdapter().getItemCount() == 1);
    }

    @Test
    public void mineOpensTheCustomerServicePage() {
        SingleFragmentActivity activity = open(SingleFragmentActivity.class, Play::openSingleFragmentPage2);
        RecyclerView items = activity.<SwipRefreshRecyclerView>findViewById(R.id.rvMine).getInnerRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        items.getChildAt(2).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.baseUrl() + "m/gamemate/jump.htm", page.getDataString());
    }

    private static RecyclerView listOf(SingleFragmentActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.play_container).getChildFragmentManager().getFragments()) {
            if (f instanceof PlayOrderListFragment && f.getView() != null
                    && f.getArguments().getInt("type") == position + 1) {
                return f.getView().<SwipRefreshRecyclerView>findViewById(R.id.opderRv).getInnerRecyclerView();
            }
        }
        return null;
    }
}
