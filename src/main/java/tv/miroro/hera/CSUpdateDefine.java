/*
 * Holds the update module's constants in a class that cannot be instantiated. CSUpdateManager
 * compares a market item's package with PACKAGE_NAME to choose between downloading the file itself
 * and opening a market app.
 */
package tv.miroro.hera;

/**
 * 更新模块的常量
 */
public final class CSUpdateDefine {

    /**
     * The app's own package: the notification layouts live there, and a market item with this
     * package means the file is downloaded from our own server.
     */
    public static final String PACKAGE_NAME = "com.jalvebex.chudianchengzi";

    /**
     * An update file is offered only when its address starts with this.
     */
    public static final String DOWNLOAD_PREFIX = "http";

    private CSUpdateDefine() {
    }
}
