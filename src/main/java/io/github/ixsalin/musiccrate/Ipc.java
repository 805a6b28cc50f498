/*
 * Exposes postMessage to the page's JavaScript and passes each non-null message to Rust.ipc with
 * this web view's id and the client's ipcHandler.
 */
package io.github.ixsalin.musiccrate;

import android.webkit.JavascriptInterface;

public final class Ipc {

    public final RustWebViewClient webViewClient;

    public final RustWebView webView;

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        if (message != null) {
            Rust.ipc(webView.getWebViewId(), webViewClient.ipcHandler, message);
        }
    }
}
