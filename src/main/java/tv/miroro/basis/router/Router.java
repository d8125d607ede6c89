/*
 * Static holder for the app-wide Config, plus one shared instance that keeps a map from facade
 * type to implementation. init stores the Config, which the context getters, isDebug and the
 * Logger read; until then they give null or false, and nothing is logged. Components register an
 * implementation under its facade class, and callers fetch it with get or one of its aliases.
 */
package tv.miroro.basis.router;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The component router: holds the app context and the registry of components by facade type.
 * Callers reach the one registry through {@link #instance()}, {@link #getInstance()},
 * {@link #services()} and {@link #components()}.
 */
public final class Router {

    /**
     * Created with the class, so every accessor returns the same instance from the start.
     */
    private static final Router INSTANCE = new Router();
    private static final Logger LOGGER = new Logger();

    /**
     * Null until init; every reader checks for that.
     */
    private static Config config;

    /**
     * ConcurrentHashMap lets components register and be looked up from different threads. It takes
     * no null key or value, so register(type, null) throws.
     */
    private final Map<Class<?>, Object> registry = new ConcurrentHashMap<>();

    private Router() {
    }

    public static void init(Config cfg) {
        // A later call replaces the config; the registry is kept.
        config = cfg;
    }

    public static Application application() {
        return config == null ? null : config.application;
    }

    public static Application getContext() {
        return application();
    }

    public static Application appContext() {
        return application();
    }

    public static Application getApplication() {
        return application();
    }

    public static boolean isDebug() {
        return config != null && config.debug;
    }

    public static Logger logger() {
        return LOGGER;
    }

    public static Router instance() {
        return INSTANCE;
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public static Router services() {
        return INSTANCE;
    }

    public static Router components() {
        return INSTANCE;
    }

    /**
     * Registers the implementation of a facade; a later one replaces it.
     */
    public <T> void register(Class<T> type, T impl) {
        registry.put(type, impl);
    }

    /**
     * The registered implementation of the facade, or null.
     */
    public <T> T get(Class<T> type) {
        // cast of null is null, so a type that was never registered gives null.
        return type.cast(registry.get(type));
    }

    public <T> T find(Class<T> type) {
        return get(type);
    }

    public <T> T getService(Class<T> type) {
        return get(type);
    }

    public <T> T service(Class<T> type) {
        return get(type);
    }

    public <T> T getComponent(Class<T> type) {
        return get(type);
    }

    public static final class Config {

        private final Application application;
        private boolean debug;
        private boolean logAlways;

        public Config(Context context) {
            // Keeps the application context, so the config never holds an activity that was passed
            // in.
            this.application = (Application) context.getApplicationContext();
        }

        public Config debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Logs also in a release build.
         */
        public Config logAlways(boolean logAlways) {
            this.logAlways = logAlways;
            return this;
        }
    }

    /**
     * Writes to logcat in debug builds (or when the config asks for it always).
     */
    public static final class Logger {

        private static final String DEFAULT_TAG = "Router";

        private boolean enabled() {
            // Checked on each call, so logging follows the latest config. For example, debug false
            // with logAlways true still logs.
            return config != null && (config.debug || config.logAlways);
        }

        private static String tag(String tag) {
            // A null tag falls back to "Router".
            return tag == null ? DEFAULT_TAG : tag;
        }

        public void debug(String tag, String msg) {
            if (enabled()) {
                Log.d(tag(tag), msg);
            }
        }

        public void info(String tag, String msg) {
            if (enabled()) {
                Log.i(tag(tag), msg);
            }
        }

        public void warn(String tag, String msg) {
            if (enabled()) {
                Log.w(tag(tag), msg);
            }
        }

        public void error(String tag, String msg, Throwable t) {
            if (enabled()) {
                Log.e(tag(tag), msg, t);
            }
        }

        public void d(String tag, String msg) {
            debug(tag, msg);
        }

        public void e(String tag, String msg) {
            // Logs with no throwable.
            error(tag, msg, null);
        }
    }
}
