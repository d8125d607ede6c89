/*
 * Each @Implementation replaces the same-named static method of the class named in @Implements,
 * but only where Robolectric is configured to load these shadows. Both shadows are static nested
 * classes, which Robolectric requires.
 */
package tv.miroro.zues;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host cannot load Fresco's Android .so files (set up in robolectric.properties): SoLoader
 * has no native library dir to scan, and the native box blur runs Fresco's Java box blur, the
 * same algorithm.
 */
public final class HostNativeShadows {

    private HostNativeShadows() {
    }

    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        protected static void init(Context context, int flags) {
        }

        /**
         * Returning true reports every library as loaded, so callers go on as if the .so were
         * present.
         */
        @Implementation
        protected static boolean loadLibrary(String name) {
            return true;
        }
    }

    @Implements(NativeBlurFilter.class)
    public static class ShadowNativeBlurFilter {
        /**
         * Replacing the static initializer skips whatever the real class does when it is first
         * loaded.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
            // Blurs the bitmap in place with the caller's iterations and radius; nothing is
            // returned, matching the native method.
            IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, iterations, blurRadius);
        }
    }
}
