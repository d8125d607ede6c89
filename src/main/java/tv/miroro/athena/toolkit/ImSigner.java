/*
 * Signs IM message parameters by sorting them into a query string and handing that string to the
 * router's Sign component.
 */
package tv.miroro.athena.toolkit;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Sign;
import tv.miroro.im.client.config.ImMessageSigner;

public class ImSigner implements ImMessageSigner {
    @Override
    public String sign(Map<String, String> params) {
        // A null or empty map yields "" instead of a signature, and so does a missing Sign
        // component.
        if (params == null || params.isEmpty()) {
            return "";
        }

        Sign sign = Router.components().get(Sign.class);
        if (sign != null) {
            return sign.sign(toSortedQueryString(params));
        }
        return "";
    }

    /**
     * The TreeMap sorts keys in natural string order, and each pair is prefixed with "&". For
     * example, {b=2, a=1} gives "&a=1&b=2", keeping the leading ampersand. A null value leaves
     * just "key=".
     */
    private String toSortedQueryString(@NonNull Map<String, String> params) {
        Map<String, String> mapTree = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mapTree.entrySet()) {
            String key = entry.getKey();
            String v = entry.getValue();

            if (v == null) {
                sb.append("&").append(key).append("=");
            } else {
                sb.append("&").append(key).append("=").append(v);
            }
        }
        return sb.toString();
    }
}
