/*
 * Keeps the IM client connection alive by running a background task every 30 seconds that pings
 * and then re-initialises the client through ImClientExecutor. Each guard owns its own
 * single-thread scheduler. start schedules the task, and stop shuts the scheduler down. After
 * stop, the same instance cannot be started again, because the scheduler then rejects new tasks.
 */
package tv.miroro.im.client.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;

/**
 * Description: im 链接Keep-live
 */

public class ImClientSurviveGuard {

    private static ImLogger logger = ImClientConfig.getLogger();

    private ScheduledExecutorService executor;

    public ImClientSurviveGuard() {
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void start() {
        // With a fixed delay, the first run comes 30 seconds after start and each next run 30
        // seconds after the previous one ends, so runs never overlap.
        executor.scheduleWithFixedDelay(new GuardTask(), 30, 30, TimeUnit.SECONDS);
    }

    public void stop() {
        executor.shutdown();
    }

    private static class GuardTask implements Runnable {

        @Override
        public void run() {
            // Every exception must be caught here, because an exception escaping a periodic task
            // would cancel all its later runs.
            try {
                long start = System.currentTimeMillis();
                ImClientExecutor.ping();
                ImClientExecutor.init();
                long cost = System.currentTimeMillis() - start;
                logger.info("[ImClientSurviveGuard] run IM client survive task success. cost: " + cost + "ms");
            } catch (Exception e) {
                logger.error("[ImClientSurviveGuard] run error.", e);
            }
        }
    }

}
