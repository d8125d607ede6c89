/*
 * Share dialog for a screenshot. The caller builds it with newInstance, sets the listener and the
 * saved image path, and then calls show with the bitmap to display. onCreateView picks the
 * portrait or landscape layout and adds one equal-width button per ShareSDK platform. A tap starts
 * the share and dismisses the dialog at once, and the platform reports its later result to the
 * listener captured at tap time. The bitmap is only displayed; the file actually shared is always
 * imagePath.
 */
package tv.miroro.hades.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

import tv.miroro.hades.CSImageShareListener;
import tv.miroro.hades.R;

/**
 * Shows a screenshot with one button per platform; a button shares the saved image file to that
 * platform and reports "platform:complete", ":error" or ":cancel" to the listener.
 */
public class ImageShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Orientation lives in the arguments Bundle, which the fragment keeps when it is recreated.
     */
    private static final String ARG_LANDSCAPE = "landscape";

    private CSImageShareListener listener;
    private String imagePath;
    private Bitmap bitmap;

    public static ImageShareDialog newInstance(boolean landscape) {
        ImageShareDialog dialog = new ImageShareDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LANDSCAPE, landscape);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(CSImageShareListener listener) {
        this.listener = listener;
    }

    /**
     * share() reads this path when a platform button is tapped, so it must be set before then; a
     * later change affects only later taps.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void show(Bitmap bitmap, FragmentManager manager, String tag) {
        // The bitmap is stored before the transaction runs, because onCreateView reads the field
        // when it builds the image view.
        this.bitmap = bitmap;
        // commitAllowingStateLoss lets show run even after the host has saved its state, without
        // throwing.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window title, and the hades_sharedialog theme supplies the
        // look.
        setStyle(STYLE_NO_TITLE, R.style.hades_sharedialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments mean portrait, e.g. when the dialog was built without newInstance.
        boolean landscape = getArguments() != null && getArguments().getBoolean(ARG_LANDSCAPE);
        View root = inflater.inflate(landscape ? R.layout.hades_dialog_image_share_land
                : R.layout.hades_dialog_image_share_por, container, false);
        ((ImageView) root.findViewById(R.id.iv_screen_content)).setImageBitmap(bitmap);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
        LinearLayout shareBar = (LinearLayout) root.findViewById(R.id.ll_share);
        // One button per platform ShareSDK lists, in the order getPlatformList returns.
        for (Platform platform : ShareSDK.getPlatformList()) {
            TextView button = new TextView(getContext());
            String name = platform.getName().toLowerCase();
            // The name is lowercased, so a platform "Wechat" looks up "ssdk_wechat". A
            // non-positive id means no such string, and the raw name "Wechat" is shown instead.
            int label = ResHelper.getStringRes(getContext(), "ssdk_" + name);
            button.setText(label > 0 ? getString(label) : platform.getName());
            // The icon is optional; a platform without an "ssdk_oks_classic_" drawable gets a
            // text-only button.
            int icon = ResHelper.getBitmapRes(getContext(), "ssdk_oks_classic_" + name);
            if (icon > 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            button.setGravity(Gravity.CENTER);
            // The Platform tag is how onClick tells share buttons from the close button.
            button.setTag(platform);
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits the bar evenly, e.g. four platforms get a quarter each.
            shareBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // The close button carries no Platform tag, so a tap on it only dismisses.
        if (v.getTag() instanceof Platform) {
            share((Platform) v.getTag());
        }
        // Dismisses right after starting the share, so the platform's result arrives after the
        // dialog is gone and goes only to the listener.
        dismissAllowingStateLoss();
    }

    private void share(Platform platform) {
        // A final local copy, so the callbacks report to the listener that was set when the button
        // was tapped.
        final CSImageShareListener l = listener;
        Platform.ShareParams sp = new Platform.ShareParams();
        // Image-only share: just the file at imagePath is sent, with no text or title.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        // The action listener is attached before share() is called, so the result comes back
        // through these three callbacks.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                report(l, p, "complete");
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                report(l, p, "error");
            }

            @Override
            public void onCancel(Platform p, int action) {
                report(l, p, "cancel");
            }
        });
        platform.share(sp);
    }

    /**
     * A null listener makes the share silent. Otherwise the text is "<platform name>:<outcome>",
     * e.g. "QQ:cancel".
     */
    private static void report(CSImageShareListener l, Platform platform, String result) {
        if (l != null) {
            l.onImageShared(platform.getName() + ":" + result);
        }
    }
}
