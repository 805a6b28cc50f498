/*
 * Media library service that creates the app's McPlayer, publishes it in McSession and wraps it in
 * one library session that is handed to every controller. onCreate builds the player, the
 * tap-to-open intent and the bitmap loaders before the session; onDestroy stops the player, moves
 * it to an idle state, and unregisters and closes the session. The Library callbacks serve a
 * browsable root, a "recent" child read through Resumed.loadSaved, and playback resumption, which
 * waits on the engine state in McSession.
 */
package io.github.ixsalin.musiccrate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.session.MediaLibraryService;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

import unnamed.Completer;
import unnamed.ItemList;
import unnamed.SessionCallbacks;
import unnamed.PlayerBuilder;
import unnamed.ConnectionRecord;
import unnamed.CachingLoader;
import unnamed.PlayerOptions;
import unnamed.PendingResume;
import unnamed.Preconditions;
import unnamed.BitmapLoader;
import unnamed.Availability;
import unnamed.ResultTask;
import unnamed.ControllerInfo;
import unnamed.PlayerStateBuilder;
import unnamed.ListenableFuture;
import unnamed.MediaItemsResult;
import unnamed.PlayerState;
import unnamed.Clock;
import unnamed.ContentPosition;
import unnamed.SessionPlayer;
import unnamed.Factory;
import unnamed.Strings;
import unnamed.ClippingBuilder;
import unnamed.PlayerSession;
import unnamed.Clipping;
import unnamed.DrmBuilder;
import unnamed.LiveBuilder;
import unnamed.Callback;
import unnamed.Live;
import unnamed.SessionImpl;
import unnamed.ResultFuture;
import unnamed.MetadataBuilder;
import unnamed.FutureUtils;
import unnamed.RequestMetadata;
import unnamed.Metadata;
import unnamed.Status;
import unnamed.PlayerRunnable;
import unnamed.ConnectionSettings;
import unnamed.LibrarySessionBuilder;
import unnamed.ThreadFactory;
import unnamed.MediaItem;

/**
 * Media library service that hands the app's McPlayer to media controllers.
 */
public final class PlaybackService extends MediaLibraryService {

    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is null outside that span.
     */
    public ConnectionRecord session;

    /**
     * Both k and o return the single session for any controller.
     */
    @Override
    public final ConnectionRecord k(ControllerInfo controllerInfo) {
        return session;
    }

    @Override
    public final ConnectionRecord o(ControllerInfo controllerInfo) {
        return session;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        PlayerBuilder builder = new PlayerBuilder(this);
        // The check and the flag together allow one build per builder.
        Preconditions.checkArgument(!builder.built);
        PlayerOptions options = new PlayerOptions(builder);
        builder.built = true;
        options.notificationIcon = R.drawable.ic_notification;
        // Posted with the options only after the notification icon is set.
        Strings.post(S, new ResultTask(5, this, options));

        McPlayer player = new McPlayer(this);
        // Published before the stored state is applied, so McSession sees the player at once;
        // onDestroy clears it.
        McSession.player = player;
        // Apply the stored engine state (see McSession.pendingState)
        JSONObject pending = McSession.pendingState;
        if (pending != null) {
            player.apply(pending);
        }
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With SINGLE_TOP, an instance already on top receives the intent instead of a new one
        // being started. From API 31 a mutability flag is required, and here it is FLAG_IMMUTABLE.
        PendingIntent openApp = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Library callback = new Library();

        LibrarySessionBuilder librarySessionBuilder = new LibrarySessionBuilder(this, player, callback);
        // From API 31, checkState demands that openApp targets an activity.
        if (Build.VERSION.SDK_INT >= 31) {
            Preconditions.checkState(openApp.isActivity());
        }
        librarySessionBuilder.sessionActivity = openApp;
        Preconditions.checkArgument(!librarySessionBuilder.built);
        librarySessionBuilder.built = true;
        // The scale is read once and feeds both the default loader and the wrapper: scale 3 gives
        // a default at 5 and a wrapper at 3.
        int scale = SessionImpl.SCALE.get();
        BitmapLoader bitmapLoader = librarySessionBuilder.bitmapLoader;
        Context context = librarySessionBuilder.context;
        // Without a caller-supplied loader, a default is built at twice the scale less one, so
        // scale 2 gives 3. Either loader is then wrapped again below.
        if (bitmapLoader == null) {
            Factory defaultLoader = new Factory(context, 1);
            defaultLoader.scale = (scale * 2) - 1;
            bitmapLoader = new CachingLoader(defaultLoader);
            librarySessionBuilder.bitmapLoader = bitmapLoader;
        }
        librarySessionBuilder.bitmapLoader = new Callback(7, new Factory(bitmapLoader, scale));
        // The arguments are positional, so their order must match the ConnectionRecord
        // constructor.
        ConnectionRecord connectionRecord = new ConnectionRecord(context, librarySessionBuilder.sessionId, librarySessionBuilder.player, librarySessionBuilder.sessionActivity, librarySessionBuilder.settingsA, librarySessionBuilder.settingsB, librarySessionBuilder.settingsC, librarySessionBuilder.callbacks, librarySessionBuilder.sessionExtras, librarySessionBuilder.libraryExtras, librarySessionBuilder.bitmapLoader, librarySessionBuilder.allowNotification, librarySessionBuilder.ignoreFatal, librarySessionBuilder.flags);
        this.session = connectionRecord;
    }

