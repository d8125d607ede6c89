/*
 * Declares Tencent-side calls that IMBridge inherits: requests answered through a callback,
 * enabling login, and passing a token.
 */
package tv.miroro.athena.toolkit.bridge;

import android.content.Context;

import tv.miroro.basis.router.facade.listener.SimpleCallback;

public interface TencentBridge {

    void requestWithCallback(int requestCode, int promoteStyle, SimpleCallback callback);

    void setLoginEnabled(Context context, boolean isSuccess);

    void handleTencentToken(String token);
}
