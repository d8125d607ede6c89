/*
 * Carries one compression outcome: the data (a bitmap or a file), its pixel size, and for file
 * results a tag naming the source image format.
 */
package tv.miroro.zues.toolkit.compressor;

/**
 * 压缩结果对象
 */
public class CompressResult<T> {
    /**
     * The width and height are -1 for a file whose bounds BitmapFactory could not read.
     */
    private int width;
    private int height;
    private T data;
    /**
     * 图片格式标记
     */
    private String tag;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