    @Override
    public final void onDestroy() {
        // Cleared first, so McSession no longer hands out the player while it is torn down.
        McSession.player = null;
        ConnectionRecord record = this.session;
        if (record != null) {
            // The cast needs the session's player to be a SessionPlayer, and the targetState read
            // below further needs it to be the McPlayer set in onCreate.
            SessionPlayer sessionPlayer = (SessionPlayer) record.getPlayer();
            sessionPlayer.release();
            // Captured before stopping, so the idle state below keeps the pre-stop position and
            // timeline.
            PlayerState playerState = sessionPlayer.state;
            if (sessionPlayer.isCommandAvailable(32)) {
                sessionPlayer.stopPlayback();
                // With no pending commands, the state jumps to targetState. Otherwise a completed
                // future joins the queue, the captured state is set, and the future's listener
                // runs a PlayerRunnable through a ThreadFactory for this player.
                if (sessionPlayer.pendingCommands.isEmpty()) {
                    sessionPlayer.setStateInternal(((McPlayer) sessionPlayer).targetState, false, false);
                } else {
                    ResultFuture future = ResultFuture.COMPLETED;
                    sessionPlayer.pendingCommands.add(future);
                    sessionPlayer.setStateInternal(playerState, false, false);
                    future.addListener(new PlayerRunnable(sessionPlayer), new ThreadFactory(5, sessionPlayer));
                }
                // After closing and disposing the clock, the state is rebuilt as playback state 1
                // with IDLE availability, at the position computed from the captured state.
                sessionPlayer.closed = true;
                sessionPlayer.clock.dispose();
                PlayerStateBuilder idleState = sessionPlayer.state.buildUpon();
                idleState.playbackState = 1;
                idleState.availability = Availability.IDLE;
                Clock clock = sessionPlayer.clockRef;
                long startPlaybackPosition = SessionPlayer.computeStartPlaybackPosition(playerState.position.get(), playerState, clock);
                idleState.positionSupplier = new ContentPosition(startPlaybackPosition);
                idleState.timeline = playerState.timeline;
                sessionPlayer.state = new PlayerState(idleState);
            }
            // The registry entry is removed under LOCK before the close, and any exception is
            // swallowed so that super.onDestroy still runs.
            try {
                synchronized (ConnectionRecord.LOCK) {
                    ConnectionRecord.registry.remove(record.session.id);
                }
                record.session.close();
            } catch (Exception unused) {
            }
        }
        this.session = null;
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        SessionPlayer player;
        ConnectionRecord record = this.session;
        PlayerSession session = record != null ? record.getPlayer() : null;
        if (session != null) {
            player = (SessionPlayer) session;
            // The service keeps running only when the player asks to be kept alive and its status
            // is neither 4 nor 1; having no session, or any other case, stops it.
            if (player.shouldKeepAlive() && player.playbackStatus() != 4 && player.playbackStatus() != 1) {
                return;
            }
        }
        stopSelf();
    }

