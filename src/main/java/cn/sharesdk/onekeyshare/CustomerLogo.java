/*
 * A plain holder with public fields and no behaviour; the share panel reads these fields to draw a
 * cell and wire its clicks.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

/**
 * An app-defined cell of the share panel: its icon, label and click listeners. top cells come
 * before the platforms in the dialog page.
 */
public class CustomerLogo {
	public int logo;
	public String label;
	public View.OnClickListener listener;
	public OnCustomerLogoClickListener copyListener;
	public boolean top;
}
