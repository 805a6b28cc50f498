/*
 * Adapts the native engine to a media-session player. apply takes each engine state JSON and keeps
 * it, with a local time stamp for its position. buildState then turns it into a PlayerState, and
 * apply makes audio focus, the noisy receiver, the wake lock and the Wi-Fi hold follow whether the
 * engine plays. Transport calls go the other way: they send engine commands through McNative and
 * use update to show the new play intent from lastState until the engine reports again. Before any
 * engine state arrives, the player shows an idle state or the queue that Resumed remembered. The
 * Focus and Noisy inner classes read lastState and send pause and resume commands on their own.
 */
package io.github.ixsalin.musiccrate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log

import org.json.JSONObject

import kotlin.math.abs

import unnamed.BasePlayer
import unnamed.Clipping
import unnamed.ClippingBuilder
import unnamed.CommandsBuilder
import unnamed.DrmBuilder
import unnamed.ItemData
import unnamed.ItemDataBuilder
import unnamed.Live
import unnamed.LiveBuilder
import unnamed.MediaItem
import unnamed.Metadata
import unnamed.MetadataBuilder
import unnamed.MusicPlayTask
import unnamed.PlaybackError
import unnamed.PlayerState
import unnamed.PlayerStateBuilder
import unnamed.PositionSupplier
import unnamed.Preconditions
import unnamed.ReceiverCompat
import unnamed.RequestMetadata

/**
 * The player the media session is built around: it maps the engine's state
 * JSON into player state, and maps transport commands back to engine
 * commands.
 */
class McPlayer(private val service: PlaybackService) : BasePlayer(Looper.getMainLooper()) {

    /**
     * One focus object holds the single AudioFocusRequest, so every abandon matches the request
     * that was made.
     */
    private val focus = Focus()

    /** Partial wake lock while the engine plays. */
    private val wakeLock = (service.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "music-crate:playing").apply {
            // Not reference counted, so one release undoes any number of acquires; apply also only
            // acquires while the lock is not held.
            setReferenceCounted(false)
        }
    private val noisy = Noisy()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Id of the current item as built by buildState, or null when idle; apply compares it across
     * states to tell a seek from a track change.
     */
    private var queueId: String? = null
    /**
     * Stays TIME_UNSET while the engine reports no duration; when set, it caps the derived
     * position.
     */
    private var durationMs = TIME_UNSET
    init { targetState = if (McSession.pendingState != null) {
        // The session already knows an engine state: idle until it is applied.
        idleState()
    } else {
        // Otherwise show the remembered queue, paused, or nothing.
        Resumed.loadSaved(service)?.let { resumedState(it, playing = false) } ?: idleState()
    } }
    /**
     * Latest engine JSON. Null means the engine has not reported yet, which setPlayWhenReady
     * treats as a cold engine; update and the skip-words restore rebuild from it.
     */
    private var lastState: JSONObject? = null
    /** The engine's position as of [positionStampMs], and whether playback is
     *  moving from it; the current position is derived from these. */
    private var positionMs = 0L
    private var positionStampMs = 0L
    private var moving = false

    /**
     * Starts at -1, so the first skipped object whose n differs counts as a new skip; a skipped
     * object without n reads as -1 and never does.
     */
    private var skipCount: Long = -1
    private var skipWordsUntil = 0L

    private val position: Long
        get() {
            // Example: positionMs 10000, stamped 5000 ms ago, moving gives 15000; with durationMs
            // 12000 the result is capped to 12000. With no duration it is only floored at 0.
            val base = if (moving) positionMs + (SystemClock.elapsedRealtime() - positionStampMs) else positionMs
            val cap = durationMs
            return if (cap != TIME_UNSET) base.coerceIn(0L, cap) else base.coerceAtLeast(0L)
        }