    public static final class Companion {}

    public final class Library implements SessionCallbacks {
        /**
         * Main-looper handler for the delayed task posted in onPlaybackResumption.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final ResultFuture onConnect(ConnectionRecord session, ControllerInfo controller, ConnectionSettings connectionHints) {
            // A controller asking for recent items is refused when nothing is saved. Otherwise the
            // root item is named "recent" or "root" and is browsable but not playable.
            boolean recent = connectionHints != null && connectionHints.recent;
            if (recent && Resumed.loadSaved(PlaybackService.this) == null) {
                return FutureUtils.immediate(Status.of(-6));
            }
            ClippingBuilder clipping = new ClippingBuilder();
            DrmBuilder drm = new DrmBuilder();
            LiveBuilder liveConfigBuilder = new LiveBuilder();
            MetadataBuilder metadata = new MetadataBuilder();
            metadata.isBrowsable = Boolean.TRUE;
            metadata.isPlayable = Boolean.FALSE;
            Metadata itemMetadata = new Metadata(metadata);
            Preconditions.checkArgument(drm.licenseUri == null || drm.scheme != null);
            MediaItem mediaItem = new MediaItem(recent ? "recent" : "root", new Clipping(clipping), null, new Live(liveConfigBuilder), itemMetadata, RequestMetadata.EMPTY);
            Status.validate(mediaItem);
            return FutureUtils.immediate(new Status(0, SystemClock.elapsedRealtime(), connectionHints, null, mediaItem, 2));
        }

        @Override
        public final ResultFuture onGetLibraryRoot(ConnectionRecord session, ControllerInfo browser, String root, ConnectionSettings params) {
            List children = CollectionsKt.emptyList();
            // Only the "recent" root with a saved item gets a child; every other id gets an empty
            // list.
            if (root.equals("recent")) {
                PlaybackService playbackService = PlaybackService.this;
                Resumed.Saved saved = Resumed.loadSaved(playbackService);
                MediaItem mediaItem = saved != null ? saved.item : null;
                if (mediaItem != null) {
                    children = CollectionsKt.listOf(mediaItem);
                }
            }
            return FutureUtils.immediate(Status.childrenOf(ItemList.copyOf(children), params));
        }

        @Override
        public final ListenableFuture onPlaybackResumption(ConnectionRecord session, ControllerInfo controller, boolean isForPlayback) {
            PlaybackService playbackService = PlaybackService.this;
            Resumed.Saved saved = Resumed.loadSaved(playbackService);
            // The log line names the calling controller and says whether anything was saved.
            StringBuilder message = new StringBuilder()
                    .append("resume asked by ").append(controller.info.remote.name)
                    .append(" (to play: ").append(isForPlayback)
                    .append("): ").append(saved == null ? "nothing kept" : "kept");
            Log.i("music-crate", message.toString());
            if (saved == null) {
                return FutureUtils.failed(new UnsupportedOperationException("nothing to resume"));
            }
            // For a query not meant to play, the saved item returns at once as a one-item list,
            // starting at index 0 at the saved position.
            if (!isForPlayback) {
                return FutureUtils.immediate(new MediaItemsResult(CollectionsKt.listOf(saved.item), 0, saved.positionMs));
            }
            Completer completer = new Completer();
            PendingResume pendingResume = new PendingResume(0, completer, saved);
            JSONObject state = McSession.pendingState;
            // The resume call runs now if the last engine state is active; otherwise it waits in
            // McSession.pendingCalls.
            if (state != null && state.optBoolean("active")) {
                pendingResume.call();
            } else {
                McSession.pendingCalls.add(pendingResume);
            }
            ResultTask resultTask = new ResultTask(7, completer, saved);
            // Whatever the thread does, a task holding the same completer and saved item is posted
            // to run 5000 ms later on the main looper.
            this.handler.postDelayed(resultTask, 5000L);
            new Thread(new ResumeRunnable(playbackService, this, completer), "mc resume").start();
            // The completer is returned unfinished; the pending call, the delayed task and the "mc
            // resume" thread all hold it.
            return completer;
        }
    }
}
