/*
 * Robolectric tests for three shared services. The first checks that Data values survive a restart
 * of the components and come back from preferences. The second checks that BusProvider calls only
 * @Subscribe methods, each on its declared thread, and stops after unregister. The third checks
 * that RxExecutor runs tasks on the requested thread and that disposing their container cancels a
 * delayed task.
 */
package tv.miroro.basis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.content.Context;
import android.os.Looper;

import com.jalvebex.chudian.utils.KasUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.zues.eventbus.BusProvider;

@RunWith(RobolectricTestRunner.class)
public class StoreAndBusTest {

    @Test
    public void dataSavedThroughTheComponentIsReadAfterItsRestart() {
        Data data = Router.services().get(Data.class);
        data.put("uid", "1001");
        data.put("use_gamemate", "true");

        // Rebuilds the services, so Router hands out a new Data that can only see the values if
        // they were persisted.
        KasUtil.INSTANCE.initComponents();
        Data restarted = Router.instance().getService(Data.class);
        assertNotSame(data, restarted);
        assertEquals("1001", restarted.getString("uid", ""));
        // The string "true" stored through put is read back as a boolean.
        assertTrue(restarted.getBoolean("use_gamemate", false));
        // A missing key gives the default, here true.
        assertTrue(restarted.getBoolean("absent", true));
        assertEquals("1001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MiroroMainPrefs", Context.MODE_PRIVATE).getString("uid", null));
    }

    public static class Ping {
    }

    public static class Listener {
        /**
         * Copy-on-write because onIo appends from a background thread while the test thread reads.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMain(Ping ping) {
            heard.add("main:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Subscribe(thread = EventThread.IO)
        public void onIo(Ping ping) {
            heard.add("io:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        /**
         * Takes a String, so posting a Ping must not call it; that is why exactly two entries are
         * expected below.
         */
        @Subscribe
        public void onText(String text) {
            heard.add("text");
        }

        public void notMarked(Ping ping) {
            heard.add("unmarked");
        }
    }

    @Test
    public void postedEventsReachSubscribeMethodsOnTheirThreadUntilUnregister() throws Exception {
        Listener listener = new Listener();
        BusProvider.register(listener);
        BusProvider.post(new Ping());
        // await idles the main looper, which lets the main-thread delivery run.
        await(() -> listener.heard.size() == 2);
        assertTrue(listener.heard.contains("main:true"));
        assertTrue(listener.heard.contains("io:false"));

        listener.heard.clear();
        BusProvider.post(new Ping());
        // Unregisters right after a post, before the main looper is idled.
        BusProvider.unregister(listener);
        BusProvider.post(new Ping());
        Thread.sleep(100);
        // The sleep lets IO work finish and idle drains the main queue. Only the main-thread
        // delivery must be missing, so a delivery still queued at unregister is dropped; the IO
        // one may already have run, so it is not checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listener.heard.contains("main:true"));
        assertFalse(listener.heard.contains("unmarked"));
    }

    @Test
    public void rxExecutorRunsOnTheAskedThreadUnlessDisposed() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        // A null container is passed, so these tasks are not tied to any disposable.
        RxExecutor.post(null, EventThread.IO, () -> ran.add("io:" + (Looper.myLooper() == Looper.getMainLooper())));
        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> ran.add("main:" + (Looper.myLooper() == Looper.getMainLooper())));
        await(() -> ran.size() == 2);
        assertTrue(ran.contains("io:false"));
        assertTrue(ran.contains("main:true"));

        CompositeDisposable disposables = new CompositeDisposable();
        // A 1 s delay on the main thread, disposed at once; idling the looper clock 2 s past it
        // then shows the task never ran, because ran stays at 2.
        RxExecutor.postDelayed(disposables, EventThread.MAIN_THREAD, 1, TimeUnit.SECONDS, () -> ran.add("late"));
        disposables.dispose();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(2, ran.size());
    }
}
