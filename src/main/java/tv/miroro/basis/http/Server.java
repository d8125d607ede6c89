/*
 * Holds fixed sets of service base addresses, one per server preset, plus a volatile reference to
 * the preset in use. Every static getter reads a field of that current preset. The static
 * initializer builds RELEASE, VCHUSHOU, DEV, TEST219 and CUSTOM and starts on RELEASE, so the
 * getters work before setServerType runs. setServerType selects the preset. The argument
 * "vchushou" selects VCHUSHOU directly; otherwise a debug build reads its choice and optional
 * address overrides from shared preferences, and any other build uses RELEASE. Overrides are
 * written into the shared preset object itself, so they last for the process and every later
 * getter sees them.
 */
package tv.miroro.basis.http;

import android.content.Context;
import android.content.SharedPreferences;

import tv.miroro.basis.router.Router;

public final class Server {
    private static final Server RELEASE;
    private static final Server VCHUSHOU;
    private static final Server DEV;
    private static final Server TEST219;
    private static final Server CUSTOM;
    /**
     * The preset every getter reads; volatile, so a change made by setServerType on one thread is
     * visible to the others.
     */
    private static volatile Server current;

    /**
     * Replaced in every preset by the static block; getIpUrl serves it as the base for monitor
     * feedback posts.
     */
    private String ipUrl = "http://203.0.113.14";
    // api 地址
    private String apiUrl;
    // bee 地址
    private String beeUrl;
    // web 地址
    private String webUrl;
    // chat 地址
    private String chatUrl;
    // stat 地址
    private String statUrl;
    // im 地址
    private String imHost;
    /**
     * HTTP base of the IM service; imHost, by contrast, holds a bare host name used together with
     * port.
     */
    private String imApiUrl;
    // pay 地址
    private String payUrl;
    // gemini 地址
    private String geminiUrl;
    // mic 地址
    private String micUrl;
    // Ad
    private String adUrl;
    // Geo
    private String geoUrl;

    private String playgroundUrl;

    private String appStatUrl;

    private String qqUrl;
    // luck 地址
    private String luckUrl;
    // gamemate
    private String gamemateUrl;
    // gm 地址
    private String gmUrl;
    // A/B test 地址
    private String abTestUrl;

    /**
     * IM socket port paired with imHost; every preset sets the same value, and only the custom
     * port key changes it.
     */
    private int port;
    /**
     * Key that setServerType compares against the stored server_type; HttpMonitorImpl also reads
     * it and reports only when it is "rc".
     */
    private String type;

