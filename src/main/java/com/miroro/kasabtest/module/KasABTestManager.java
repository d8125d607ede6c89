/*
 * Tracks the process-wide A/B test state: the config, the report channel, a cache of finished
 * modules and the modules handed out by name. initialize must run first. It stores the config,
 * builds the cache and starts a background thread that calls reportModules and then sleeps for the
 * config's timeout, for as long as running is true. Finished modules come in through addModule,
 * which caches them and, when no report is in flight, sends them at once through the shared
 * moduleWrap. reportModules later tops up that wrap from the cache's pending modules, and
 * reportLock keeps these two sends from interleaving.
 */
package com.miroro.kasabtest.module;

import android.text.TextUtils;

import com.miroro.kasabtest.KasABTest;
import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.cache.KasABTestCache;
import com.miroro.kasabtest.report.KasABTestAbstractReport;
import com.miroro.kasabtest.report.KasABTestReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * KasABTest 管理器
 */
public class KasABTestManager {

    private static volatile KasABTestManager instance;

    /**
     * Double-checked lazy singleton; the volatile field makes a fully built instance visible to
     * other threads.
     */
    public static KasABTestManager getInstance() {
        if (instance == null) {
            synchronized (KasABTestManager.class) {
                if (instance == null) {
                    instance = new KasABTestManager();
                }
            }
        }
        return instance;
    }

    private KasABTestManager() {
    }

    private List<KasABTestModule> modules = null;

    /**
     * Static, and set only by initialize, so getConfig returns null before that call.
     */
    private static KasABTest.KasABTestConfig config;

    private Object reportLock = new Object();

    private Object syncLock = new Object();

    private KasABTestAbstractReport report = null;

    private KasABTestCache cache = null;

    private KasABTestModuleWrap moduleWrap = new KasABTestModuleWrap();

    private KasReportThread reportThread = null;

    private boolean running = true;

    private KasABTestInfo info = KasABTestInfo.DEFAULT;

    /**
     * Read by contains, which KasABTestInfoHandler checks before it handles an info reply.
     */
    private CopyOnWriteArraySet<String> names = new CopyOnWriteArraySet<>();

    public boolean contains(String moduleName) {
        return names.contains(moduleName);
    }

    public KasABTest.KasABTestConfig getConfig() {
        return config;
    }

    /**
     * Must run before addModule, getModule or the report thread, which all use the cache, module
     * list and config set here. Calling it again builds a new cache and module list and starts
     * another report thread.
     */
    public void initialize(KasABTest.KasABTestConfig config) {
        this.config = config;
        this.report = config.getReport();
        running = true;
        cache = new KasABTestCache(this, config.getContext());
        modules = new ArrayList<>();
        reportThread = new KasReportThread(this);
        reportThread.start();
    }


    /**
     * The module goes into the cache first, so it stays there even when the immediate send is
     * skipped because a report is in flight. The wrap takes it only when the wrap is empty or
     * holds the same module name, and only below the config's cap.
     */
    public void addModule(KasABTestModule module) {
        synchronized (reportLock) {
            cache.addModule(module);
            if (report != null && !report.isReporting()) {
                moduleWrap.addModule(module);
                report.report(moduleWrap);
            }
        }
    }

    /**
     * Called by the report thread on each pass. It fills the shared wrap with pending cached
     * modules and sends it if anything was taken; while a report is in flight nothing is taken and
     * the modules wait in the cache.
     */
    public void reportModules() {
        synchronized (reportLock) {
            if (report != null && !report.isReporting()) {
                moduleWrap.addModules(cache.getPendingModules());
                if (moduleWrap.size() > 0) {
                    report.report(moduleWrap);
                }
            }
        }
    }

    /**
     * Modules call this through reportSuccess once the server has accepted them.
     */
    public void removeModule(KasABTestModule module) {
        cache.removeModule(module);
    }

    /**
     * 按模块名取已有模块，没有则新建；版本为 "-1" 时不改已有模块的版本
     *
     * @param version    版本
     * @param moduleName 模块名
     */
    public KasABTestModule getModule(String version, String moduleName) {
        // Built up front but kept only when no module of that name exists. Example:
        // getModule("-1", "home") on an existing "home" at version "2" returns it still at "2",
        // while getModule("3", "home") sets it to "3".
        KasABTestModule module = new KasABTestModule(version, moduleName);
        for (KasABTestModule m : modules) {
            if (TextUtils.equals(moduleName, m.getModuleName())) {
                if (!TextUtils.equals(version, "-1")) {
                    m.setVersion(version);
                }
                return m;
            }
        }
        modules.add(module);
        // A module seen for the first time asks the server for its info; isNew says that none was
        // stored for it before.
        if (report instanceof KasABTestReport) {
            ((KasABTestReport) report).fetchInfo(moduleName, cache.getInfo(moduleName) == null, cache);
        }
        return module;
    }


    /**
     * reportModules takes reportLock again inside the block below; Java monitors are reentrant, so
     * the thread does not block itself.
     */
    public class KasReportThread extends Thread {

        private WeakReference<KasABTestManager> managerRef;

        public KasReportThread(KasABTestManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            while (running) {
                synchronized (reportLock) {
                    managerRef.get().reportModules();
                }
                try {
                    // Thread.sleep takes the config's timeout in milliseconds; an interrupt only
                    // ends the current wait early, and the loop goes on.
                    sleep(managerRef.get().getConfig().getTimeout());
                } catch (InterruptedException e) {
                }
            }
        }
    }

}
