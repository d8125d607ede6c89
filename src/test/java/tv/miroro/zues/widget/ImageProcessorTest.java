/*
 * Runs the gray, blur and bubble postprocessors on small generated bitmaps with native graphics
 * and checks single pixels. Gray must make the three channels agree. Blur must soften the black
 * and white edge while leaving the far-left column pure black. The bubble masks must clear a
 * corner while the centre keeps the photo, and the bubble cache key must join the tag and the
 * size.
 */
package tv.miroro.zues.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tv.miroro.zues.widget.fresco.processor.BlurPostprocessor;
import tv.miroro.zues.widget.fresco.processor.BubbleParams;
import tv.miroro.zues.widget.fresco.processor.BubbleProcessor;
import tv.miroro.zues.widget.fresco.processor.GrayPostprocessor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

    /**
     * Columns left of w / 2 get left and the rest get right; for w = 20, columns 0 to 9 take the
     * first colour.
     */
    private static Bitmap halves(int w, int h, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? left : right);
            }
        }
        return bitmap;
    }

    @Test
    public void grayBlurAndBubbleChangeTheBitmap() {
        Bitmap gray = halves(20, 20, Color.RED, Color.BLUE);
        GrayPostprocessor.getInstance().process(gray);
        int p = gray.getPixel(2, 2);
        // The channels need only agree to within 1.
        assertEquals(Color.red(p), Color.green(p), 1);
        assertEquals(Color.green(p), Color.blue(p), 1);

        Bitmap blur = halves(40, 40, Color.BLACK, Color.WHITE);
        BlurPostprocessor.getInstance().process(blur);
        // With w = 40, column 19 is the last black one beside the white half, so a red value
        // strictly between 20 and 235 shows the halves mixed.
        int edge = Color.red(blur.getPixel(19, 20));
        assertTrue("edge " + edge, edge > 20 && edge < 235);
        assertEquals(Color.BLACK, blur.getPixel(0, 20));

        BubbleParams params = new BubbleParams();
        // One built-in star drawable stands in for every bubble and border piece, so each mask
        // comes from a real resource.
        int star = android.R.drawable.star_big_on;
        params.bubbleTopLeft = params.bubbleBottomLeft = params.bubbleLeft = star;
        params.bubbleTopRight = params.bubbleBottomRight = params.bubbleRight = star;
        params.borderTopLeft = params.borderBottomLeft = params.borderLeft = star;
        params.borderTopRight = params.borderBottomRight = params.borderRight = params.borderTop = star;
        params.tag = "from";
        Bitmap photo = halves(100, 100, Color.GREEN, Color.GREEN);
        Bitmap out = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        BubbleProcessor bubble = new BubbleProcessor(params, 300, 200);
        // Draws the 100 x 100 green photo into the 300 x 200 output through the masks.
        bubble.process(out, photo);
        // the masks cut the corner away, the middle keeps the photo
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertEquals(Color.GREEN, out.getPixel(150, 100));
        assertNotEquals(0, Color.alpha(out.getPixel(150, 100)));
        // The expected key is the tag followed by width and height: "from", 300 and 200 give
        // "from300200".
        assertEquals("from300200", bubble.getPostprocessorCacheKey().getUriString());
    }
}
