/*
 * Dialog-style page where the user reviews the share text and a thumbnail before sending one
 * platform's share. The theme sets the platform and share params, then shows the page, and
 * onCreate fills the title, text and thumbnail from those params. Pressing share writes the
 * trimmed text back into the params, adjusts them for the target platform, attaches the page
 * callback and calls the platform's share. Cancel only logs an event. Both paths finish the page.
 */
package cn.sharesdk.onekeyshare.themes.cs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeySharePage;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import com.mob.tools.gui.AsyncImageView;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.hades.R;

/**
 * 分享信息编辑页面
 */
public class CSEditPage extends OnekeySharePage implements View.OnClickListener {

	private RelativeLayout rlPage;
	private TextView tvTitle;
	protected EditText etContent;
	private AsyncImageView mImageView;
	private RelativeLayout rlThumb;
	private TextView tvCancel;
	private TextView tvShare;
	/**
	 * Set only when a local image file is decoded; stays null when the thumbnail comes from a URL.
	 */
	protected Bitmap thumb;
	/**
	 * Both set through the setters before show; onCreate and the click handlers read them without
	 * null checks.
	 */
	protected Platform.ShareParams sp;
	protected Platform platform;
	private OnekeyShareThemeImpl impl;

	public CSEditPage(OnekeyShareThemeImpl impl) {
		super(impl);
		this.impl = impl;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public void setShareParams(Platform.ShareParams shareParams) {
		sp = shareParams;
	}


	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);
		isDialogMode();
		// Keeps the soft keyboard hidden when the page opens, even though the text box is present.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onCreate() {
		rlPage = new RelativeLayout(getContext());
		rlPage.setBackgroundColor(0x7F323232);
		activity.setContentView(rlPage);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup sharePage =
				(ViewGroup) inflater.inflate(R.layout.hades_share_page_edit, null);
		// Dialog width is the screen width minus the horizontal margin on each side, e.g. 1080 - 2
		// * 48 = 984 px.
		int width = ResHelper.getScreenWidth(getContext()) - getContext().getResources().
				getDimensionPixelSize(R.dimen.hades_margin_h) * 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlPage.addView(sharePage, layoutParams);

		initContent();
		initBottomButton();
		initBitMap();
	}

	private void initContent() {
		tvTitle = (TextView) rlPage.findViewById(R.id.tv_title);
		tvTitle.setText(sp.getTitle());
		etContent = (EditText) rlPage.findViewById(R.id.et_content);
		// Caps the text box at half the screen height, e.g. 960 px on a 1920 px tall screen.
		etContent.setMaxHeight(ResHelper.getScreenHeight(activity) / 2);

		etContent.setText(sp.getText());
	}

	private void initBottomButton() {
		tvCancel = (TextView) rlPage.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		tvShare = (TextView) rlPage.findViewById(R.id.tv_share);
		tvShare.setOnClickListener(this);
	}

	private void initBitMap() {
		rlThumb = (RelativeLayout) rlPage.findViewById(R.id.rl_thumb_layout);
		mImageView = (AsyncImageView) rlPage.findViewById(R.id.iv_thumb);
		initThumb(mImageView);
	}

	/**
	 * Picks the thumbnail source in order: the local image path, then the first entry of the image
	 * array, then the image URL loaded asynchronously. With none usable, the thumbnail area is
	 * hidden. A decode failure is printed and falls through to the next source.
	 */
	private void initThumb(AsyncImageView mAsyncImageView) {
		String imageUrl = sp.getImageUrl();
		String imagePath = sp.getImagePath();
		String[] imageArray = sp.getImageArray();
		Bitmap bitmap = null;
		rlThumb.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			try {
				bitmap = BitmapHelper.getBitmap(imagePath);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (bitmap != null) {
			thumb = bitmap;
			mAsyncImageView.setBitmap(bitmap);
		} else {
			if (imageArray != null && imageArray.length > 0 &&
					!TextUtils.isEmpty(imageArray[0]) && new File(imageArray[0]).exists()) {
				try {
					bitmap = BitmapHelper.getBitmap(imageArray[0]);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		if (bitmap != null) {
			thumb = bitmap;
			mAsyncImageView.setBitmap(bitmap);
		} else if (bitmap == null && !TextUtils.isEmpty(imageUrl)) {
			mAsyncImageView.execute(imageUrl, 0);
		} else {
			/*没有图片时隐藏图片布局*/
			rlThumb.setVisibility(View.GONE);
		}

	}

	private void cancelAndFinish() {
		ShareSDK.logDemoEvent(5, platform);
		finish();
	}

	private void shareAndFinish() {
		// The toast shows only when a positive string resource id comes back.
		final int resId = ResHelper.getStringRes(activity, "ssdk_oks_sharing");
		if (resId > 0) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}

		String url = sp.getImageUrl();
		// For the platform named SinaWeibo, an image URL that does not match the allowed pattern
		// is blanked, so no image link is sent.
		if (url != null) {
			if (platform.getName().equals("SinaWeibo")) {
				if (!isUrlShouldShare(String.valueOf(url))) {
					sp.setImageUrl("");
				}
			}
		}

		if (isDisableSSO()) {
			/*关闭SSO授权*/
			platform.SSOSetting(true);
		}
		platform.setPlatformActionListener(getCallback());
		platform.share(sp);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(tvCancel)) {
			cancelAndFinish();
		} else if (v.equals(tvShare)) {
			// Edited text is trimmed and written into the share params before they are sent.
			sp.setText(etContent.getText().toString().trim());
			shareAndFinish();
		}
	}

	@Override
	public void onPause() {
		DeviceHelper.getInstance(activity).hideSoftInput(getContentView());
		super.onPause();
	}


	//仅支持直播间或视频播放页的URL
	private static final String SINA_WEIBO_URL_FORMAT = "^(http|https)://streaming.example/(gamezone/video/play|room)/(m-)?(\\d+).htm";


	/**
	 * Whole-string match over http or https. The URL must be a live-room or video-play page path
	 * ending in a numeric id and .htm, with an optional m- before the id. Anything after .htm,
	 * such as a query string, fails.
	 */
	public static boolean isUrlShouldShare(String url) {
		Pattern pattern = Pattern.compile(SINA_WEIBO_URL_FORMAT);
		Matcher m = pattern.matcher(url);
		return m.matches();
	}
}
