/*
 * Masks an image into a chat-bubble shape of a fixed size and outlines it. The process overload
 * that takes a bitmap factory allocates a width-by-height output and delegates to the two-bitmap
 * process. That method crops the source to at most a 3:1 strip, stretches it over the whole
 * output, cuts its edges with mask pieces, then paints border pieces on top. Every piece is a
 * drawable resource named in BubbleParams and decoded through a static weak-reference cache shared
 * by all instances. The cache key combines the params tag with the output size, so each size is
 * cached separately.
 */
package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tv.miroro.zues.utils.Utils;

/**
 * 气泡背景处理
 */
public class BubbleProcessor extends BasePostprocessor {
    /**
     * Resource ids of the mask and border pieces, plus the tag used in the cache key.
     */
    private BubbleParams params;
    private int width = 300;
    private int height = 300;
    /**
     * Keyed by drawable id. A weak reference lets a decoded piece be garbage-collected once
     * nothing else holds it, after which it is decoded again.
     */
    private static final SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<>();

    private CacheKey cacheKey;

    /**
     * Non-positive sizes fall back to 300 px, so the output bitmap never gets a zero or negative
     * dimension.
     */
    public BubbleProcessor(BubbleParams params, int width, int height) {
        this.params = params;
        this.width = width > 0 ? width : 300;
        this.height = height > 0 ? height : 300;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        Bitmap.Config sourceBitmapConfig = sourceBitmap.getConfig();
        // The output keeps the source's config, or Fresco's fallback config when the source
        // reports none.
        CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(
            width,
            height,
            sourceBitmapConfig != null ? sourceBitmapConfig : FALLBACK_BITMAP_CONFIGURATION);
        try {
            process(bitmapRef.get(), sourceBitmap);
            // The clone goes to the caller and the local reference is closed in finally. If
            // drawing throws, the bitmap is released; otherwise it survives only through the
            // returned clone.
            return CloseableReference.cloneOrNull(bitmapRef);
        } finally {
            CloseableReference.closeSafely(bitmapRef);
        }
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        Canvas destCanvas = new Canvas(destBitmap);
        Rect destRect = new Rect(0, 0, width, height);
        Rect sourceRect;
        // Uses integer division. A 100x500 source gives 5, so margin is (500 - 300) / 2 = 100 and
        // the crop spans rows 100 to 400, the centred 3:1 strip. A 100x350 source gives 3 and is
        // kept whole.
        if (sourceBitmap.getHeight() / sourceBitmap.getWidth() > 3) {
            int margin = (sourceBitmap.getHeight() - 3 * sourceBitmap.getWidth()) / 2;
            sourceRect =
                new Rect(0, margin, sourceBitmap.getWidth(),
                    3 * sourceBitmap.getWidth() + margin);
        } else if (sourceBitmap.getWidth() / sourceBitmap.getHeight() > 3) {
            int margin = (sourceBitmap.getWidth() - 3 * sourceBitmap.getHeight()) / 2;
            sourceRect =
                new Rect(margin, 0, sourceBitmap.getHeight() * 3 + margin,
                    sourceBitmap.getHeight());
        } else {
            sourceRect = new Rect(0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn image only where a mask piece is opaque, within that
        // piece's rectangle; pixels outside every piece stay as drawn.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The cropped source is stretched to fill the whole output regardless of its aspect ratio,
        // before any masking.
        destCanvas.drawBitmap(sourceBitmap, sourceRect, destRect, null);

        Bitmap topLeftBitmap = loadBitmapResource(params.bubbleTopLeft);
        // Corner pieces are drawn at their natural size in their corners.
        destCanvas.drawBitmap(topLeftBitmap,
            new Rect(0, 0, topLeftBitmap.getWidth(), topLeftBitmap.getHeight()),
            new Rect(0, 0, topLeftBitmap.getWidth(), topLeftBitmap.getHeight()), maskPaint);

        Bitmap bottomLeftBitmap = loadBitmapResource(params.bubbleBottomLeft);
        destCanvas.drawBitmap(bottomLeftBitmap,
            new Rect(0, 0,
                bottomLeftBitmap.getWidth(), bottomLeftBitmap.getHeight()),
            new Rect(0, height - bottomLeftBitmap.getHeight(),
                bottomLeftBitmap.getWidth(), height), maskPaint);

        Bitmap midLeftBitmap = loadBitmapResource(params.bubbleLeft);
        // Side pieces are stretched vertically to fill the gap between the top and bottom corners
        // of the same side.
        destCanvas.drawBitmap(midLeftBitmap,
            new Rect(0, 0, midLeftBitmap.getWidth(), midLeftBitmap.getHeight()),
            new Rect(0, topLeftBitmap.getHeight(),
                midLeftBitmap.getWidth(), height - bottomLeftBitmap.getHeight()), maskPaint);

        Bitmap topRightBitmap = loadBitmapResource(params.bubbleTopRight);
        destCanvas.drawBitmap(topRightBitmap,
            new Rect(0, 0, topRightBitmap.getWidth(), topRightBitmap.getHeight()),
            new Rect(width - topRightBitmap.getWidth(), 0, width, topRightBitmap.getHeight()),
            maskPaint);

        Bitmap bottomRightBitmap = loadBitmapResource(params.bubbleBottomRight);
        destCanvas.drawBitmap(bottomRightBitmap,
            new Rect(0, 0, bottomRightBitmap.getWidth(),
                bottomRightBitmap.getHeight()),
            new Rect(width - bottomRightBitmap.getWidth(), height - bottomRightBitmap
                .getHeight(),
                width, height), maskPaint);

        Bitmap midRightBitmap = loadBitmapResource(params.bubbleRight);
        destCanvas.drawBitmap(midRightBitmap,
            new Rect(0, 0, midRightBitmap.getWidth(), midRightBitmap.getHeight()),
            new Rect(width - midRightBitmap.getWidth(), topRightBitmap.getHeight(),
                width, height - bottomRightBitmap.getHeight()), maskPaint);

        // 绘制气泡
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The second pass switches to SRC_OVER, so border pieces are painted over the masked image
        // in the same layout as the mask pass.
        Bitmap tailTopLeftBitmap = loadBitmapResource(params.borderTopLeft);
        destCanvas.drawBitmap(tailTopLeftBitmap,
            new Rect(0, 0, tailTopLeftBitmap.getWidth(),
                tailTopLeftBitmap.getHeight()),
            new Rect(0, 0, tailTopLeftBitmap.getWidth(),
                tailTopLeftBitmap.getHeight()), maskPaint);

        Bitmap tailBottomLeftBitmap = loadBitmapResource(
            params.borderBottomLeft);
        destCanvas.drawBitmap(tailBottomLeftBitmap,
            new Rect(0, 0,
                tailBottomLeftBitmap.getWidth(), tailBottomLeftBitmap.getHeight()),
            new Rect(0, height - tailBottomLeftBitmap.getHeight(),
                tailBottomLeftBitmap.getWidth(), height), maskPaint);

        Bitmap tailMidLeftBitmap = loadBitmapResource(params.borderLeft);
        destCanvas.drawBitmap(tailMidLeftBitmap,
            new Rect(0, 0,
                tailMidLeftBitmap.getWidth(), tailMidLeftBitmap.getHeight()),
            new Rect(0, tailTopLeftBitmap.getHeight(),
                tailMidLeftBitmap.getWidth(), height - tailBottomLeftBitmap.getHeight()),
            maskPaint);

        Bitmap tailTopRightBitmap = loadBitmapResource(
            params.borderTopRight);
        destCanvas.drawBitmap(tailTopRightBitmap,
            new Rect(0, 0,
                topRightBitmap.getWidth(), topRightBitmap.getHeight()),
            new Rect(width - tailTopRightBitmap.getWidth(), 0,
                width, tailTopRightBitmap.getHeight()), maskPaint);

        Bitmap tailBottomRightBitmap = loadBitmapResource(
            params.borderBottomRight);
        destCanvas.drawBitmap(tailBottomRightBitmap,
            new Rect(0, 0,
                bottomRightBitmap.getWidth(), bottomRightBitmap.getHeight()),
            new Rect(width - tailBottomRightBitmap.getWidth(),
                height - tailBottomRightBitmap.getHeight(),
                width, height), maskPaint);

        Bitmap tailMidRightBitmap = loadBitmapResource(
            params.borderRight);
        destCanvas.drawBitmap(tailMidRightBitmap,
            new Rect(0, 0,
                tailMidRightBitmap.getWidth(), tailMidRightBitmap.getHeight()),
            new Rect(width - tailMidRightBitmap.getWidth(), tailTopRightBitmap.getHeight(),
                width, height - tailBottomRightBitmap.getHeight()), maskPaint);

        // The borderTop piece serves both edges, stretched horizontally between the left and right
        // corners along the top and again along the bottom.
        Bitmap centerBitmap = loadBitmapResource(params.borderTop);
        Rect sourceRect2 = new Rect(0, 0,
            centerBitmap.getWidth(), centerBitmap.getHeight());
        destCanvas.drawBitmap(centerBitmap, sourceRect2,
            new Rect(tailTopLeftBitmap.getWidth(), 0,
                width - tailTopRightBitmap.getWidth(), centerBitmap.getHeight()), maskPaint);
        destCanvas.drawBitmap(centerBitmap, sourceRect2,
            new Rect(tailBottomLeftBitmap.getWidth(),
                height - centerBitmap.getHeight(),
                width - tailBottomRightBitmap.getWidth(), height), maskPaint);

        maskPaint.setXfermode(null);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Built once and then reused. With a null Locale no localization is applied, so tag
        // "chat", width 300 and height 200 give "chat300200".
        if (cacheKey == null) {
            String url = String.format((Locale) null, "%s%d%d",
                params.tag, width, height);
            cacheKey = new SimpleCacheKey(url);
        }
        return cacheKey;
    }

    @Override
    public String getName() {
        return "BubbleProcessor";
    }

    private Bitmap loadBitmapResource(@DrawableRes int resId) {
        // A non-positive id yields null without touching the cache.
        if (resId <= 0)
            return null;
        // The static cache is shared by every instance, so lookups and inserts happen under its
        // lock.
        synchronized (bitmapCache) {
            WeakReference<Bitmap> bitmapRef = bitmapCache.get(resId);
            if ((bitmapRef != null) && (bitmapRef.get() != null))
                return bitmapRef.get();
            else {
                Bitmap bitmap = BitmapFactory.decodeResource(
                    Utils.getContext().getResources(), resId);
                // A missing or collected entry is replaced with the freshly decoded bitmap.
                bitmapCache.put(resId, new WeakReference<Bitmap>(bitmap));
                return bitmap;
            }
        }
    }
}
