/*
 * Plain holder of the share fields with public fields and no defaults, so any field nobody sets
 * stays null.
 */
package tv.miroro.hades.model;

/**
 * What is shared: the page link (also the screenshot's QR code), its title, text and picture, and
 * the WeChat mini-program path when there is one.
 */
public class ShareInfo {
    public String mUrl;
    public String mTitle;
    public String mContent;
    public String mImageUrl;
    public String mMiniProgramUrl;
}
