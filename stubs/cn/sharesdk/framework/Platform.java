// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): one share target. share() sends nothing
// anywhere; it checks the params and reports the share to the PlatformActionListener on the main
// thread, as the SDK does after its client returns.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;

    private final String name;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Here SSOSetting only records the flag for the result map, whereas the SDK uses it to skip
     * client-app authorisation.
     */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams sp) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (sp == null || (TextUtils.isEmpty(sp.getText()) && TextUtils.isEmpty(sp.getTitle())
                        && TextUtils.isEmpty(sp.getImagePath()) && TextUtils.isEmpty(sp.getImageUrl())
                        && TextUtils.isEmpty(sp.getUrl()))) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                    return;
                }
                // The result map echoes the share params and adds platform and sso entries, which
                // only this stub adds; the SDK passes on the platform's own response instead.
                HashMap<String, Object> res = new HashMap<String, Object>(sp.toMap());
                res.put("platform", name);
                res.put("sso", !ssoDisabled);
                l.onComplete(Platform.this, ACTION_SHARE, res);
            }
        });
    }

    /**
     * The share content, kept as a map like the SDK's.
     */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public ShareParams() {
        }

        public ShareParams(HashMap<String, Object> map) {
            if (map != null) {
                params.putAll(map);
            }
        }

        private HashMap<String, Object> toMap() {
            return params;
        }

        private String str(String key) {
            Object v = params.get(key);
            return v == null ? null : String.valueOf(v);
        }

        public String getText() {
            return str("text");
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public String getTitle() {
            return str("title");
        }

        private String getUrl() {
            return str("url");
        }

        public String getImageUrl() {
            return str("imageUrl");
        }

        public void setImageUrl(String url) {
            params.put("imageUrl", url);
        }

        public String getImagePath() {
            return str("imagePath");
        }

        public void setImagePath(String path) {
            params.put("imagePath", path);
        }

        public String[] getImageArray() {
            Object v = params.get("imageArray");
            return v instanceof String[] ? (String[]) v : null;
        }

        public void setShareType(int type) {
            params.put("shareType", type);
        }

        public void setWxUserName(String userName) {
            params.put("wxUserName", userName);
        }

        public void setWxMiniProgramType(int type) {
            params.put("wxMiniProgramType", type);
        }

        public void setWxWithShareTicket(boolean withTicket) {
            params.put("wxWithShareTicket", withTicket);
        }

        public void setWxPath(String path) {
            params.put("wxPath", path);
        }
    }
}
