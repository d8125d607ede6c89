/*
 * Exercises BitmapCompressor and the in-memory caches with Robolectric's native graphics, so
 * decoding, sampling and JPEG encoding actually run. A seeded noise PNG is hard to shrink, which
 * makes the byte limit meaningful. The same source goes through bitmap, file and async file
 * compression, each with a config capping dimensions at 200. Separate tests cover a non-image file
 * and MemoryCache eviction alongside WeakReferenceCache.
 */
package tv.miroro.zues.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import tv.miroro.zues.toolkit.cache.memory.MemoryCache;
import tv.miroro.zues.toolkit.cache.memory.SizeOf;
import tv.miroro.zues.toolkit.cache.memory.WeakReferenceCache;
import tv.miroro.zues.toolkit.compressor.BitmapCompressor;
import tv.miroro.zues.toolkit.compressor.CompressConfig;
import tv.miroro.zues.toolkit.compressor.CompressResult;
import tv.miroro.zues.toolkit.compressor.FileNameGenerator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressorAndCacheTest {

    /**
     * Red is random from the fixed seed 7, while green and blue ramp across x and y, so every run
     * writes the same hard-to-compress PNG into the app cache dir.
     */
    static File noisyPng(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Multiplying before dividing keeps the ramp in 0..254; for example, w = 800 and x
                // = 400 give 127, where x / w * 255 would give 0.
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), (x * 255) / w, (y * 255) / h));
            }
        }
        File file = File.createTempFile("noisy", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Passing maxBytes -1 means no size limit is wanted. The name generator turns dots into
     * underscores and adds the small_ prefix, which the file test checks only as a prefix.
     */
    private static CompressConfig config(File outDir, long maxBytes) {
        return new CompressConfig.Builder().maxDimension(200).maxBytes(maxBytes).outputDir(outDir)
                .format(Bitmap.CompressFormat.JPEG)
                .nameGenerator(new FileNameGenerator() {
                    @Override
                    public String generateName(String name) {
                        return "small_" + name.replace('.', '_');
                    }
                }).build();
    }

    @Test
    public void compressesBitmapAndFileToTheLimitSyncAndAsync() throws Exception {
        File source = noisyPng(800, 600);
        File outDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "compressed");
        BitmapCompressor compressor = BitmapCompressor.getInstance();

        // With sample size 3, the 800 x 600 source decodes to 266 x 200, because 800 / 3 = 266.67
        // truncates.
        CompressResult<Bitmap> bitmapResult = compressor.compressBitmap(source, config(outDir, -1));
        // 600 / 200 rounds up to a sample size of 3
        assertEquals(266, bitmapResult.getWidth());
        assertEquals(200, bitmapResult.getHeight());

        // The 15000-byte cap must hold and the output must land in outDir. The tag reports the
        // source format, PNG, even though the config asks for JPEG output.
        CompressResult<File> fileResult = compressor.compressFile(source.getAbsolutePath(), config(outDir, 15000));
        File out = fileResult.getData();
        assertEquals(outDir, out.getParentFile());
        assertTrue(out.getName().startsWith("small_" + source.getName().replace('.', '_')));
        assertTrue("size " + out.length(), out.length() <= 15000);
        assertEquals("PNG", fileResult.getTag());

        // blockingFirst waits for the first emitted result, so the async path is held to the same
        // size and width as the sync one.
        CompressResult<File> asyncResult = compressor
                .compressFileAsync(source.getAbsolutePath(), config(outDir, 15000)).blockingFirst();
        assertTrue(asyncResult.getData().length() <= 15000);
        assertEquals(266, asyncResult.getWidth());
    }

    @Test
    public void nonImageFileIsOnlyDescribed() throws Exception {
        File text = File.createTempFile("note", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // A null config is accepted for a non-image, which is returned unchanged and tagged
        // UNKNOWN; a path that does not exist gives null instead of a result.
        CompressResult<File> result = BitmapCompressor.getInstance().compressFile(text.getAbsolutePath(), null);
        assertEquals(text, result.getData());
        assertEquals("UNKNOWN", result.getTag());
        assertNull(BitmapCompressor.getInstance().compressFile(text.getAbsolutePath() + ".missing", null));
    }

    @Test
    public void memoryCacheEvictsBySizeAndFindsEvictedValuesStillHeld() {
        // SizeOf counts array length, so the budget of 10 means ten bytes across all entries.
        MemoryCache<byte[]> cache = new MemoryCache<>(10, new SizeOf<byte[]>() {
            @Override
            public int sizeOf(String key, byte[] value) {
                return value.length;
            }
        });
        // The test keeps a strong reference to held, which is what lets the cache still find it
        // after eviction.
        byte[] held = new byte[6];
        cache.put("held", held);
        cache.put("small", new byte[4]);
        // "big" exceeds the budget and empties the cache; "held" is evicted but found again
        // while the test holds it.
        cache.put("big", new byte[11]);
        // late, at 6 bytes, fits in the now-empty budget, so it is expected to still be cached.
        cache.put("late", new byte[6]);
        WeakReferenceCache<Object> weak = new WeakReferenceCache<>();
        Object kept = new Object();
        weak.put("kept", kept);
        assertNotNull(cache.get("late"));
        // assertSame checks that the very same array comes back for the evicted key.
        assertSame(held, cache.get("held"));
        assertSame(kept, weak.get("kept"));
    }
}
