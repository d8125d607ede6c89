/*
 * Shows a remote image in three stacked children: a preview PhotoDraweeView for an optional first
 * URL, a PhotoDraweeView for gifs, and a SubsamplingScaleImageView for everything else, with a
 * ProgressPieView over them. bindView inflates the children and starts ImageLoader.loadImage. Its
 * Callback posts worker-thread events to the UI thread: it shows the preview and progress, then
 * swaps in the downloaded file and hides the preview. Child fields stay null until bindView runs,
 * so setViewClickListener only wires children that already exist. setOptimizeDisplay and
 * setInitScaleType dereference hugeImageView and so need bindView first.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.ImageLoader;
import tv.miroro.zues.widget.fresco.photo.OnViewTapListener;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;
import tv.miroro.zues.widget.fresco.photo.SingleScaleTapListener;

public class HugeImagePhotoView extends RelativeLayout {
    private PhotoDraweeView firstPhotoView;
    private ProgressPieView progressView;
    private SubsamplingScaleImageView hugeImageView;
    private PhotoDraweeView photoView;
    private String tag = HugeImagePhotoView.class.getSimpleName();
    private OnClickListener viewClickListener;
    /**
     * Stored so bindView can reapply it once hugeImageView exists.
     */
    private boolean optimizeDisplay = true;
    private  DisplayOptimizeListener optimizeListener;

    public HugeImagePhotoView(Context context) {
        this(context, null);
    }

    public HugeImagePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HugeImagePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewClickListener(OnClickListener listener) {
        viewClickListener = listener;
        // Each wrapper re-reads viewClickListener at click time. Clearing the field, for example
        // in onDetachedFromWindow, therefore stops forwarding without unregistering the wrapper.
        // Passing null here leaves earlier wrappers in place, but they then do nothing.
        if (hugeImageView != null && viewClickListener != null) {
            hugeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(v);
                    }
                }
            });
        }
        if (photoView != null && viewClickListener != null) {
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(view);
                    }
                }
            });
        }
        if (firstPhotoView != null && viewClickListener != null) {
            firstPhotoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(view);
                    }
                }
            });
        }
    }

    /**
     * Fires the listener once for each child that is currently shown. If two children are visible
     * at once, for example during the delayed hide of the preview, the listener runs twice.
     */
    public void performViewClick() {
        if (viewClickListener != null) {
            if (hugeImageView != null) {
                if (hugeImageView.isShown()) {
                    viewClickListener.onClick(hugeImageView);
                }
            }
            if (photoView != null) {
                if (photoView.isShown()) {
                    viewClickListener.onClick(photoView);
                }
            }
            if (firstPhotoView != null) {
                if (firstPhotoView.isShown()) {
                    viewClickListener.onClick(firstPhotoView);
                }
            }
        }
    }

    public void bindView(Context context, String url, final String firstUrl) {
        // Inflated with attachToRoot false and then added with MATCH_PARENT params, so the item
        // fills this layout. Each call adds another item view.
        View itemView = LayoutInflater.from(context).inflate(R.layout.zues_huge_photo_view_item, this, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(itemView, layoutParams);
        progressView = (ProgressPieView) itemView.findViewById(R.id.pb_loading);
        hugeImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.v_hugeimage);
        // Must come after hugeImageView is looked up, because both calls dereference it without a
        // null check.
        setOptimizeDisplay(optimizeDisplay);
        setInitScaleType();
        photoView = (PhotoDraweeView) itemView.findViewById(R.id.v_fresco);
        firstPhotoView = (PhotoDraweeView) itemView.findViewById(R.id.v_first_fresco);
        photoView.setOnDoubleTapListener(new SingleScaleTapListener(photoView.getAttacher()));
        // With an empty url no load starts, and the children keep the visibility the layout gives
        // them.
        if (!Utils.isEmpty(url)) {
            ImageLoader.loadImage(Uri.parse(url), new Callback() {
                @Override
                public void onStart() {
                    // onStart may arrive on a worker thread, so view changes are posted to the UI
                    // thread. The preview is shown only when firstUrl is non-empty.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressView != null) {
                                if (!Utils.isEmpty(firstUrl)) {
                                    showFirstPhoto(firstUrl);
                                }
                                progressView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressView != null) {
                                progressView.setProgress(progress);
                            }
                        }
                    });
                }

                @Override
                public void onLoaded(File image, boolean isGif) {
                    // onLoaded is declared @UiThread, so it touches views directly without
                    // posting. isfull is false here, so the preview is hidden at once.
                    progressView.setVisibility(View.GONE);
                    showImage(image, isGif, false);
                }

                @Override
                public void onFullLoaded(final File file, final boolean isgif) {
                    // onFullLoaded may arrive on a worker thread and is posted. Passing isfull =
                    // true hides the preview after a delay based on file size rather than
                    // immediately.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showImage(file, isgif, true);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressView != null) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Makes the preview the only visible image child while the full image downloads.
     */
    private void showFirstPhoto(String url) {
        if (firstPhotoView != null) {
            firstPhotoView.setPhotoUri(Uri.parse(url));
            firstPhotoView.setVisibility(View.VISIBLE);
        }

        if (photoView != null) {
            photoView.setVisibility(View.GONE);
        }

        if (hugeImageView != null) {
            hugeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Gifs go to photoView with animation autoplay, and other formats go to hugeImageView so large
     * stills are decoded by region. The unused image child is hidden either way.
     */
    private void showImage(File image, boolean isGif, boolean isfull) {
        if (isGif) {
            if (photoView != null) {
                photoView.setAutoPlayAnimations(true);
                photoView.setPhotoUri(Uri.fromFile(image));
                photoView.setVisibility(View.VISIBLE);
            }

            if (hugeImageView != null) {
                hugeImageView.setVisibility(View.GONE);
            }
        } else {
            if (photoView != null) {
                photoView.setVisibility(View.GONE);
            }

            if (hugeImageView != null) {
                hugeImageView.setVisibility(View.VISIBLE);
                hugeImageView.setImage(ImageSource.uri(Uri.fromFile(image)));
            }
        }

        // The preview stays on screen a little longer for bigger files. For example, 300 KB waits
        // 100 ms, 800 KB waits 500 ms and 2000 KB waits 1000 ms. Exactly 500 KB gives 100 ms and
        // exactly 1000 KB gives 500 ms.
        if (isfull) {
            // 按文件大小(KB)延迟隐藏首图
            double size = getFileSize(image);
            int delay = 1000;
            if (size <= 500) {
                delay = 100;
            } else if (size <= 1000) {
                delay = 500;
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (firstPhotoView != null) {
                        firstPhotoView.setVisibility(View.GONE);
                    }
                }
            }, delay);
        } else {
            if (firstPhotoView != null) {
                firstPhotoView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Returns the size in KB, taken from FileInputStream.available(). It returns 0 when the file
     * does not exist or opening or reading throws, which puts such files in the 100 ms delay
     * bucket. The stream is always closed in finally.
     */
    public double getFileSize(File f) {
        double baseFileSize = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                return bytesToKb(fis.available());
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return baseFileSize;
    }

    private double bytesToKb(long bytes) {
        // Rounds to two decimals. The US symbols make the separator a '.', which Double.valueOf
        // can parse; a locale using ',' would make it throw. For example, 1536 bytes gives 1.5,
        // formatted as "1.50" and parsed back as 1.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(bytes / 1024.0));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Posted runnables null-check these fields, so clearing them makes late callbacks skip the
        // view work. Clearing viewClickListener turns the click wrappers into no-ops.
        hugeImageView = null;
        photoView = null;
        viewClickListener = null;
    }

    public void setInitScaleType() {
        // Dereferences hugeImageView, so it is valid only after bindView has looked it up.
        hugeImageView.setMinimumScaleType(1);
    }

    public void setOptimizeDisplay(boolean optimizeDisplay) {
        this.optimizeDisplay = optimizeDisplay;
        // Passing false also detaches any listener set earlier, because
        // setOnImageEventListener(null) replaces it.
        if (this.optimizeDisplay) {
            optimizeListener = new DisplayOptimizeListener(hugeImageView);
            hugeImageView.setOnImageEventListener(optimizeListener);
        } else {
            optimizeListener = null;
            hugeImageView.setOnImageEventListener(null);
        }
    }
}
