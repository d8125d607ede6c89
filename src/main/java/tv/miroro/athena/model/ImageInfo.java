/*
 * Holds an image's remote, thumbnail and local paths, each starting as an empty string.
 */
package tv.miroro.athena.model;

public class ImageInfo {
    public String url = "";
    public String thumbnailUrl = "";
    public String localPath = "";

    public ImageInfo() {
    }
}
