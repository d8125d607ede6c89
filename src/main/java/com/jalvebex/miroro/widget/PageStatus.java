/*
 * int constants for the states of a page, plus a mapping from request error codes; the class
 * cannot be instantiated.
 */
package com.jalvebex.miroro.widget;

/**
 * The states of a page that loads its content, as shown by {@link EmptyLoadingView}.
 */
public final class PageStatus {

    public static final int LOADING = 1;
    public static final int CONTENT = 2;
    public static final int NO_NETWORK = 3;
    public static final int SERVER_ERROR = 4;
    public static final int LOAD_FAILED = 5;
    public static final int EMPTY = 6;

    private PageStatus() {
    }

    /**
     * The page state for a failed request's code: a negative code means the request never got an
     * answer (no network), an HTTP error code a server error, anything else a failed load.
     */
    public static int fromErrorCode(int code) {
        // For example, -1 gives NO_NETWORK, 404 and 500 give SERVER_ERROR, and 0, 200 and 600 give
        // LOAD_FAILED.
        if (code < 0) {
            return NO_NETWORK;
        }
        if (code >= 400 && code < 600) {
            return SERVER_ERROR;
        }
        return LOAD_FAILED;
    }
}
