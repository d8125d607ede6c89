/*
 * Turns image files into downscaled bitmaps or re-encoded image files. compressFile sniffs the
 * format first. Non-images come back described as-is. GIF and animated WebP are byte-copied. Other
 * images go through compressBitmap (bounds-only decode, sample size, optional rotation, optional
 * byte-limit re-encoding) and are then saved under a generated name. withDefaults fills missing
 * config fields in place before use, and compressToLimit can lower the config's quality, so a
 * shared config carries these changes into later calls. A lazily created singleton holds weak
 * references to mutable bitmaps passed to trackBitmap.
 */
package tv.miroro.zues.toolkit.compressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import tv.miroro.internal.core.utils.IOUtils;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.Utils;

/**
 * 图片压缩器
 */
public class BitmapCompressor {

    /**
     * 10,240 × 1000 = 10,240,000 pixels.
     */
    public static final long defaultMaxPixels = 10240 * 1000L;
    private static final int defaultQuality = 100;
    private static final int defaultMaxDimension = 1280;
    private static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;
    /**
     * The result is the current milliseconds followed by the absolute hash of the argument. A null
     * argument contributes "0".
     */
    public static final FileNameGenerator defaultNameGenerator = new FileNameGenerator() {
        @Override
        public String generateName(String fullPath) {
            int hashCode = fullPath == null ? 0 : Math.abs(fullPath.hashCode());
            return String.valueOf(System.currentTimeMillis()) + String.valueOf(hashCode);
        }
    };
    /**
     * maxBytes -1 keeps the byte-limit loop off, since compressBitmap only calls compressToLimit
     * when maxBytes is above zero.
     */
    public static volatile CompressConfig defaultConfig = new CompressConfig.Builder()
            .maxDimension(defaultMaxDimension)
            .quality(defaultQuality).autoRotate(true)
            .format(defaultFormat)
            .maxBytes(-1)
            .outputDir(new File(ZuesConstants.Storage.COMPRESS_DIR))
            .nameGenerator(defaultNameGenerator)
            .maxPixels(defaultMaxPixels).build();

    private static volatile BitmapCompressor instance;
    private final Set<WeakReference<Bitmap>> trackedBitmaps =
            Collections.synchronizedSet(new HashSet<WeakReference<Bitmap>>());

