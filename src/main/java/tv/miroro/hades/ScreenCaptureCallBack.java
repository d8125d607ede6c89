package tv.miroro.hades;

import android.graphics.Bitmap;

/**
 * 屏幕截捕回调
 */
public interface ScreenCaptureCallBack {
    /**
     * 图片创建成功
     * @param bitmap    图片bitmap
     * @param imgPath   图片存取地址
     */
    void onCaptureSuccess(Bitmap bitmap, String imgPath);
    /**
     * 图片创建失败
     */
    void onCaptureFailed();
}
