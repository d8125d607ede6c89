// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay.api.OpenApiFactory). QQ counts as
// installed only when its package is on the device; nothing is paid: execApi hands a checked
// request to QQ's pay activity when there is one, and answers false otherwise.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean execApi(PayApi api) {
                if (api == null || !api.checkParams() || !isMobileQQSupportApi("pay")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://wallet/open?appid=" + appId
                        + "&tokenId=" + api.tokenId + "&callback=" + api.callbackScheme));
                intent.setPackage(QQ_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Uri data = intent == null ? null : intent.getData();
                if (data == null || data.getScheme() == null || !data.getScheme().startsWith("qwallet")
                        || listener == null) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                try {
                    response.retCode = Integer.parseInt(data.getQueryParameter("retCode"));
                } catch (RuntimeException e) {
                    response.retCode = -9999;
                }
                listener.onOpenResponse(response);
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String name) {
                return isMobileQQInstalled() && "pay".equals(name);
            }
        };
    }
}
