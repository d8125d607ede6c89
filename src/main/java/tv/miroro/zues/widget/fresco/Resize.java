/*
 * Holds fixed decode edge lengths in px: one base edge, plus smaller sizes derived from it by
 * integer division and wrapped in Size.
 */
package tv.miroro.zues.widget.fresco;

/**
 * Decode sizes, in px, for the image kinds the app shows.
 */
public final class Resize {

    /**
     * The base request edge; other sizes derive from it.
     */
    public static final int baseSize = 480;

    /**
     * 120 px, from 480 / 4.
     */
    public static final Size avatar = new Size(baseSize / 4);
    /**
     * 80 px, from 480 / 6.
     */
    public static final Size icon = new Size(baseSize / 6);

    private Resize() {
    }

    public static final class Size {
        public final int size;
        /**
         * The same edge as size.
         */
        public final int b;

        Size(int size) {
            this.size = size;
            this.b = size;
        }
    }
}
