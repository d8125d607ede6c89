/*
 * Stand-in for cn.finalteam.rxgalleryfinal.bean.MediaBean from RxGalleryFinal (not served on Maven
 * Central). Only the members the tree calls: a picked image's path and size.
 */
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private String originalPath;
    private int width;
    private int height;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
