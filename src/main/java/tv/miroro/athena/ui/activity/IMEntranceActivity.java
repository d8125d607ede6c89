/*
 * Shows the IM entry screen as a bottom sheet over a dimmed window and hosts a single
 * IMEntranceFragment inside it. The window background stacks two color layers: a half-transparent
 * black layer covers the whole window, and the opaque IM background starts below a gap of a
 * quarter of the screen's x size plus the status bar height. That gap is recomputed on
 * configuration changes and is also passed to the fragment. The back key, touches and new intents
 * go first to the image viewer, then to the fragment; IMEvents from new intents are published on
 * the event bus.
 */
package tv.miroro.athena.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMEntranceFragment;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.photoview.PhotoViewPager;

/**
 * IM 聊天入口页
 */

public class IMEntranceActivity extends IMBaseActivity {
    private IMEntranceFragment fragment;
    private PhotoViewPager imagePager;

    @Override
    public void initView() {
        setContentView(R.layout.im_activity_entrance);
        // Worked example: an x size of 1080 gives 270, and with a 72 px status bar the opaque
        // layer starts 342 px from the top.
        int spaceHeight = AppUtils.getScreenSize(mContext).x / 4;
        int statusHeight = SystemBarUtil.getStatusBarHeight(mContext);
        Drawable[] layers = new Drawable[]{
                new ColorDrawable(getResources().getColor(R.color.im_transparent_50_black)),
                new ColorDrawable(getResources().getColor(R.color.im_background))};
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerInset(0, 0, 0, 0, 0);
        drawable.setLayerInset(1, 0, spaceHeight + statusHeight, 0, 0);
        getWindow().setBackgroundDrawable(drawable);
        // The fragment is created and added only once; onDestroy resets this field to null.
        if (fragment == null) {
            IMEvent event = getIntent().getParcelableExtra("imevent");
            fragment = new IMEntranceFragment();
            Bundle args = new Bundle();
            args.putParcelable("imevent", event);
            // The fragment gets the same gap height so its content can match the transparent strip
            // above it.
            args.putInt("spaceHeight", spaceHeight);
            args.putInt("background", 0);
            fragment.setArguments(args);
            // Closing from inside the fragment finishes the activity, which also runs the exit
            // animation set in finish.
            fragment.setCloseListener(new IMEntranceFragment.CloseListener() {
                @Override
                public void onClose() {
                    IMEntranceActivity.this.finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.im_home_container, fragment).show(fragment).commit();
        }
        imagePager = (PhotoViewPager) findViewById(R.id.expand_image);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void FloatIMIconOnPause() {

    }

    @Override
    protected void FloatIMIconOnResume() {

    }


    @Override
    protected int setStatusBar() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        KasLog.d(TAG, "onDestroy()<---");
        // Cleared before super.onDestroy so that key and touch forwarding no longer reach the
        // fragment.
        fragment = null;
        super.onDestroy();
        KasLog.d(TAG, "onDestroy()--->");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the same layered background because the x size, and so the gap, changes when
        // the screen rotates.
        int spaceHeight = AppUtils.getScreenSize(mContext).x / 4;
        int statusHeight = SystemBarUtil.getStatusBarHeight(mContext);
        Drawable[] layers = new Drawable[]{
                new ColorDrawable(getResources().getColor(R.color.im_transparent_50_black)),
                new ColorDrawable(getResources().getColor(R.color.im_background))};
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerInset(0, 0, 0, 0, 0);
        drawable.setLayerInset(1, 0, spaceHeight + statusHeight, 0, 0);
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reading the extra is guarded because unparceling can throw. A missing or unreadable
        // event is simply not posted.
        IMEvent event = null;
        try {
            event = intent.getParcelableExtra("imevent");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (event != null) {
            BusProvider.post(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the expanded image viewer if it handles the press, then lets the
            // fragment consume it, and only then falls through to the default behavior.
            if (imagePager != null && imagePager.onBackPressed()) {
                return true;
            }
            if (null != fragment && fragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finishing, so the screen fades in beneath while this one slides out
        // at the bottom.
        overridePendingTransition(android.R.anim.fade_in, R.anim.im_activity_transition_exit_bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While the image viewer is visible, a touch-down is dispatched normally without
            // notifying the fragment.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && imagePager != null && imagePager.isShown()) {
                return super.dispatchTouchEvent(ev);
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN && fragment != null) {
                fragment.handleTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes are forwarded to the gallery picker; any other result is left
        // to the base class.
        if (requestCode == 2012 || requestCode == 2011 || requestCode == 69) {
            RxGalleryFinalManage.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String[] needPermissions() {
        // On JELLY_BEAN and later the storage read permission is requested; on older versions
        // phone-state permission is requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
        }
    }
}
