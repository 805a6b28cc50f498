// Stand-in for the web-shell framework's generated web view: a WebView with an id.
package io.github.ixsalin.musiccrate;

import android.content.Context;
import android.webkit.WebView;

public final class RustWebView extends WebView {
    public RustWebView(Context context) {
        super(context);
    }

    public String getWebViewId() {
        return "main";
    }
}