    /** Gives up audio focus, the noisy receiver, the wake lock and the Wi-Fi
     *  hold. */
    override fun release() {
        focus.abandon()
        noisy.setRegistered(false)
        if (wakeLock.isHeld) wakeLock.release()
        WifiHold.setHeld(service, 1, false)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            // The engine has not reported yet; with nothing saved or focus refused, this play does
            // nothing.
            if (lastState == null) {
                val saved = Resumed.loadSaved(service)
                if (saved != null && focus.request()) {
                    // A play with the engine cold: show the remembered queue
                    // at once, play when the session reports the engine
                    // active, and start the engine off the main thread.
                    Log.i("music-crate", "play with the engine not running: starting it to resume")
                    targetState = resumedState(saved, playing = true)
                    invalidateState()
                    val play = MusicPlayTask(1)
                    val session = McSession.pendingState
                    // If the session already holds an active engine state, play is sent now;
                    // otherwise it waits in McSession.pendingCalls.
                    if (session != null && session.optBoolean("active")) {
                        play()
                    } else {
                        McSession.pendingCalls.add(play)
                    }
                    Thread({ McNative.startHeadless(service) }, "mc resume").start()
                }
            } else if (focus.request() && McNative.send("play")) {
                update(playing = true)
            }
        } else {
            // An explicit pause cancels any pending resume, so a later focus gain does not restart
            // playback.
            focus.resumeOnFocus = false
            McNative.send("pause")
            update(playing = false)
        }
    }

    /** A non-empty string field, or null when it is missing, null or
     *  empty. */
    private fun JSONObject.nonEmptyString(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf(String::isNotEmpty)

    override fun stop() {
        // As with pause, stopping cancels a pending focus resume.
        focus.resumeOnFocus = false
        McNative.send("stop")
        update(playing = false)
    }

    /**
     * Engine state → player state. [previousId] and [previousPosition] are
     * the queue item and position shown before this state: a jump within the
     * same item is reported as a position discontinuity.
     */
    private fun buildState(state: JSONObject, previousId: String?, previousPosition: Long): PlayerState {
        if (!state.optBoolean("active")) {
            // Clearing queueId means the next active state cannot match it, so it is never
            // reported as a seek within the same item.
            queueId = null
            durationMs = TIME_UNSET
            return idleState()
        }
        // A null index reads as the first item.
        val index = if (state.isNull("index")) 0 else state.optInt("index")
        val count = state.optInt("count")
        durationMs = if (state.isNull("duration_ms")) TIME_UNSET else state.optLong("duration_ms")
        val seekable = state.optBoolean("can_seek")
        // A skip's words stand in for the artist for SKIP_WORDS_MS after the
        // skip counter changes; a restore is scheduled for when they expire.
        var subtitle = state.nonEmptyString("artist")
        state.optJSONObject("skipped")?.let { skipped ->
            val n = skipped.optLong("n", -1)
            // Example: n goes from 3 to 4 at time t. The words replace the artist until t plus
            // 8000 ms, and at t plus 8050 ms lastState is rebuilt at the live position, finds the
            // window closed and restores the artist. Removing earlier callbacks keeps only the
            // newest restore.
            if (n != skipCount) {
                skipCount = n
                skipWordsUntil = SystemClock.elapsedRealtime() + SKIP_WORDS_MS
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    lastState?.let { targetState = buildState(it, queueId, position); invalidateState() }
                }, SKIP_WORDS_MS + 50)
            }
            if (SystemClock.elapsedRealtime() < skipWordsUntil) {
                skipped.nonEmptyString("words")?.let { subtitle = it }
            }
        }
        val metadata = MetadataBuilder()
        // Without an engine title, the item is still shown with a fixed title.
        metadata.title = state.nonEmptyString("title") ?: "music-crate"
        metadata.artist = subtitle
        metadata.albumTitle = state.nonEmptyString("album")
        metadata.isBrowsable = true
        metadata.isPlayable = false
        val art = state.nonEmptyString("art")
        if (art != null) {
            metadata.artworkUri = Uri.parse(art)
        } else {
            // No art from the engine: a generated cover for the album and
            // artist.
            val album = state.nonEmptyString("album")
            val artist = state.nonEmptyString("artist")
            metadata.setArtworkData(CoverPlaceholder.INSTANCE.generateCover(album, artist), 3)
        }
        // Ids are positional: index 2 of 10 gives q2/10 and the next item q3/10, so the same track
        // at another index gets another id.
        val id = "q$index/$count"
        queueId = id
        val current = ItemDataBuilder(id)
        val clipping = ClippingBuilder()
        val drm = DrmBuilder()
        val live = LiveBuilder()
        val requestMetadata = RequestMetadata.EMPTY
        val itemMetadata = Metadata(metadata)
        val scheme = drm.scheme
        Preconditions.checkState(drm.licenseUri == null || scheme != null)
        current.mediaItem = MediaItem(id, Clipping(clipping), null, Live(live), itemMetadata, requestMetadata)
        val duration = durationMs
        // The item duration is in microseconds: 180000 ms becomes 180000000.
        current.setDurationUs(if (duration == TIME_UNSET) TIME_UNSET else duration * 1000)
        current.isSeekable = seekable
        val items = mutableListOf(ItemData(current))
        // The playlist holds at most the current item, always at index 0, and the next one; next
        // carries only a title and artist.
        state.optJSONObject("next")?.let { next ->
            val nextId = "q${index + 1}/$count"
            val nextMetadata = MetadataBuilder()
            nextMetadata.title = next.nonEmptyString("title")
            nextMetadata.artist = next.nonEmptyString("artist")
            val nextItemMetadata = Metadata(nextMetadata)
            val upcoming = ItemDataBuilder(nextId)
            val nextClipping = ClippingBuilder()
            val nextDrm = DrmBuilder()
            val nextLive = LiveBuilder()
            val nextRequestMetadata = RequestMetadata.EMPTY
            val nextScheme = nextDrm.scheme
            Preconditions.checkState(nextDrm.licenseUri == null || nextScheme != null)
            upcoming.mediaItem = MediaItem(
                nextId, Clipping(nextClipping), null, Live(nextLive), nextItemMetadata, nextRequestMetadata
            )
            items.add(ItemData(upcoming))
        }
        val available = baseActions()
        val flags = available.flags
        // These commands are offered only when the engine says previous, next or seeking is
        // possible.
        if (state.optBoolean("can_prev")) flags.addAll(7, 6)
        if (state.optBoolean("can_next")) flags.addAll(9, 8)
        if (seekable) available.add(5)
        // Engine state names to player states; anything else reads as idle.
        val status = when (state.optString("state")) {
            "buffering" -> 2
            "ready" -> 3
            "ended" -> 4
            else -> 1
        }
        val builder = PlayerStateBuilder()
        builder.availableCommands = available.build()
        builder.setPlaylist(items)
        builder.currentMediaItemIndex = 0
        builder.playbackState = status
        builder.playWhenReady = state.optBoolean("play")
        builder.playWhenReadyChangeReason = 1
        // No fixed content position is set: the supplier reads the live position getter, so the
        // shown position advances between engine states without a rebuild.
        builder.contentPositionMs = null
        builder.positionSupplier = PositionSupplier { position }
        // Example: same id, previous shown position 40000 and newly reported 10000 differ by
        // 30000, more than 1500, so it is reported as a jump to 10000. Smaller differences count
        // as drift.
        if (previousId == id && abs(position - previousPosition) > 1500L) {
            val jumpedTo = position
            builder.hasPositionDiscontinuity = true
            builder.positionDiscontinuityReason = 1
            builder.discontinuityPositionMs = jumpedTo
        }
        state.nonEmptyString("error")?.let { error ->
            builder.error = PlaybackError(
                "Couldn’t play: $error", null, 2000, Bundle.EMPTY, SystemClock.elapsedRealtime()
            )
        }
        return PlayerState(builder)
    }

    /** Takes in a new engine state and follows it with audio focus, the
     *  noisy receiver, the wake lock and the Wi-Fi hold. */
    fun apply(state: JSONObject) {
        // Both are read before the fields below are overwritten, because buildState compares the
        // old values with the new ones.
        val previousPosition = position
        val previousId = queueId
        lastState = state
        positionMs = state.optLong("position_ms", 0L)
        // The stamp is local arrival time on the elapsed-realtime clock, which keeps counting
        // through deep sleep.
        positionStampMs = SystemClock.elapsedRealtime()
        moving = state.optBoolean("moving", false)
        targetState = buildState(state, previousId, previousPosition)
        invalidateState()
        // Playing needs both an active queue and the engine's play flag.
        val playing = state.optBoolean("active") && state.optBoolean("play")
        if (playing) {
            // Audio focus refused means the engine must not play: paused, not
            // playing-into-silence.
            focus.resumeOnFocus = false
            if (!focus.request()) {
                McNative.send("pause")
            }
        } else if (focus.focusHeld && !focus.resumeOnFocus) {
            // Not playing and not waiting to resume: hand focus back.
            focus.abandon()
        }
        noisy.setRegistered(playing)
        // Keep the CPU alive while audio plays.
        if (playing && !wakeLock.isHeld) wakeLock.acquire() else if (!playing && wakeLock.isHeld) wakeLock.release()
        // The Wi-Fi hold follows the same playing flag as the wake lock.
        WifiHold.setHeld(service, 1, playing)
    }

    /**
     * Shows a new play intent at once, until the engine's next state
     * arrives; a pause freezes the reported position where it is.
     */
    private fun update(playing: Boolean) {
        // Before the first engine state there is nothing to rebuild, so the transport call changes
        // nothing on screen.
        val state = lastState ?: return
        // The state is copied through its text form, so lastState keeps the engine's own play flag
        // for later rebuilds.
        val next = JSONObject(state.toString()).put("play", playing)
        if (!playing) {
            // Example: moving from 20000, stamped 3000 ms ago, freezes at 23000 and stops
            // advancing.
            positionMs = position
            positionStampMs = SystemClock.elapsedRealtime()
            moving = false
        }
        // Passing the current id and position as the previous ones keeps this local rebuild from
        // being reported as a seek.
        targetState = buildState(next, queueId, position)
        invalidateState()
    }

    /** Audio focus for playback: a transient loss pauses and resumes when
     *  focus comes back; a permanent loss pauses and gives focus up. */
    inner class Focus : AudioManager.OnAudioFocusChangeListener {
        val audioManager: AudioManager = service.getSystemService(AudioManager::class.java)
        val focusRequest: AudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        ).setWillPauseWhenDucked(false).setOnAudioFocusChangeListener(this, Handler(Looper.getMainLooper())).build()
        var focusHeld = false
        var resumeOnFocus = false

        /** Acquire audio focus now. False means another audio use has it:
         *  the caller must not play. */
        fun request(): Boolean {
            // A request while focus is held returns true without asking the system again, so apply
            // can call it on every playing state.
            if (focusHeld) {
                return true
            }
            val granted = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            focusHeld = granted
            if (!granted) {
                Log.i("music-crate", "audio focus refused: not playing")
            }
            return focusHeld
        }

        fun abandon() {
            if (focusHeld) {
                audioManager.abandonAudioFocusRequest(focusRequest)
                focusHeld = false
            }
            resumeOnFocus = false
        }


        override fun onAudioFocusChange(focusChange: Int) {
            Log.i("music-crate", "audio focus: $focusChange")
            // Whether the engine was playing, taken from its last report; with no report yet, it
            // counts as not playing.
            val playing = lastState?.optBoolean("play") == true
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS ->
                    // Lost for good: pause and give the focus back.
                    {
                        resumeOnFocus = false
                        McNative.send("pause_here")
                        abandon()
                    }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                    // Lost for a while: pause, and resume when it comes back.
                    if (playing) {
                        resumeOnFocus = true
                        McNative.send("pause_here")
                    }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Gaining focus resumes only after a transient loss paused playback; pause,
                    // stop, a noisy event and an engine report of playing all clear the flag.
                    if (resumeOnFocus) {
                        resumeOnFocus = false
                        McNative.send("play_here")
                    }
                }
                else -> Unit
            }
        }
    }

    /** Pauses when audio is about to become noisy, such as when headphones
     *  are unplugged; registered only while playing. */
    inner class Noisy : BroadcastReceiver() {
        /**
         * Tracks registration so registering twice is avoided, and unregisterReceiver, which
         * throws for a receiver that is not registered, is only called when registered.
         */
        var listening = false

        fun setRegistered(register: Boolean) {
            val context: Context = service
            if (register && !listening) {
                ReceiverCompat.registerReceiver(context, this, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), Context.RECEIVER_NOT_EXPORTED)
                listening = true
                return
            }
            if (!register && listening) {
                context.unregisterReceiver(this)
                listening = false
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                Log.i("music-crate", "audio becoming noisy: paused")
                // An unplug-style event cancels any pending focus resume as well as pausing.
                focus.resumeOnFocus = false
                McNative.send("pause_here")
            }
        }
    }

    companion object {
        /**
         * Marks an unknown duration, both in durationMs and in item durations.
         */
        private const val TIME_UNSET = -9223372036854775807L

        /** How long a skip's words stand in for the artist. */
        private const val SKIP_WORDS_MS = 8000L

        /** The state with no queue. */
        fun idleState(): PlayerState {
            // The idle state has no playlist and offers the base commands plus one more.
            val builder = PlayerStateBuilder()
            val available = baseActions()
            available.flags.add(31)
            builder.availableCommands = available.build()
            builder.playbackState = 1
            return PlayerState(builder)
        }

        /**
         * A remembered queue as a single item at its saved position: buffering
         * and about to play, or ready and paused.
         */
        fun resumedState(saved: Resumed.Saved, playing: Boolean): PlayerState {
            val item = saved.item
            val duration = item.metadata.durationMs
            val builder = PlayerStateBuilder()
            builder.availableCommands = baseActions().build()
            val data = ItemDataBuilder(item.mediaId)
            data.mediaItem = item
            data.setDurationUs(if (duration == null) TIME_UNSET else duration * 1000L)
            builder.setPlaylist(listOf(ItemData(data)))
            builder.currentMediaItemIndex = 0
            // Playing shows the same code that buildState uses for the engine's buffering state,
            // otherwise its ready code.
            builder.playbackState = if (playing) 2 else 3
            builder.playWhenReady = playing
            builder.playWhenReadyChangeReason = 1
            // The saved position is a fixed content position, since no engine clock exists yet to
            // derive one from.
            builder.contentPositionMs = saved.positionMs
            return PlayerState(builder)
        }

        /**
         * Base commands shared by every state; buildState and idleState add to them.
         */
        private fun baseActions(): CommandsBuilder {
            val available = CommandsBuilder()
            available.flags.addAll(1, 3, 16, 18, 17, 32)
            return available
        }
    }
}
