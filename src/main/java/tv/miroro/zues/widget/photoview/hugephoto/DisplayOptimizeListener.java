/*
 * Tunes double-tap zoom for a SubsamplingScaleImageView once the library reports it ready, and
 * leaves every other image event as a no-op. When the source image is more than twice as tall as
 * wide, or more than twice as wide as tall, a double tap zooms so the short side fills the view.
 * Other images keep the library's default double-tap scale.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * 在{@link com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView}加载成功后，进行显示优化。
 */
public class DisplayOptimizeListener implements SubsamplingScaleImageView.OnImageEventListener {
    private final SubsamplingScaleImageView imageView;

    public DisplayOptimizeListener(SubsamplingScaleImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onReady() {
        // getSWidth/getSHeight are the source image's pixel size, while getWidth/getHeight are the
        // view's laid-out size; any zero means no scale can be derived.
        int w = imageView.getSWidth();
        int h = imageView.getSHeight();
        int imageViewW = imageView.getWidth();
        int imageViewH = imageView.getHeight();

        boolean error = w == 0 || h == 0 || imageViewW == 0 || imageViewH == 0;

        float initScale = 0.5f;

        // The short side is matched to the view. For example, a 1000x5000 source in a 1080x1920
        // view gives w <= h, so initScale = 1080 / 1000 = 1.08.
        if (!error) {
            if (w <= h) {
                initScale = (float) imageViewW / w;
            } else {
                initScale = (float) imageViewH / h;
            }
        }

        // The 0.5 fallback is never applied, because both branches are skipped on error.
        // Continuing the example, 5000 / 1000 = 5 > 2, so double-tap zooms to 1.08. A 1000x1500
        // image (ratio 1.5) is left unchanged.
        if (!error) {
            if ((h > w) && ((float) h / (float) w > 2f)) {
                imageView.setDoubleTapZoomScale(initScale);
            }
            else if ((w > h) && ((float) w / (float) h > 2f)) {
                imageView.setDoubleTapZoomScale(initScale);
            }
        }

    }

    @Override
    public void onImageLoaded() {

    }

    @Override
    public void onPreviewLoadError(Exception e) {

    }

    @Override
    public void onImageLoadError(Exception e) {

    }

    @Override
    public void onTileLoadError(Exception e) {

    }

    @Override
    public void onPreviewReleased() {

    }
}
