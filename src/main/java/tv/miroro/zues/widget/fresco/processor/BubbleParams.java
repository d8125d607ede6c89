/*
 * Plain holder of public fields with no logic; ids stay 0 and tag stays null until a caller sets
 * them.
 */
package tv.miroro.zues.widget.fresco.processor;

/**
 * Drawable ids of the nine pieces a bubble image is cut and framed with: the bubble* pieces mask
 * the photo's outline, the border* pieces are painted over it. tag identifies the set in cache
 * keys.
 */
public class BubbleParams {
    /**
     * The mask has only left and right pieces, while the border also has top and bottom.
     */
    public int bubbleTopLeft;
    public int bubbleBottomLeft;
    public int bubbleLeft;
    public int bubbleTopRight;
    public int bubbleBottomRight;
    public int bubbleRight;

    public int borderTopLeft;
    public int borderBottomLeft;
    public int borderLeft;
    public int borderTopRight;
    public int borderBottomRight;
    public int borderRight;
    public int borderTop;
    public int borderBottom;

    public String tag;
}
