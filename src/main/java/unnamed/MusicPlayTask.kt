/*
 * Exposes one mode-chosen action both as a function and as a PendingCall whose call() runs it.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import io.github.ixsalin.musiccrate.McNative

class MusicPlayTask(val mode: Int) : Function0<Any?>, PendingCall {
    override operator fun invoke(): Any? = when (mode) {
        // Mode 0 only returns a new main-looper Handler and sends nothing; any other mode sends
        // "play" and returns Unit.
        0 -> Handler(Looper.getMainLooper())
        else -> {
            McNative.send("play")
            Unit
        }
    }

    /** Run from McSession.pendingCalls once the engine reports active. */
    override fun call() {
        invoke()
    }
}
