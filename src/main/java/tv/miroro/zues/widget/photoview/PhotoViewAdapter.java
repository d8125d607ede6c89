/*
 * Feeds a pager with one large-image page per URL and tracks the page the pager last reports as
 * primary. Tapping a page asks the zoom helper to animate out to that URL's position in the full
 * picture list.
 */
package tv.miroro.zues.widget.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView;

public class PhotoViewAdapter extends PagerAdapter {
    private ZoomHelper zoomHelper;
    private Context context;
    private List<String> urls;
    private HugeImagePhotoView primaryView;
    private List<String> picList;

    public PhotoViewAdapter(ZoomHelper zoomHelper, Context context, List<String> urls, List<String> picList) {
        this.zoomHelper = zoomHelper;
        this.context = context;
        this.urls = urls;
        this.picList = picList;
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page object comes from instantiateItem, so the cast holds for the pages this
        // adapter creates.
        primaryView = (HugeImagePhotoView) object;
    }

    public HugeImagePhotoView getPrimaryView() {
        return primaryView;
    }

    public HugeImagePhotoView getCurrentView() {
        return getPrimaryView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        HugeImagePhotoView view = new HugeImagePhotoView(context);
        view.bindView(context, this.urls.get(position), null);
        container.addView(view);
        view.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf maps the page URL to its position in picList; a URL missing from that
                // list gives -1, and when locateItem finds no view for it zoomOut falls back to a
                // fade.
                zoomHelper.zoomOut(picList.indexOf(urls.get(position)));
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object, so an identity comparison is enough.
        return view == object;
    }
}
