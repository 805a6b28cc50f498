/*
 * Wraps the native player library so that a missing or unloaded library never crashes the app.
 * Each wrapper catches UnsatisfiedLinkError and answers with false or does nothing. load must have
 * succeeded before the private externals can link. beforeActivity and startHeadless call load
 * themselves, while activityOpened, engineReady and send only catch the link error. Two settable
 * hooks, sink and engineForTest, take over command delivery and headless start before any native
 * code is reached.
 */
package io.github.ixsalin.musiccrate

import android.content.Context
import android.util.Log

import unnamed.CommandSink
import unnamed.TestEngine

/** The native bridge to the player. */
object McNative {
    /**
     * Name given to System.loadLibrary, which the platform maps to the library's shared object
     * file.
     */
    private const val LIB = "music_crate_desktop_lib"

    /** Stands in for the engine's start in [startHeadless] when set. */
    @Volatile
    var engineForTest: TestEngine? = null

    /** Receives commands in place of the engine when set. */
    @Volatile
    var sink: CommandSink? = null

    /** Loads the player library; a failure is logged and reported as false
     *  rather than crashing. */
    private fun load(): Boolean = try {
        System.loadLibrary(LIB)
        true
    } catch (error: UnsatisfiedLinkError) {
        Log.w("music-crate", "the player could not be loaded: $error")
        false
    }

    fun activityOpened() {
        // This never loads the library: before beforeActivity or startHeadless has loaded it, the
        // link error is swallowed and nothing happens.
        try { activityCreated() } catch (_: UnsatisfiedLinkError) { }
    }

    /** Loads the player and tells it an activity is being created, unless a
     *  sink stands in for the engine. */
    fun beforeActivity() {
        // With a sink set, neither the library load nor activityCreating happens on this path.
        if (sink != null || !load()) {
            return
        }
        try { activityCreating() } catch (_: UnsatisfiedLinkError) { }
    }

    fun engineReady(): Boolean = try {
        // A library that is not linked also reads as false, so callers cannot tell a missing
        // library from an engine that is simply not ready.
        ready()
    } catch (_: UnsatisfiedLinkError) {
        false
    }

    /**
     * Sends a named command into the engine, or to the sink when one is set.
     * When the player is not loaded, the command is logged as not sent and
     * this returns false.
     */
    fun send(name: String, value: Double = 0.0): Boolean {
        // The sink takes priority over the engine whenever it is set, and its answer becomes the
        // result of send.
        sink?.let { return it.onCommand(name, value) as Boolean }
        return try {
            command(name, value)
        } catch (_: UnsatisfiedLinkError) {
            Log.w("music-crate", "the player is not loaded: $name not sent")
            false
        }
    }

    /**
     * Starts the engine in this process without an activity. False when the
     * library or the engine does not start.
     */
    fun startHeadless(context: Context): Boolean {
        // engineForTest replaces the whole start, including the library load.
        engineForTest?.let { return it.start() as Boolean }
        if (!load()) {
            return false
        }
        // The engine receives the application context, not the caller's, together with the app's
        // data and cache directory paths.
        val application = context.applicationContext
        return try {
            startEngine(application, application.dataDir.path, application.cacheDir.path)
        } catch (_: UnsatisfiedLinkError) {
            false
        }
    }

    /** Hands microphone samples to the engine. */
    @JvmStatic
    external fun micSamples(samples: FloatArray, count: Int)

    /**
     * These private externals only link once load has succeeded, which is why every public wrapper
     * catches the link error.
     */
    @JvmStatic
    private external fun activityCreating()

    @JvmStatic
    private external fun activityCreated()

    @JvmStatic
    private external fun ready(): Boolean

    @JvmStatic
    private external fun startEngine(
        context: Context,
        dataDirectory: String,
        cacheDirectory: String,
    ): Boolean

    @JvmStatic
    private external fun command(name: String, value: Double): Boolean
}
