/*
 * A mutable set of compression settings, filled once from a Builder. Fields the Builder leaves
 * unset keep Java's zero values. BitmapCompressor.withDefaults replaces those that are zero or
 * below, or null, except autoRotate and maxBytes. The public setters let BitmapCompressor change a
 * config after it is built, so an object reused across calls keeps those changes.
 */
package tv.miroro.zues.toolkit.compressor;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 压缩选项 {@link CompressConfig.Builder}
 */
public class CompressConfig {
    /**
     * 最大边长
     */
    private int maxDimension;
    /**
     * 压缩输出图片格式
     */
    private Bitmap.CompressFormat format;
    /**
     * 压缩质量,0-100
     */
    private int quality;
    /**
     * 开启自动旋转
     */
    private boolean autoRotate;
    /**
     * 压缩到指定大小，单位byte
     */
    private long maxBytes;
    /**
     * 输出路径
     */
    private File outputDir;

    /**
     * Receives the source file's bare name and returns the new name without an extension.
     */
    private FileNameGenerator nameGenerator;

    /**
     * 最大像素数
     */
    private long maxPixels;

    public int getMaxDimension() {
        return maxDimension;
    }

    /**
     * 目标最大边长
     *
     * @param maxDimension 边长
     */
    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    /**
     * Package-private, so only code in this package, such as BitmapCompressor, reads the format.
     */
    Bitmap.CompressFormat getFormat() {
        return format;
    }

    /**
     * 压缩格式
     *
     * @param format 格式
     */
    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    /**
     * This can come back lower than it was set, because compressToLimit stores the quality that
     * fitted maxBytes.
     */
    public int getQuality() {
        return quality;
    }

    /**
     * 压缩质量
     *
     * @param quality 压缩质量
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /**
     * A value of zero or below turns the byte limit off.
     */
    public long getMaxBytes() {
        return maxBytes;
    }

    public File getOutputDir() {
        return outputDir;
    }

    /**
     * 压缩输出路径
     *
     * @param outputDir 输出路径
     */
    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public FileNameGenerator getNameGenerator() {
        return nameGenerator;
    }

    /**
     * 文件名生成器
     *
     * @param nameGenerator 生成器
     */
    public void setNameGenerator(FileNameGenerator nameGenerator) {
        this.nameGenerator = nameGenerator;
    }

    /**
     * The check runs on the dimensions after the maxDimension sampling, not on the file's full
     * size.
     */
    public long getMaxPixels() {
        return maxPixels;
    }

    /**
     * 设置最大像素数
     *
     * @param maxPixels 像素数
     */
    public void setMaxPixels(long maxPixels) {
        this.maxPixels = maxPixels;
    }

    /**
     * Copies each builder field. Changing the builder afterwards does not affect configs already
     * built.
     */
    public CompressConfig(Builder builder) {
        this.maxDimension = builder.maxDimension;
        this.format = builder.format;
        this.quality = builder.quality;
        this.autoRotate = builder.autoRotate;
        this.maxBytes = builder.maxBytes;
        this.outputDir = builder.outputDir;
        this.nameGenerator = builder.nameGenerator;
        this.maxPixels = builder.maxPixels;
    }

    /**
     * Fields not set here stay 0, false or null until withDefaults fills those it handles.
     */
    public static class Builder {
        private int maxDimension;
        private Bitmap.CompressFormat format;
        private int quality;
        private boolean autoRotate;
        private long maxBytes;
        private File outputDir;
        private FileNameGenerator nameGenerator;
        private long maxPixels;

        /**
         * 图片最大边长
         *
         * @param maxDimension 边长
         * @return Builder
         */
        public Builder maxDimension(int maxDimension) {
            this.maxDimension = maxDimension;
            return this;
        }

        /**
         * 输出图片格式
         *
         * @param format 格式
         * @return Builder
         */
        public Builder format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /**
         * 指定压缩质量
         *
         * @param quality 质量 0~100
         * @return Builder
         */
        public Builder quality(int quality) {
            // A value of zero or below is replaced by 100 in withDefaults.
            this.quality = quality;
            return this;
        }

        /**
         * 开启自动旋转
         *
         * @param autoRotate 开启状态
         * @return Builder
         */
        public Builder autoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        /**
         * 限制压缩后的文件大小
         *
         * @param maxBytes 最大值，单位byte
         * @return Builder
         */
        public Builder maxBytes(long maxBytes) {
            // With zero or below, the byte-limit re-encoding step is skipped.
            this.maxBytes = maxBytes;
            return this;
        }

        /**
         * 图片压缩输出路径
         *
         * @param outputDir 输出路径
         * @return Builder
         */
        public Builder outputDir(File outputDir) {
            this.outputDir = outputDir;
            return this;
        }

        /**
         * 图片生成文件名
         *
         * @param nameGenerator 命名器
         * @return Builder
         */
        public Builder nameGenerator(FileNameGenerator nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        /**
         * 限定图片最大像素
         *
         * @param maxPixels 像素数
         * @return Builder
         */
        public Builder maxPixels(long maxPixels) {
            // A value of zero or below is replaced by 10,240,000 in withDefaults.
            this.maxPixels = maxPixels;
            return this;
        }

        /**
         * Each call returns a new, independent config.
         */
        public CompressConfig build() {
            return new CompressConfig(this);
        }
    }
}
