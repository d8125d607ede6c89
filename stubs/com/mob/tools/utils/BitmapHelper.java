// Stand-in for MobTools (com.mob.tools.utils.BitmapHelper): decodes a local image file.
package com.mob.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {
    public static Bitmap getBitmap(String path) throws Throwable {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) {
            throw new IllegalArgumentException("cannot decode " + path);
        }
        return bm;
    }
}
