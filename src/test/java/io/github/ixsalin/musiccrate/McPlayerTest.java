/*
 * Robolectric tests that feed engine state into McPlayer as JSON through McBridge.session, then
 * check the session-facing player state, the command names the player sends to the native sink,
 * audio focus and the three holds. Each test creates a PlaybackService, whose creation publishes
 * the player read from McSession.player. McSession and McBridge keep static state, so reset() runs
 * both before and after each test. Time is the paused main looper: wait() advances it, and that
 * clock drives position extrapolation and the player's timers.
 */
package io.github.ixsalin.musiccrate;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

/** Engine state to the session, transport calls, cold play, focus and noise, skip words. */
@RunWith(RobolectricTestRunner.class)
public class McPlayerTest {
    /**
     * Command names in the order the player hands them to the native sink. The value argument is
     * dropped, and last() throws if nothing was sent.
     */
    final List<String> sent = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    AudioManager am = app.getSystemService(AudioManager.class);
    ServiceController<PlaybackService> service;
    McPlayer player;

    @Before
    public void setUp() {
        // Runs before each test as well as after it, because these statics outlive a test and may
        // be left set by another class.
        reset();
        // The Wi-Fi hold is static as well, so it is put back to not held, letting locks() start
        // from false.
        WifiHold.setHeld(app, 3, false);
        // Without resume.json a cold play has no saved queue, which playWithEngineNotRunning
        // relies on before it writes one.
        new File(app.getDataDir(), "resume.json").delete();
        McNative.INSTANCE.setSink((n, v) -> sent.add(n));
        service = Robolectric.buildService(PlaybackService.class).create();
        // Read after create(), because creating the service is what sets McSession.player.
        player = McSession.player;
    }

    @After
    public void tearDown() {
        service.destroy();
        McNative.INSTANCE.setSink(null);
        McNative.INSTANCE.setEngineForTest(null);
        reset();
    }

    void reset() {
        McSession.pendingState = null;
        McSession.pendingCalls.clear();
        McSession.notifier = null;
        McBridge.INSTANCE.attach(null);
    }

    /**
     * Idles with zero elapsed time, so posted updates apply but no extrapolated time passes.
     */
    void engine(String json) {
        McBridge.session(json);
        wait(0);
    }

    /**
     * Advances the fake clock and runs whatever falls due. With moving:true, a reported 10000 ms
     * becomes 12000 ms after wait(2000).
     */
    void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    unnamed.Metadata meta(int i) {
        return player.state.timeline.get(i).mediaItem.metadata;
    }

    String last() {
        return sent.get(sent.size() - 1);
    }

    /** Wake lock, Wi-Fi lock, noisy receiver. */
    String locks() {
        // Reads the private static field "lock" by reflection. The result joins three booleans
        // (wake lock, Wi-Fi lock, noisy receiver), for example "truetruetrue".
        WifiManager.WifiLock wifi = ReflectionHelpers.getStaticField(WifiHold.class, "lock");
        return "" + ShadowPowerManager.getLatestWakeLock().isHeld() + wifi.isHeld()
                + shadowOf(app).hasReceiverForIntent(new Intent(ACTION_AUDIO_BECOMING_NOISY));
    }

