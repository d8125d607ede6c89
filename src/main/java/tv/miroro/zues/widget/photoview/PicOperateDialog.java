/*
 * Small dialog fragment offering a save action for one picture URL. newInstance stores the URL in
 * the fragment arguments, and onCreate reads it back together with the host activity. The content
 * view's save button dismisses the dialog and hands the URL to the image loader for saving into
 * the shared pictures directory, reporting the outcome with a toast. The window width is set at
 * start and again on each configuration change, and show adds the fragment with a
 * state-loss-tolerant commit.
 */
package tv.miroro.zues.widget.photoview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.zues.NoDoubleClickListener;
import tv.miroro.zues.R;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.ImageLoader;

public class PicOperateDialog extends DialogFragment {

    private String picUrl;
    private Context context;
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public final static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String appDir = externalRoot + "/jalvebex/miroro/";
    public static final String downloadDir = appDir + "download/";

    public static PicOperateDialog newInstance(String picUrl) {
        PicOperateDialog dialog = new PicOperateDialog();
        Bundle bundle = new Bundle();
        // Keeping the URL in the arguments lets it survive the system recreating the fragment,
        // which goes through the public no-argument constructor.
        bundle.putString("picUrl", picUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picUrl = getArguments().getString("picUrl");
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.zues_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zues_dialog_pic_operation, container, false);
        root.findViewById(R.id.tv_operate_01).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The dialog closes before saving starts; an empty URL skips the loader and
                // reports failure straight away, while the loader's callback formats the success
                // text with the saved path.
                dismiss();
                if (!Utils.isEmpty(picUrl)) {
                    ImageLoader.saveImage(picUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), new ImageLoader.ImageSaveListener() {
                        @Override
                        public void onImageSaved(boolean isSuccess, String path) {
                            if (isSuccess)
                                T.show(Utils.getAppContext(), context.getString(R.string.zues_str_img_already_download, path));
                            else
                                T.show(Utils.getAppContext(), R.string.zues_str_download_fail);
                        }
                    });
                } else {
                    T.show(Utils.getAppContext(), R.string.zues_str_download_fail);
                }

            }
        });
        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Window animations take the same style resource that onCreate passes to setStyle.
            window.setWindowAnimations(R.style.zues_alert_dialog);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            Point screenSize = AppUtils.getScreenSize(getActivity());
            // The width is the screen width minus 40dp on each side: if dp2px gives 120 for 40, a
            // 1080-pixel-wide screen yields 1080 − 240 = 840.
            attributes.width = screenSize.x - AppUtils.dp2px(context, 40.0F) * 2;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the onStart sizing with the new screen size, so the width follows a rotation or
        // resize.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            Point screenSize = AppUtils.getScreenSize(getActivity());
            attributes.width = screenSize.x - AppUtils.dp2px(context, 40.0F) * 2;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, instead of throwing; the addition may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }
}
