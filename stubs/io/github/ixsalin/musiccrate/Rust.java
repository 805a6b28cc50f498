// Stand-in for the web-shell framework's generated Rust entry class (the framework is not served); the engine stand-in stubs/engine.c implements ipc.
package io.github.ixsalin.musiccrate;

public final class Rust {
    public static native void ipc(String webViewId, Object handler, String message);
}
