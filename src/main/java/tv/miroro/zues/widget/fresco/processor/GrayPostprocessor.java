/*
 * Single shared postprocessor that turns an image gray in place by drawing the bitmap onto itself
 * through a zero-saturation color matrix. A fixed cache key and name fit because the processor has
 * no settings.
 */
package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 灰度处理
 */
public class GrayPostprocessor extends BasePostprocessor {

    private static final GrayPostprocessor INSTANCE = new GrayPostprocessor();

    public static GrayPostprocessor getInstance() {
        return INSTANCE;
    }

    private GrayPostprocessor() {

    }

    @Override
    public void process(Bitmap sourceBitmap) {
        Canvas destCanvas = new Canvas(sourceBitmap);
        Paint destPaint = new Paint();
        ColorMatrix destCm = new ColorMatrix();
        // Saturation 0 maps each pixel's red, green and blue to one weighted gray value while
        // leaving alpha unchanged.
        destCm.setSaturation(0);
        destPaint.setColorFilter(new ColorMatrixColorFilter(destCm));
        destCanvas.drawBitmap(sourceBitmap, 0, 0, destPaint);
    }

    private static final CacheKey CACHE_KEY = new SimpleCacheKey("GrayPostprocessor");

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return CACHE_KEY;
    }

    @Override
    public String getName() {
        return "GrayPostprocessor";
    }
}
