/*
 * Mutable set of four px offsets that PagerSlidingTabStrip passes straight to setMargins.
 */
package tv.miroro.zues.widget.psts;

/**
 * Margins of a tab decoration (icon text, red dot) in px.
 */
public class Margins {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
