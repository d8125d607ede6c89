package com.jalvebex.miroro.widget.convenientbanner.holder;

import android.view.View;

/**
 * Makes the pages of a ConvenientBanner: the page layout and its holder. Implementers override
 * getLayoutId/createHolder or their other names a()/a(View).
 */
public interface CBViewHolderCreator<T> {

    default int getLayoutId() {
        return a();
    }

    default Holder<T> createHolder(View itemView) {
        return a(itemView);
    }

    default int a() {
        return 0;
    }

    default Holder<T> a(View itemView) {
        return new Holder<>(itemView);
    }
}
