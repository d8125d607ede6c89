/*
 * Stand-in for cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent from RxGalleryFinal
 * (not served on Maven Central). Only the members the tree calls: the images picked in a
 * multi-select.
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageMultipleResultEvent {

    private final List<MediaBean> result;

    public ImageMultipleResultEvent(List<MediaBean> result) {
        this.result = result;
    }

    public List<MediaBean> getResult() {
        return result;
    }
}
