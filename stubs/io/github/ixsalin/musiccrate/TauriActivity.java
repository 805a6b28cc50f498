// Stand-in for the web-shell framework's generated activity base (the framework is not served):
// builds the web view with the page's Ipc interface, shows it, and keeps the lifecycle state.
package io.github.ixsalin.musiccrate;

import android.app.Activity;
import android.os.Bundle;

import unnamed.LifecycleState;

public abstract class TauriActivity extends Activity {
    /**
     * Only holds a state that the callbacks write. androidx's LifecycleRegistry also dispatches
     * each change to its registered observers, and nothing here does.
     */
    public static final class LifecycleRegistry {
        public volatile LifecycleState state = LifecycleState.INITIALIZED;
    }

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RustWebView webView = new RustWebView(this);
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        setContentView(webView);
        lifecycleRegistry.state = LifecycleState.CREATED;
        onWebViewCreate(webView);
    }

    public abstract void onWebViewCreate(RustWebView webView);

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.state = LifecycleState.STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.state = LifecycleState.RESUMED;
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.state = LifecycleState.STARTED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.state = LifecycleState.CREATED;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.state = LifecycleState.DESTROYED;
        super.onDestroy();
    }
}
