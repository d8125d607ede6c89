// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay.api.IOpenApi).
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean execApi(PayApi api);

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