    /**
     * Sets current. The "vchushou" argument is checked before the debug check, so it wins in any
     * build; a non-debug build ignores stored preferences entirely.
     */
    public static void setServerType(String serverType) {
        if ("vchushou".equals(serverType)) {
            current = Server.VCHUSHOU;
            return;
        }

        if (Router.isDebug()) {
            SharedPreferences preferences = Router.getContext().getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE);
            // A missing server_type key defaults to RELEASE.type, so a debug install with nothing
            // stored lands on RELEASE.
            String spType = preferences.getString("server_type", RELEASE.type);
            // Matched by exact string, e.g. a stored "219" selects TEST219, while "custom" in
            // lower case or any unknown value falls through to RELEASE.
            if (RELEASE.type.equals(spType)) {
                current = Server.RELEASE;
            } else if (VCHUSHOU.type.equals(spType)) {
                current = Server.VCHUSHOU;
            } else if (DEV.type.equals(spType)) {
                current = Server.DEV;

            } else if (TEST219.type.equals(spType)) {
                current = Server.TEST219;
            } else if (CUSTOM.type.equals(spType)) {
                current = Server.CUSTOM;
            } else {
                current = Server.RELEASE;
            }
            // Runs for whichever preset was picked, not only CUSTOM, so stored overrides overwrite
            // that shared preset's fields in place.
            readCustom(current, preferences);
        } else {
            current = Server.RELEASE;
        }

    }

    /**
     * The preset picked in a debug build takes its addresses from the keys beside "server_type"
     * (CUSTOM has no others): "server_custom_url" (an http base ending in "/") for every url
     * ("server_custom_im_api_url", if stored, for the IM api), "server_custom_im_host" and
     * "server_custom_im_port" (int or decimal string) for the IM socket. A key not stored leaves
     * the field as it is.
     */
    private static void readCustom(Server target, SharedPreferences preferences) {
        String url = preferences.getString("server_custom_url", null);
        // One base replaces every URL field, ipUrl included, but leaves imHost and port alone.
        if (url != null) {
            target.apiUrl = url;
            target.beeUrl = url;
            target.webUrl = url;
            target.chatUrl = url;
            target.statUrl = url;
            target.imApiUrl = url;
            target.payUrl = url;
            target.ipUrl = url;
            target.geminiUrl = url;
            target.micUrl = url;
            target.adUrl = url;
            target.geoUrl = url;
            target.playgroundUrl = url;
            target.appStatUrl = url;
            target.qqUrl = url;
            target.luckUrl = url;
            target.gamemateUrl = url;
            target.gmUrl = url;
            target.abTestUrl = url;
        }
        // The default is the current field, which already holds the shared url if one was stored,
        // so this specific key wins only when it is present.
        target.imApiUrl = preferences.getString("server_custom_im_api_url", target.imApiUrl);
        String imHost = preferences.getString("server_custom_im_host", null);
        if (imHost != null) {
            target.imHost = imHost;
        }
        // Read through getAll because getInt or getString throw ClassCastException when the stored
        // type differs; String.valueOf then accepts 8178 and "8178" alike.
        Object port = preferences.getAll().get("server_custom_im_port");
        if (port != null) {
            target.port = Integer.parseInt(String.valueOf(port));
        }
    }

    /**
     * Main API base; ClockImpl requests its timestamp endpoint from here.
     */
    public static String getApiUrl() {
        return current.apiUrl;
    }

    /**
     * Alias of getApiUrl that returns the full base with scheme and trailing slash.
     */
    public static String getBase() {
        return getApiUrl();
    }

    /**
     * Despite the name, returns the full API URL, not a bare host.
     */
    public static String getApiHost() {
        return getApiUrl();
    }

    public static String getH5() {
        return getWebUrl();
    }

    /**
     * Returns the full web URL, scheme included, like getWebUrl.
     */
    public static String getWebHost() {
        return getWebUrl();
    }

    /**
     * Returns the full mic URL, scheme included, like getMicUrl.
     */
    public static String getMicHost() {
        return getMicUrl();
    }

    public static String getGameMate() {
        return getGamemateUrl();
    }

    public static String abTest() {
        return current.abTestUrl;
    }

    /**
     * A bare host name without scheme, unlike the URL getters; use with getPort.
     */
    public static String getImHost() {
        return current.imHost;
    }

    public static String getImApiUrl() {
        return current.imApiUrl;
    }

    public static int getPort() {
        return current.port;
    }

    public static String getWebUrl() {
        return current.webUrl;
    }

    public static String getPayUrl() {
        return current.payUrl;
    }

    /**
     * Base that HttpMonitorImpl posts its feedback reports to.
     */
    public static String getIpUrl() {
        return current.ipUrl;
    }

    public static String getGeminiUrl() {
        return current.geminiUrl;
    }

    public static String getMicUrl() {
        return current.micUrl;
    }

    public static String getAppStatUrl() {
        return current.appStatUrl;
    }

    public static String getGamemateUrl() {
        return current.gamemateUrl;
    }

    public static String getGmUrl() {
        return current.gmUrl;
    }

    /**
     * The preset's selection key, e.g. "rc" for RELEASE, "219" for TEST219.
     */
    public static String getType() {
        return current.type;
    }

    /**
     * Instances exist only as the five presets built in the static block below.
     */
    private Server() {
    }

    static {
        // Each preset assigns every field explicitly; a field left out would stay null and its
        // getter would return null.
        Server release = new Server();
        release.apiUrl = "https://api.live-a.example/";
        release.beeUrl = "https://bee.corp-a.example/";
        release.webUrl = "https://live-a.example/";
        release.chatUrl = "https://chat.live-a.example/";
        release.statUrl = "https://stat.live-a.example/";
        release.imHost = "im.live-a.example";
        release.imApiUrl = "https://imapi.live-a.example/";
        release.payUrl = "https://pay.live-a.example/kaspay/";
        release.ipUrl = "http://203.0.113.211/";
        release.geminiUrl = "https://gemini.live-a.example/";
        release.micUrl = "https://mic.live-a.example/";
        release.adUrl = "https://ja.live-a.example/";
        release.geoUrl = "https://geo.live-a.example/";
        release.playgroundUrl = "https://playground.live-a.example/";
        release.appStatUrl = "https://appstat.live-a.example/";
        release.qqUrl = "https://qapi.live-a.example/";
        release.luckUrl = "https://luck.live-a.example/";
        release.gamemateUrl = "https://gmapi.live-a.example/";
        release.gmUrl = "https://gm.live-a.example/";
        release.abTestUrl = "https://abtest.example/";
        release.port = 8178;
        // "rc" is both RELEASE's selection key and the only type for which HttpMonitorImpl
        // reports.
        release.type = "rc";
        RELEASE = release;

        Server vchushou = new Server();
        vchushou.apiUrl = "https://api.live-b.example/";
        vchushou.beeUrl = "https://bee.live-b.example/";
        vchushou.webUrl = "https://live-b.example/";
        vchushou.chatUrl = "https://chat.live-b.example/";
        vchushou.statUrl = "https://stat.live-b.example/";
        vchushou.imHost = "im.live-b.example";
        vchushou.imApiUrl = "https://imapi.live-b.example/";
        vchushou.payUrl = "https://pay.live-b.example/";
        vchushou.ipUrl = "http://203.0.113.211/";
        vchushou.geminiUrl = "https://gemini.live-b.example/";
        vchushou.micUrl = "https://mic.live-b.example/";
        vchushou.adUrl = "https://ja.live-b.example/";
        vchushou.geoUrl = "https://geo.live-b.example/";
        vchushou.playgroundUrl = "https://open-game.live-b.example/";
        vchushou.appStatUrl = "https://live-b.example/";
        vchushou.qqUrl = "https://qapi.live-b.example/";
        vchushou.luckUrl = "https://luck.live-b.example/";
        vchushou.gamemateUrl = "https://gamemate.live-b.example/";
        vchushou.gmUrl = "https://gamemate.live-b.example/";
        vchushou.abTestUrl = "https://abtest.example/";
        vchushou.port = 8178;
        vchushou.type = "https";
        VCHUSHOU = vchushou;

        Server dev = new Server();
        dev.apiUrl = "https://183-api.corp-b.example/jellyfish-server/";
        dev.beeUrl = "https://183-osm-common-api.corp-b.example/";
        dev.webUrl = "https://183-api.corp-b.example/jellyfish-server/";
        dev.chatUrl = "https://183-chat-api.corp-b.example/";
        // DEV reuses its own API base for both the stat and app-stat fields.
        dev.statUrl = dev.apiUrl;
        dev.imHost = "183-im-api.corp-b.example";
        dev.imApiUrl = "https://183-im-api.corp-b.example/";
        dev.payUrl = "https://183-kaspay-api.corp-b.example/";
        dev.ipUrl = "http://203.0.113.211/";
        dev.geminiUrl = "https://192.168.16.174:8843/jellyfish-gemini-server/";
        dev.micUrl = "https://183-mic-api.corp-b.example/";
        dev.adUrl = "https://183-ad-api.corp-b.example/";
        dev.geoUrl = "https://geo.live-b.example/";
        dev.playgroundUrl = "https://183-pg-api.corp-b.example/";
        dev.appStatUrl = dev.apiUrl;
        dev.qqUrl = "https://183-qq-api.corp-b.example/";
        dev.luckUrl = "https://183-luck-api.corp-b.example/";
        dev.gamemateUrl = "https://183-gamemate.corp-b.example/";
        dev.gmUrl = "https://183-gamemate.corp-b.example/";
        dev.abTestUrl = "https://abtest-staging.example/";
        dev.port = 8178;
        dev.type = "http";
        DEV = dev;

        Server test219 = new Server();
        test219.apiUrl = "https://219-api.corp-b.example/";
        test219.beeUrl = "https://183-osm-common-api.corp-b.example/";
        test219.webUrl = "https://183-api.corp-b.example/jellyfish-server/";
        test219.chatUrl = "https://183-chat-api.corp-b.example/";
        // TEST219 gives only apiUrl its own host and otherwise matches DEV's values; it reads
        // DEV.apiUrl here, so DEV must be assigned before this point.
        test219.statUrl = DEV.apiUrl;
        test219.imHost = "183-im-api.corp-b.example";
        test219.imApiUrl = "https://183-im-api.corp-b.example/";
        test219.payUrl = "https://183-kaspay-api.corp-b.example/";
        test219.ipUrl = "http://203.0.113.211/";
        test219.geminiUrl = "https://192.168.16.174:8843/jellyfish-gemini-server/";
        test219.micUrl = "https://183-mic-api.corp-b.example/";
        test219.adUrl = "https://183-ad-api.corp-b.example/";
        test219.geoUrl = "https://geo.live-b.example/";
        test219.playgroundUrl = "https://183-pg-api.corp-b.example/";
        test219.appStatUrl = DEV.apiUrl;
        test219.qqUrl = "https://183-qq-api.corp-b.example/";
        test219.luckUrl = "https://183-luck-api.corp-b.example/";
        test219.gamemateUrl = "https://183-gamemate.corp-b.example/";
        test219.gmUrl = "https://183-gamemate.corp-b.example/";
        test219.abTestUrl = "https://abtest-staging.example/";
        test219.port = 8178;
        test219.type = "219";
        TEST219 = test219;

        // Every address here is an empty string until setServerType reads the custom ones.
        Server custom = new Server();
        custom.apiUrl = "";
        custom.beeUrl = "";
        custom.webUrl = "";
        custom.chatUrl = "";
        custom.statUrl = "";
        custom.imHost = "";
        custom.imApiUrl = "";
        custom.payUrl = "";
        custom.ipUrl = "";
        custom.geminiUrl = "";
        custom.micUrl = "";
        custom.adUrl = "";
        custom.geoUrl = "";
        custom.playgroundUrl = "";
        custom.appStatUrl = "";
        custom.qqUrl = "";
        custom.luckUrl = "";
        custom.gamemateUrl = "";
        custom.gmUrl = "";
        custom.abTestUrl = "";
        custom.port = 8178;
        // Selected only when the stored server_type equals "Custom" with this exact
        // capitalisation.
        custom.type = "Custom";
        CUSTOM = custom;

        // The preset in effect from class load until setServerType changes it.
        current = RELEASE;
    }
}
