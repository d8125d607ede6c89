/*
 * Callback receiving one string result through onImageShared.
 */
package tv.miroro.hades;

public interface CSImageShareListener {
    void onImageShared(String result);
}
