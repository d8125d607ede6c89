/*
 * Handles an /api/get reply that arrives through the bridge. It returns null without parsing when
 * the manager's names set holds this module name. Otherwise it starts from defaultInfo and swaps
 * in a new KasABTestInfo, saved to the cache, only when the body parses with code 0 and a data
 * object holding context, gmodule and gversion. Empty bodies, other codes and parse errors all
 * give back defaultInfo.
 */
package com.miroro.kasabtest.report;

import android.text.TextUtils;

import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.cache.KasABTestCache;
import com.miroro.kasabtest.module.KasABTestManager;

import org.json.JSONObject;

class KasABTestInfoHandler implements KasABTestHttpHandler {
    String moduleName;
    KasABTestCache cache;
    KasABTestInfo defaultInfo;

    @Override
    public Object handle(String result) {
        if (KasABTestManager.getInstance().contains(moduleName)) {
            return null;
        }
        KasABTestInfo info = defaultInfo;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.getInt("code");
                if (code == 0) {
                    JSONObject data = jo.optJSONObject("data");
                    KasABTestInfo newInfo = new KasABTestInfo();
                    newInfo.context = data.getString("context");
                    newInfo.module = data.getString("gmodule");
                    newInfo.version = data.getString("gversion");
                    cache.saveInfo(newInfo);
                    info = newInfo;
                }
            } catch (Exception e) {
            }
        }
        return info;
    }
}
