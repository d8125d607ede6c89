/*
 * Groups HTTP constants; only Timeout has values, the ten-second limits HttpExecutor applies in
 * seconds.
 */
package tv.miroro.basis.http;

public class HttpConsts {
    public static final class Header {
    }

    public static final class Timeout {
        public static final int TIMEOUT_NETWORK = 10;
        public static final int TIMEOUT_READ = 10;
        public static final int TIMEOUT_WRITE = 10;
    }

    public static final class Error {
    }
}
