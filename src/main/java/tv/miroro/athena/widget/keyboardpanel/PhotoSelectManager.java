/*
 * Opens RxGalleryFinal pickers through RxGalleryFinalManage from one shared instance. It offers a
 * multi-image picker limited to nine images and a single-image picker with cropping. The
 * multi-select passes the same selectedMedia list on every call, and that list lives as long as
 * the instance.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.util.LinkedList;

import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal;

public class PhotoSelectManager {
    /**
     * Upper limit on the number of images passed to each multi-select.
     */
    private final int maxCount = 9;
    private static PhotoSelectManager instance;
    private LinkedList<MediaBean> selectedMedia;

    public PhotoSelectManager() {
        selectedMedia = new LinkedList<>();
    }

    /**
     * Created on the first call, with the null check repeated inside a lock on the class so that
     * two racing first calls do not both create an instance.
     */
    public static PhotoSelectManager getInstance() {
        if (instance == null) {
            synchronized (PhotoSelectManager.class) {
                if (instance == null) {
                    instance = new PhotoSelectManager();
                }
            }
        }
        return instance;
    }

    public void selectPhotos(Activity activity, RxBusResultDisposable<ImageMultipleResultEvent> disposable) {
        RxGalleryFinalManage.openImageMultiSelect(activity, selectedMedia, maxCount, disposable);
    }

    public void selectPhotoWithCrop(Activity activity, SimpleRxGalleryFinal.RxGalleryFinalCropListener listener) {
        RxGalleryFinalManage.openImageCrop(activity, false, listener);
    }

}
