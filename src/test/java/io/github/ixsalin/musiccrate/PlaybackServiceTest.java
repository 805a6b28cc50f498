package io.github.ixsalin.musiccrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import androidx.media3.session.MediaLibraryService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.*;

/** The playback service, its notification, browsing and resumption. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * An active, playing, ready state. Tests derive variants by replacing strings in it.
     */
    static final String PLAYING = "{\"active\":true,\"play\":true,\"state\":\"ready\",\"title\":\"T\",\"artist\":\"A\"}";
    final Application app = RuntimeEnvironment.getApplication();
    final File saved = new File(app.getDataDir(), "resume.json");
    /**
     * The single controller identity passed to every session and library callback.
     */
    final ControllerInfo who = new ControllerInfo("some.package");
    final List<String> sent = new ArrayList<>();
    ServiceController<PlaybackService> sc;
    PlaybackService service;

    @Before
    public void setUp() {
        McSession.pendingState = null;
        McSession.pendingCalls.clear();
        McSession.notifier = null;
        McBridge.INSTANCE.attach(null);
        McNative.INSTANCE.setSink((name, value) -> sent.add(name));
        saved.delete();
    }

    @After
    public void tearDown() {
        if (sc != null) sc.destroy();
        // Reuses setUp to clear the statics and delete resume.json, then unhooks the sink and the
        // starter hook.
        setUp();
        McNative.INSTANCE.setSink(null);
        McNative.INSTANCE.setEngineForTest(null);
    }

    void create() {
        sc = Robolectric.buildService(PlaybackService.class).create();
        service = sc.get();
    }

    static void engine(String json) {
        McBridge.session(json);
        // Runs every task already due without moving the clock. The resumption test advances time
        // itself where a timeout matters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class name of the component a PendingIntent targets, used to check where a tap leads.
     */
    static String intentClass(PendingIntent pi) {
        return shadowOf(pi).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void serviceLife() throws Exception {
        // Set before creation, so the new player starts from this state, with title "T" in its
        // timeline.
        McSession.pendingState = new JSONObject(PLAYING);
        create();
        ConnectionRecord session = service.session;
        McPlayer player = McSession.player;
        assertSame(player, session.getPlayer());
        assertEquals("T", player.state.timeline.get(0).mediaItem.metadata.title);
        assertEquals(MainActivity.class.getName(), intentClass(session.sessionActivity));
        assertSame(session, service.k(who));
        assertSame(session, service.o(who));
        // Removing the task while playing leaves the service running and the wake lock held.
        service.onTaskRemoved(null);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Destroy releases the wake lock, sets the player to state 1 while it keeps its one item,
        // unregisters and closes the session and clears McSession.player. sc is nulled so tearDown
        // doesn't destroy it twice.
        sc.destroy();
        sc = null;
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, player.state.playbackState);
        assertEquals(1, player.state.timeline.size());
        assertFalse(ConnectionRecord.registry.containsKey(session.id));
        assertTrue(session.closed);
        assertNull(McSession.player);
    }

    @Test
    public void taskRemovalStopsWhenNotPlaying() {
        // play is true for "ended" and "idle" and false for "ready", so a play flag alone does not
        // keep the service alive, and neither does a ready state that is paused.
        for (String state : new String[] {"ended", "idle", "ready"}) {
            create();
            engine(PLAYING.replace("ready", state).replace("\"play\":true", "\"play\":" + !state.equals("ready")));
            service.onTaskRemoved(null);
            assertTrue(state, shadowOf(service).isStoppedBySelf());
            sc.destroy();
        }
        sc = null;
    }

    @Test
    public void notificationWhilePlaying() {
        create();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(((MediaLibraryService.LocalBinder) service.onBind(new Intent())).connect(who));
        engine(PLAYING);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(2131165359, n.getSmallIcon().getResId());
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), intentClass(n.contentIntent));
        // Stopping sends only "stop", and the notification is removed.
        McSession.player.stop();
        assertEquals(List.of("stop"), sent);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void libraryBrowsing() throws Exception {
        create();
        SessionCallbacks lib = service.session.callbacks;
        ConnectionSettings recent = new ConnectionSettings();
        recent.recent = true;
        // A plain connect returns the root item, which is browsable but not playable.
        Status root = (Status) lib.onConnect(service.session, who, null).get();
        assertEquals("root truefalse", root.item.mediaId + " " + root.item.metadata.isBrowsable + root.item.metadata.isPlayable);
        // Asking for recent items with no saved queue returns code -6 instead of an item, and the
        // "recent" children are empty.
        assertEquals(-6, ((Status) lib.onConnect(service.session, who, recent).get()).code);
        assertTrue(((Status) lib.onGetLibraryRoot(service.session, who, "recent", null).get()).items.isEmpty());
        Files.write(saved.toPath(), "{\"index\":1,\"count\":2}".getBytes());
        // Once a queue is saved, the recent connect returns the "recent" item, whose children hold
        // the saved item "q1/2". The root still lists nothing.
        assertEquals("recent", ((Status) lib.onConnect(service.session, who, recent).get()).item.mediaId);
        ItemList items = ((Status) lib.onGetLibraryRoot(service.session, who, "recent", null).get()).items;
        assertEquals("q1/2", ((MediaItem) items.get(0)).mediaId);
        assertTrue(((Status) lib.onGetLibraryRoot(service.session, who, "root", null).get()).items.isEmpty());
    }

    /**
     * Waits at most one second, so a future that never finishes fails the test with a timeout.
     */
    static MediaItemsResult result(Future<?> f) throws Exception {
        return (MediaItemsResult) f.get(1, TimeUnit.SECONDS);
    }

    /** Waits for the "mc resume" thread that ran the engine start. */
    static void join(AtomicReference<Thread> t) throws Exception {
        // Polls up to 500 × 10 ms for a starter thread to be recorded, then clears the slot so the
        // next join waits for a new thread.
        for (int i = 0; i < 500 && t.get() == null; i++) Thread.sleep(10);
        t.getAndSet(null).join(5000);
    }

    @Test
    public void playbackResumption() throws Exception {
        create();
        SessionCallbacks lib = service.session.callbacks;
        try {
            // With no saved queue, resumption fails.
            lib.onPlaybackResumption(service.session, who, true).get();
            fail();
        } catch (ExecutionException expected) {
        }
        Files.write(saved.toPath(), "{\"index\":1,\"count\":2,\"position_s\":4}".getBytes());
        // When playback isn't asked for, the saved item comes back at once, with startIndex 0 and
        // position_s 4 read as 4000 ms.
        MediaItemsResult r = result(lib.onPlaybackResumption(service.session, who, false));
        assertEquals("q1/2 0 4000", ((MediaItem) r.items.get(0)).mediaId + " " + r.startIndex + " " + r.startPositionMs);

        AtomicReference<Thread> t = new AtomicReference<>();
        boolean[] starts = {true};
        McNative.INSTANCE.setEngineForTest(() -> {
            t.set(Thread.currentThread());
            return starts[0];
        });
        // Playback is asked for while the engine is not running. The starter runs on its own
        // thread, yet the future stays pending and nothing is sent until the engine reports
        // active.
        ListenableFuture f = lib.onPlaybackResumption(service.session, who, true);
        join(t);
        assertFalse(f.isDone());
        assertTrue(sent.isEmpty());
        engine("{\"active\":true}");
        engine("{\"active\":true}");
        // Two active states send one "play", and the future then completes with the saved
        // position.
        assertEquals(List.of("play"), sent);
        assertEquals(4000, result(f).startPositionMs);
        // Engine already active: play at once.
        assertEquals("q1/2", ((MediaItem) result(lib.onPlaybackResumption(service.session, who, true)).items.get(0)).mediaId);
        assertEquals(List.of("play", "play"), sent);
        // The starter still runs when the engine is already active.
        join(t);

        // With no state pending and none arriving, the future waits 5000 ms of main-looper time.
        // It is still open at 4990 and completes with the saved item at 5000.
        McSession.pendingState = null;
        f = lib.onPlaybackResumption(service.session, who, true);
        join(t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4990));
        assertFalse(f.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(4000, result(f).startPositionMs);

        // When the starter reports failure, the future fails with IllegalStateException once the
        // main looper runs.
        starts[0] = false;
        f = lib.onPlaybackResumption(service.session, who, true);
        join(t);
        assertFalse(f.isDone());
        shadowOf(Looper.getMainLooper()).idle();
        try {
            result(f);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