    private BitmapCompressor() {
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static BitmapCompressor getInstance() {
        if (instance == null) {
            synchronized (BitmapCompressor.class) {
                if (instance == null) {
                    instance = new BitmapCompressor();
                }
            }
        }
        return instance;
    }

    /**
     * 压缩文件为Bitmap对象
     *
     * @param file   文件
     * @param config 压缩参数
     * @return 压缩结果
     */
    @Nullable
    public CompressResult<Bitmap> compressBitmap(File file, CompressConfig config) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        config = withDefaults(config);
        String filePath = file.getAbsolutePath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the dimensions are read. BitmapFactory reports -1 for
        // them when it cannot decode the file, which the next check turns into null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        if (opts.outWidth < 0 || opts.outHeight < 0) {
            return null;
        }
        // The sample size comes from the shorter side. For example, 4000×3000 with maxDimension
        // 1280 gives ceil(3000/1280) = 3, for an estimate of 1333×1000.
        int minValue = Math.min(opts.outWidth, opts.outHeight);
        int sampleSize = 1;
        if (minValue > config.getMaxDimension()) {
            sampleSize = (int) Math.ceil(minValue * 1.0 / config.getMaxDimension());
        }
        int w = opts.outWidth / sampleSize;
        int h = opts.outHeight / sampleSize;
        // If the sampled pixel count still exceeds maxPixels, the sample size is replaced by
        // ceil(w*h / maxPixels). For example, 12000×9000 with maxDimension 20000 keeps sample 1,
        // then 108,000,000 / 10,240,000 gives 11.
        long wh = w * h;
        if (wh > config.getMaxPixels()) {
            sampleSize = (int) Math.ceil(wh * 1.0 / config.getMaxPixels());
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // Running out of memory while decoding leaves bitmap null, so the method returns null
        // instead of throwing.
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        // Only a positive degree rotates. The rotated copy replaces the decoded bitmap, so the
        // reported width and height reflect the rotation.
        if (config.isAutoRotate()) {
            int degree = ImageUtils.getRotateDegree(filePath);
            if (degree > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
        }
        // compressToLimit may lower config.getQuality(), and compressFile then saves with that
        // lowered quality.
        if (config.getMaxBytes() > 0) {
            bitmap = compressToLimit(bitmap, config);
        }
        CompressResult<Bitmap> result = new CompressResult<>();
        result.setData(bitmap);
        result.setWidth(bitmap.getWidth());
        result.setHeight(bitmap.getHeight());
        return result;
    }

    /**
     * 压缩一个文件
     *
     * @param filePath 文件路径
     * @param config   压缩参数，压缩到多大由Quality参数决定
     * @return 压缩结果
     */
    @Nullable
    public CompressResult<File> compressFile(String filePath, CompressConfig config) {
        // compressBitmap applies withDefaults again later. That second pass changes nothing,
        // because every field it checks is already filled.
        config = withDefaults(config);
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        // If opening or sniffing the file throws, format stays UNKNOWN and the file is returned
        // described rather than compressed.
        ImageFormat format = ImageFormat.UNKNOWN;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            format = ImageUtils.getImageFormat(in);
        } catch (Exception ignore) {
        } finally {
            IOUtils.closeQuietly(in);
        }
        //非图片，描述下，返回
        if (format == ImageFormat.UNKNOWN) {
            return describeFile(file, format);
        } else if (format == DefaultImageFormats.GIF || format == DefaultImageFormats.WEBP_ANIMATED) {
            //这两种格式直接copy到输出目录
            return copyAndCompress(file, config, format);
        }
        //转成bitmap
        CompressResult<Bitmap> bitmapResult = compressBitmap(file, config);
        if (bitmapResult == null || bitmapResult.getData() == null) {
            return describeFile(file, format);
        }
        // The generator receives the bare file name, not the full path. The suffix is the
        // lowercase enum name, so JPEG gives "jpeg".
        String newFileName = config.getNameGenerator().generateName(file.getName());
        String suffix = config.getFormat().name().toLowerCase(Locale.US);
        File outputDir = config.getOutputDir();
        // If the output directory cannot be created, the app's cache directory is used instead.
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                //创建失败
                outputDir = Utils.getContext().getCacheDir();
            }
        }
        File compressedFile = new File(outputDir, newFileName + "." + suffix);

        // A null return from saveBitmap is treated as a failed save, and the original file is
        // described instead.
        compressedFile = ImageUtils.saveBitmap(bitmapResult.getData(),
                compressedFile, config.getFormat(),
                config.getQuality());
        trackBitmap(bitmapResult.getData());
        if (compressedFile != null) {
            CompressResult<File> result = new CompressResult<>();
            result.setWidth(bitmapResult.getWidth());
            result.setHeight(bitmapResult.getHeight());
            result.setData(compressedFile);
            // The tag names the source format, not the format the file was re-encoded to.
            result.setTag(format.getName());
            return result;
        } else {
            return describeFile(file, format);
        }
    }

    /**
     * Copies the bytes unchanged, so animation frames survive. If the directory cannot be made or
     * the copy throws, the original file is described instead of the copy.
     */
    private CompressResult<File> copyAndCompress(File file, CompressConfig config, ImageFormat format) {
        File outputDir = config.getOutputDir();
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                //创建失败
                return describeFile(file, format);
            }
        }
        String fileName = file.getName();
        fileName = config.getNameGenerator().generateName(fileName);
        // The extension comes from the sniffed format, not from config.getFormat().
        String suffix = format.getFileExtension();
        fileName = fileName + "." + suffix;
        File copyFile = new File(outputDir, fileName);

        FileInputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = new FileInputStream(file);
            fos = new FileOutputStream(copyFile);
            IOUtils.copy(inputStream, fos);
            return describeFile(copyFile, format);
        } catch (IOException ignore) {
            //复制失败时返回原文件
        } finally {
            IOUtils.closeQuietly(inputStream, fos);
        }
        return describeFile(file, format);
    }

    /**
     * Reads only the bounds, so width and height are -1 when BitmapFactory cannot decode the file.
     * This is the case for non-image input.
     */
    private CompressResult<File> describeFile(File file, ImageFormat format) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        CompressResult<File> result = new CompressResult<>();
        result.setHeight(opts.outHeight);
        result.setWidth(opts.outWidth);
        result.setData(file);
        result.setTag(format.getName());
        return result;
    }

    /**
     * 异步压缩文件为另一个文件
     *
     * @param filePath 文件路径
     * @param config   压缩参数
     * @return 压缩结果
     */
    public Flowable<CompressResult<File>> compressFileAsync(final String filePath, final CompressConfig config) {
        return Flowable.create(new FlowableOnSubscribe<CompressResult<File>>() {
            @Override
            public void subscribe(FlowableEmitter<CompressResult<File>> e) throws Exception {
                // Emits exactly one result followed by completion; compression runs on the
                // io scheduler.
                if (!e.isCancelled()) {
                    e.onNext(compressFile(filePath, config));
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    /**
     * First encodes at the configured quality. If that fits within maxBytes, the same bitmap is
     * returned untouched. Otherwise quality steps down by 5 until the encoding fits or quality
     * falls below 0. For example, starting at 100, if 70 is the first level that fits, the loop
     * exits with quality 65, the config is set to 70, and a new bitmap is decoded from the
     * 70-quality bytes. If nothing fits, the last try is at 0.
     */
    public static Bitmap compressToLimit(Bitmap bitmap, CompressConfig config) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int quality = config.getQuality();
            bitmap.compress(config.getFormat(), quality, baos);
            if (baos.size() <= config.getMaxBytes()) {
                return bitmap;
            }
            quality -= 5;
            // 质量不能低于0
            while (baos.size() > config.getMaxBytes() && quality >= 0) {
                baos.reset();
                bitmap.compress(config.getFormat(), quality, baos);
                quality -= 5;
            }
            trackBitmap(bitmap);
            // Mutates the caller's config: later saves use the quality that fitted, so the saved
            // file stays near the limit.
            config.setQuality(quality + 5);
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    /**
     * Immutable bitmaps are skipped. The method is static so that the static compressToLimit can
     * call it, and it reaches the tracked set through getInstance.
     */
    private static void trackBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isMutable()) {
            getInstance().trackedBitmaps.add(new WeakReference<>(bitmap));
        }
    }

    /**
     * 填充默认配置
     *
     * @param source 源配置
     * @return 新的配置
     */
    private static CompressConfig withDefaults(CompressConfig source) {
        // A null config means the shared default is used. Its quality is put back to 100 on every
        // call, which undoes any earlier setQuality on that shared object.
        if (source == null) {
            defaultConfig.setQuality(100);
            return defaultConfig;
        }
        // Only fields that are zero or below, or null, are filled, and the caller's own object is
        // changed and returned. autoRotate and maxBytes get no defaults, so false and 0 stay as
        // they are, and 0 leaves the byte limit off.
        if (source.getMaxDimension() <= 0) {
            source.setMaxDimension(defaultMaxDimension);
        }
        if (source.getFormat() == null) {
            source.setFormat(defaultFormat);
        }
        if (source.getQuality() <= 0) {
            source.setQuality(defaultQuality);
        }
        if (source.getNameGenerator() == null) {
            source.setNameGenerator(defaultNameGenerator);
        }
        if (source.getOutputDir() == null) {
            source.setOutputDir(new File(ZuesConstants.Storage.COMPRESS_DIR));
        }
        if (source.getMaxPixels() <= 0) {
            source.setMaxPixels(defaultMaxPixels);
        }
        return source;
    }
}
