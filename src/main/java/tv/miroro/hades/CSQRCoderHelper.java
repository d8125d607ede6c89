/*
 * Renders a string as a square QR code bitmap of the requested side length with no quiet zone. The
 * ZXing matrix is cropped to the rectangle enclosing its set modules, painted black on white, and
 * scaled back to the requested size when the crop made it smaller.
 */
package tv.miroro.hades;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.facebook.common.internal.Preconditions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.zues.utils.KasLog;

public class CSQRCoderHelper {
    private static final String LOG_TAG = "CSQRCoderHelper";

    public static Bitmap generate(@NonNull String content,int size){
        Preconditions.checkNotNull(content);
        // Both checks run outside the try, so null content or a size of 1 or less throws to the
        // caller instead of returning null.
        Preconditions.checkArgument(size > 1);
        Bitmap bitmap = null;
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 0);
        try{
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size,size, hints);
            // left, top, width, height of the code area without margin
            int[] rec = matrix.getEnclosingRectangle();
            int resWidth = rec[2];
            int resHeight = rec[3];

            int[] pixels = new int[resWidth * resHeight];
            int BLACK = 0xFF000000;
            int WHITE = 0xFFFFFFFF;
            Arrays.fill(pixels, WHITE);

            for (int i = 0; i < resHeight; i++) {
                for (int j = 0; j < resWidth; j++) {
                    // Row-major fill: pixel (j, i) of the crop reads matrix cell (j + left, i +
                    // top).
                    if (matrix.get(j + rec[0], i + rec[1])) {
                        pixels[i * resWidth + j] = BLACK;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(pixels, resWidth, resHeight, Bitmap.Config.ARGB_8888);
            // Example: size 180 with a 174-wide crop is scaled to 180 by 180; only the width is
            // compared, and the result is always size by size.
            if(resWidth != size){
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, size, size, true);
                if(temp != bitmap){
                    bitmap.recycle();
                    bitmap = temp;
                }
            }
        }catch (Exception e){
            // Any encoding or bitmap failure ends in a null return, which callers must handle.
            KasLog.error(LOG_TAG,"generate QRCode ", e);
            bitmap = null;
        }

        return bitmap;
    }

}
