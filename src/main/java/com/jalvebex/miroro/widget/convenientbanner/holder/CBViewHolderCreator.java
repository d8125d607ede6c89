/*
 * Supplies the page layout id and the holder for each banner page; both methods have defaults, so
 * an implementer overrides only the ones it needs.
 */
package com.jalvebex.miroro.widget.convenientbanner.holder;

import android.view.View;

/**
 * Makes the pages of a ConvenientBanner: the page layout and its holder. Implementers override
 * getLayoutId/createHolder.
 */
public interface CBViewHolderCreator<T> {

    /**
     * The default 0 means no layout was chosen.
     */
    default int getLayoutId() {
        return 0;
    }

    /**
     * The default holder gets no click listener, so taps on its page are not reported.
     */
    default Holder<T> createHolder(View itemView) {
        return new Holder<>(itemView);
    }
}
