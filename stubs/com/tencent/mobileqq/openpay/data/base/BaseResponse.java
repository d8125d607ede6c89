// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay.data.base.BaseResponse): QQ's
// answer; retCode 0 paid, -1 cancelled by the user, other values failed.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode = -9999;
}
