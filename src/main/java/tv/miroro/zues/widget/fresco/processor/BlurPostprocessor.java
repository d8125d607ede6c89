/*
 * Single shared postprocessor running Fresco's iterative box blur with three iterations of radius
 * four. All its results share one fixed postprocessor cache key, since these settings never
 * change.
 */
package tv.miroro.zues.widget.fresco.processor;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

/**
 * 模糊处理
 */
public class BlurPostprocessor extends IterativeBoxBlurPostProcessor {

    private static final BlurPostprocessor INSTANCE = new BlurPostprocessor();

    public static BlurPostprocessor getInstance() {
        return INSTANCE;
    }

    private static final CacheKey CACHE_KEY = new SimpleCacheKey("BlurPostprocessor");

    private BlurPostprocessor() {
        super(3, 4);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return CACHE_KEY;
    }

}
