// Stand-in for the web-shell framework's generated web view client: carries the IPC handler the
// runtime routes page messages with.
package io.github.ixsalin.musiccrate;

import android.webkit.WebViewClient;

public final class RustWebViewClient extends WebViewClient {
    public final Object ipcHandler = "ipc";
}
