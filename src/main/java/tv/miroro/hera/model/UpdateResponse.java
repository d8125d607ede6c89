/*
 * Holds one update-check result as mutable strings plus an optional list of market entries; it is
 * filled through the setters and addMarketItem and read by NotificationUpdate. The notification
 * code chooses which dialog to show from url, extraNotice, version, filePath and versionCode. It
 * puts changeLog into the dialog title and notifyId into the body text. reset returns the object
 * to its empty state so it can be filled again.
 */
package tv.miroro.hera.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class UpdateResponse {
    private String versionCode;
    private String changeLog;
    private String notifyId;
    private String version;
    private String extraNotice;
    private String url;
    private String filePath;
    /**
     * Stays null until the first addMarketItem call, so getMarketItems returns null, not an empty
     * list, for a response without markets.
     */
    private ArrayList<MarketItem> marketItems;
    /**
     * Set once the package is on disk; the update dialog then hides the market choices and
     * relabels its left button as install, which installs instead of downloading.
     */
    public boolean downloaded = false;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExtraNotice() {
        return extraNotice;
    }

    public void setExtraNotice(String extraNotice) {
        this.extraNotice = extraNotice;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void addMarketItem(MarketItem marketItem) {
        if (null == marketItems) {
            marketItems = new ArrayList<>();
        }
        marketItems.add(marketItem);
    }

    public ArrayList<MarketItem> getMarketItems() {
        return marketItems;
    }

    public void reset() {
        versionCode = null;
        changeLog = null;
        notifyId = null;
        version = null;
        extraNotice = null;
        url = null;
        filePath = null;
        if (null != marketItems) {
            marketItems.clear();
            // Nulled after clearing so getMarketItems goes back to returning null, the same as a
            // response that never had markets.
            marketItems = null;
        }
        downloaded = false;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version: ").append(changeLog).append("\n");
        sb.append("versionCode: ").append(versionCode).append("changeLog: ").append(notifyId).append("\n\n");
        return sb.toString();
    }

    /**
     * An inner, not static, class, so instances are made through an existing response as
     * response.new MarketItem(); an item needs a non-null packageName to get a market button.
     */
    public class MarketItem {
        public String packageName;
        public String marketName;
        public String marketId;
        public String iconUrl;
    }
}
