/*
 * Builds and holds OkHttpClient instances. setClient configures one static shared client. Each
 * HttpExecutor takes a reference to that client when it is constructed. rebuildClient then derives
 * a client for that instance, adding a write timeout and, in debug builds, header logging.
 * setClient must run before any executor is constructed or rebuilt, because both read the shared
 * client.
 */
package tv.miroro.basis.http;

import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import tv.miroro.basis.router.Router;

public class HttpExecutor {
    private static volatile HttpLoggingInterceptor loggingInterceptor;

    protected OkHttpClient client;
    private static OkHttpClient sharedClient;

    public static void setClient(@Nullable OkHttpClient client) {
        OkHttpClient.Builder builder = null;
        if (client != null) {
            builder = client.newBuilder();
            // The supplied client's application and network interceptors are dropped, while its
            // other settings carry over through newBuilder.
            builder.interceptors().clear();
            builder.networkInterceptors().clear();
        } else{
            builder = new OkHttpClient.Builder();
        }
        sharedClient = builder.connectTimeout(HttpConsts.Timeout.TIMEOUT_NETWORK, TimeUnit.SECONDS)
                .readTimeout(HttpConsts.Timeout.TIMEOUT_READ, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * Captures the shared client at this moment, so a later setClient call leaves this instance on
     * the old client.
     */
    public HttpExecutor() {
        client = sharedClient;
    }

    public static OkHttpClient getClient() {
        return sharedClient;
    }



    /**
     * Starts from the shared client, so setClient must have run first; adds a write timeout, which
     * setClient does not set.
     */
    public void rebuildClient() {
        OkHttpClient.Builder builder = getClient().newBuilder()
                .connectTimeout(HttpConsts.Timeout.TIMEOUT_NETWORK, TimeUnit.SECONDS)
                .readTimeout(HttpConsts.Timeout.TIMEOUT_READ, TimeUnit.SECONDS)
                .writeTimeout(HttpConsts.Timeout.TIMEOUT_WRITE, TimeUnit.SECONDS);
        if (Router.isDebug()) {
            builder.addInterceptor(createLoggingInterceptor());
        }
        // Only this executor's client is replaced; sharedClient and every other executor keep
        // their clients.
        client = builder.build();
    }

    /**
     * Returns one logging interceptor shared by all executors, created lazily under the class lock
     * on first use.
     */
    protected static Interceptor createLoggingInterceptor() {
        if(loggingInterceptor != null) {
            return loggingInterceptor;
        }
        if (loggingInterceptor == null) {
            synchronized (HttpExecutor.class) {
                if (loggingInterceptor == null) {
                    HttpLoggingInterceptor.Logger traceLogger = new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String s) {
                            Router.logger().debug("HttpLogger", s);
                        }
                    };
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(traceLogger);
                    // HEADERS logs request and response lines and headers, not bodies; each line
                    // goes to the router logger tagged HttpLogger.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                    loggingInterceptor = interceptor;
                }
            }
        }
        return loggingInterceptor;
    }
}
