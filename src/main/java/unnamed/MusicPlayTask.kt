package unnamed

import io.github.ixsalin.musiccrate.McBridge
import io.github.ixsalin.musiccrate.McNative

class MusicPlayTask(val mode: Int) : Function0<Any?> {
    /**
     * Only mode 0 returns the handler; every other mode sends "play".
     */
    override operator fun invoke(): Any? = when (mode) {
        0 -> McBridge.mainHandler
        else -> {
            McNative.send("play")
            Unit
        }
    }
}
