/*
 * Callback for clicks on custom logo cells; CSPlatformPage passes false and null.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

/**
 * 自定义Logo的点击事件
 */
public interface OnCustomerLogoClickListener {
	void onClick(View v, boolean isCustomerLogos, String hiddenPlatformName);
}
