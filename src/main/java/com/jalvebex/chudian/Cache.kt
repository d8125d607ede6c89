/*
 * Builds the WebView cache path under external storage, once, on first access.
 */
package com.jalvebex.chudian

import android.os.Environment

object Cache {

    private var storageRoot: String = Environment.getExternalStorageDirectory().absolutePath
    private var appDir: String = "$storageRoot/jalvebex/chudian/"
    var webviewCacheDir: String =
            appDir + ".webview_cache/"

}