    @Test
    public void engineStateReachesSession() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        // The activity is built but not created, so its lifecycle state is set directly rather
        // than through callbacks.
        a.lifecycleRegistry.state = LifecycleState.RESUMED;
        McBridge.INSTANCE.attach(a);
        McSession.notifier = new Notifier(0);
        ReflectionHelpers.setStaticField(McBridge.class, "asking", false);
        int[] calls = {0};
        // A pending call that counts its runs. The inactive state below leaves it at 0, and the
        // later check shows it still at 1 after two active states, so it runs once.
        McSession.pendingCalls.add((PendingCall) () -> calls[0]++);
        engine("{active:false}");
        assertEquals(0, calls[0]);
        // Every field at once. index 2 of 10 gives the current item "q2/10", and next becomes a
        // second item "q3/10".
        engine("{active:true,play:true,state:'ready',title:'T',artist:'A',album:'L',index:2,count:10,"
                + "position_ms:10000,moving:true,can_prev:true,can_seek:true,next:{title:'N'},error:'x'}");
        assertEquals("T", McSession.pendingState.optString("title"));
        assertEquals("T|A|L", meta(0).title + "|" + meta(0).artist + "|" + meta(0).albumTitle);
        // No art URL is given, yet the item still carries cover bytes.
        assertNotNull(meta(0).artworkData);
        assertEquals("q3/10", player.state.timeline.get(1).mediaItem.mediaId);
        assertEquals("N", meta(1).title);
        assertEquals("[1, 3, 5, 6, 7, 16, 17, 18, 32]", player.state.availableCommands.toString());
        assertEquals(3, player.state.playbackState);
        assertTrue(player.state.playWhenReady);
        // The engine's error text is wrapped in a fixed prefix.
        assertEquals("Couldn’t play: x", player.state.error.getMessage());
        wait(2000);
        // moving:true extrapolates from the reported position: 10000 + 2000 = 12000.
        assertEquals(12000, player.state.position.get());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // 40000 against the extrapolated 12000 is a jump, so it is reported as a discontinuity.
        // This state has no next, and the current item keeps "q2/10".
        engine("{active:true,index:2,count:10,position_ms:40000}");
        assertEquals(40000, player.state.discontinuityPositionMs);
        assertEquals(1, calls[0]);
        assertEquals("q2/10", player.state.timeline.get(0).mediaItem.mediaId);
        // Malformed JSON is dropped. pendingState keeps the last good state, at 40000.
        McBridge.session("{bad");
        wait(0);
        assertEquals(40000, McSession.pendingState.optLong("position_ms"));
    }

    @Test
    public void engineStateRules() {
        // No title gives "music-crate". An art URL goes to artworkUri with no bytes. A missing
        // index counts as 0 ("q0/3"). Without next there is one item, and "buffering" maps to 2.
        engine("{active:true,art:'http://a/b.png',state:'buffering',count:3,duration_ms:12000,position_ms:10000,moving:true}");
        assertEquals("music-crate", meta(0).title);
        assertEquals("http://a/b.png", meta(0).artworkUri.toString());
        assertNull(meta(0).artworkData);
        assertEquals("q0/3", player.state.timeline.get(0).mediaItem.mediaId);
        assertEquals(1, player.state.timeline.size());
        assertEquals(2, player.state.playbackState);
        // Extrapolation would give 10000 + 5000 = 15000, but it is capped at duration_ms 12000.
        wait(5000);
        assertEquals(12000, player.state.position.get());
        // A move to 13000 in the "ended" state is not flagged as a discontinuity.
        engine("{active:true,state:'ended',count:3,position_ms:13000}");
        assertFalse(player.state.hasPositionDiscontinuity);
        assertEquals(4, player.state.playbackState);
        engine("{active:false,count:3,position_ms:50000}");
        assertTrue(player.state.timeline.isEmpty());
        // An unknown state string maps to 1. Coming from an empty timeline, the position 50000 is
        // not flagged as a jump.
        engine("{active:true,state:'odd',count:3,position_ms:50000}");
        assertFalse(player.state.hasPositionDiscontinuity);
        assertEquals(1, player.state.playbackState);
    }

    @Test
    public void playPauseStopFromSession() {
        engine("{active:true,state:'ready',position_ms:20000}");
        // The player sends "play", sets playWhenReady and requests audio focus at once, before the
        // engine confirms.
        player.setPlayWhenReady(true);
        assertEquals("play", last());
        assertTrue(player.state.playWhenReady);
        assertNotNull(shadowOf(am).getLastAudioFocusRequest());
        engine("{active:true,play:true,state:'ready',position_ms:20000,moving:true}");
        assertEquals("truetruetrue", locks());
        wait(3000);
        // Repeating play while already playing does not flag a position jump.
        player.setPlayWhenReady(true);
        assertFalse(player.state.hasPositionDiscontinuity);
        // Pausing freezes the position at the extrapolated 20000 + 3000 = 23000. The following
        // 5000 ms do not add to it.
        player.setPlayWhenReady(false);
        assertEquals("pause", last());
        assertFalse(player.state.playWhenReady);
        wait(5000);
        assertEquals(23000, player.state.position.get());
        // Once the engine reports a pause, all three holds drop and focus is abandoned.
        engine("{active:true,state:'ready',position_ms:23000}");
        assertEquals("falsefalsefalse", locks());
        assertNotNull(shadowOf(am).getLastAbandonedAudioFocusRequest());
        player.stop();
        assertEquals("stop", last());
        // With focus refused, play sends nothing ("stop" stays last) and playWhenReady stays
        // false.
        shadowOf(am).setNextFocusRequestResponse(AUDIOFOCUS_REQUEST_FAILED);
        player.setPlayWhenReady(true);
        assertEquals("stop", last());
        assertFalse(player.state.playWhenReady);
        // The engine reports play while focus is refused, so the player answers with "pause".
        engine("{active:true,play:true}");
        assertEquals("pause", last());
        shadowOf(am).setNextFocusRequestResponse(AUDIOFOCUS_REQUEST_GRANTED);
        engine("{active:true,play:true,skipped:{n:1}}");
        assertEquals("truetruetrue", locks());
        // release() drops all three holds, and 9000 ms later none has been taken back.
        player.release();
        assertEquals("falsefalsefalse", locks());
        wait(9000);
        assertEquals("falsefalsefalse", locks());
    }

    @Test
    public void playWithEngineNotRunning() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // The engine starter hook counts its runs and reports a start. It runs off the main
        // thread, so the latch waits for it.
        McNative.INSTANCE.setEngineForTest(() -> {
            started.countDown();
            return true;
        });
        // With no saved queue, play starts nothing and queues nothing: no starter run within 200
        // ms, no timeline, no pending call.
        player.setPlayWhenReady(true);
        assertFalse(started.await(200, TimeUnit.MILLISECONDS));
        assertTrue(player.state.timeline.isEmpty() && McSession.pendingCalls.isEmpty());
        Files.write(new File(app.getDataDir(), "resume.json").toPath(),
                "{\"title\":\"R\",\"index\":3,\"count\":12,\"position_s\":12.5,\"duration_ms\":180000}".getBytes());
        // The saved queue supplies item "q3/12" and position 12.5 s = 12500 ms. playWhenReady is
        // set before the engine runs.
        player.setPlayWhenReady(true);
        assertEquals("q3/12", player.state.timeline.get(0).mediaItem.mediaId);
        assertEquals(12500, player.state.position.get());
        // The saved duration is in ms, as setDurationMs took it; the item's is in µs.
        assertEquals(180000000L, player.state.timeline.get(0).durationUs);
        assertTrue(player.state.playWhenReady);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // No command goes out while the engine reports inactive. The first active state sends
        // "play" once, and the second sends nothing more.
        engine("{active:false}");
        assertTrue(sent.isEmpty());
        engine("{active:true}");
        engine("{active:true}");
        assertEquals(Arrays.asList("play"), sent);
    }

    @Test
    public void focusAndNoisy() {
        engine("{active:true,play:true}");
        // The listener comes from the focus request made when the engine reported play.
        OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
        focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
        // A transient loss sends "pause_here" and the next gain "play_here". The second gain sends
        // nothing.
        assertEquals(Arrays.asList("pause_here", "play_here"), sent);
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        // A noisy broadcast during a transient loss sends its own "pause_here", and the later gain
        // no longer resumes.
        app.sendBroadcast(new Intent(ACTION_AUDIO_BECOMING_NOISY));
        wait(0);
        focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
        assertEquals(Arrays.asList("pause_here", "play_here", "pause_here", "pause_here"), sent);
        // A permanent loss pauses and abandons the same request that was made.
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS);
        assertEquals("pause_here", last());
        assertSame(shadowOf(am).getLastAudioFocusRequest().audioFocusRequest,
                shadowOf(am).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void skipWords() {
        // Skip words take the artist slot while skip n:1 is shown.
        String s = "{active:true,artist:'A',position_ms:10000,moving:true,skipped:{n:1,words:'W'}}";
        engine(s);
        assertEquals("W", meta(0).artist);
        wait(5000);
        // Only position_ms changes, to 15000, which matches 10000 + 5000 extrapolated, so no jump
        // is flagged and the same skip n keeps the words.
        engine(s.replace("10", "15"));
        assertEquals("W", meta(0).artist);
        wait(3100);
        // 3100 ms later the words are gone and the artist is back. The position has run on to
        // 15000 + 3100 = 18100.
        assertEquals("A", meta(0).artist);
        assertEquals(18100, player.state.position.get());
        assertFalse(player.state.hasPositionDiscontinuity);
        // A new skip number shows the words again, even when the words are the same.
        engine("{active:true,artist:'A',skipped:{n:2,words:'W'}}");
        assertEquals("W", meta(0).artist);
    }
}
