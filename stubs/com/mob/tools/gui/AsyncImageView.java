// Stand-in for MobTools (com.mob.tools.gui.AsyncImageView): an ImageView that shows a bitmap or
// loads one from a URL on a worker thread.
package com.mob.tools.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void execute(final String url, int defaultRes) {
        if (defaultRes > 0) {
            setImageResource(defaultRes);
        }
        setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bm = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (bm != null && url.equals(getTag())) {
                                setImageBitmap(bm);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
