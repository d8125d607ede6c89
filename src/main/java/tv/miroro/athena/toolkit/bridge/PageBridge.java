/*
 * Declares package-private page calls that IMBridge takes on: tab selection, finishing a page,
 * opening a titled URL at an anchor, and opening nav item pages.
 */
package tv.miroro.athena.toolkit.bridge;

import android.content.Context;

import java.util.Map;

import tv.miroro.im.client.nav.NavItem;

interface PageBridge {
    void onTabSelected(int tabIndex);

    void finishPage(Context context);

    void openUrl(Context context, String title, String url, String anchor);

    void openNavItemPage(Context context, NavItem navItem);

    void openNavItemWithParams(Context context, NavItem navItem, Map<String, String> params);
}
