/*
 * Packs one of several deferred jobs into a Runnable: a constructor records a mode plus up to four
 * arguments as untyped objects, and run() switches on the mode, casts the arguments back and
 * performs that job. The jobs include turning loaded bitmaps into item lists once every image load
 * has finished, checking a controller's permission before dispatching a command or answering a
 * result holder, redirecting a command to another controller, completing futures, registering
 * controllers and releasing a surface. Which slot holds which object depends on the constructor
 * used, so the casts in each case must match the constructor that set that mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// Each mode runs a different deferred task on the four stored arguments.
public final class ActionRunnable implements Runnable {
   /**
    * Selects the branch of run(); values 0 to 14 have their own case, and any other value runs the
    * surface-release branch.
    */
   public final int mode;


    /**
     * These four slots hold the job's arguments; their types and order differ by mode, and run()
     * casts each slot to the type its case expects.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    /**
     * Builds a mode 3 job; the bundle lands in the fourth slot, where case 3 reads it as search
     * parameters, and the trailing byte only tells this signature apart from the mode 2
     * constructor with the same leading parameters.
     */
    public ActionRunnable(ControllerStub controllerStub, ControllerKey controllerInfo, ResultHolder resultHolder, String method, Bundle bundle, byte ignored) {
        this.mode = 3;
        this.primary = controllerStub;
        this.secondary = controllerInfo;
        this.tertiary = resultHolder;
        this.quaternary = bundle;
    }

    /**
     * General constructor for modes with no dedicated one, such as 1, 7, 10, 11, 13, 14 and the
     * surface release; callers must pass the slots in the order the matching case casts them.
     */
    public ActionRunnable(
        Object primary,
        Object secondary,
        Object tertiary,
        Object quaternary,
        int mode
    ) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    /**
     * Builds a mode 0 job from an item list, the parallel list of image futures, a counter and a
     * completer; the stub argument is not kept.
     */
    public ActionRunnable(ControllerStub controllerStub, AtomicInteger index, ItemList mediaItems, ArrayList loadImages, Completer completer) {
        this.mode = 0;
        this.primary = index;
        this.secondary = mediaItems;
        this.tertiary = loadImages;
        this.quaternary = completer;
    }

    /**
     * Builds a mode 2 job; the fourth slot gets the method string, which case 2 uses as the custom
     * command name, and the bundle is not stored.
     */
    public ActionRunnable(ControllerStub controllerStub, ControllerKey controllerKey, ResultHolder resultHolder, String method, Bundle bundle) {
        this.mode = 2;
        this.primary = controllerStub;
        this.secondary = controllerKey;
        this.tertiary = resultHolder;
        this.quaternary = method;
    }

    /**
     * Builds a mode 6 job; the connection record is not stored, and the method string goes to the
     * second slot as the command key that case 6 passes on.
     */
    public ActionRunnable(ServiceConnector serviceConnector, ConnectionRecord connectionRecord, String method, Bundle extras, SessionResult sessionResult) {
        this.mode = 6;
        this.primary = serviceConnector;
        this.secondary = method;
        this.tertiary = extras;
        this.quaternary = sessionResult;
    }

    /**
     * Builds a job for a mode chosen by the caller; the completer always goes to the fourth slot,
     * which cases 5 and 12 read back as a Completer, and the other two objects go to the second
     * and third slots.
     */
    public ActionRunnable(SessionImpl sessionImpl, Completer completer, Object controllerInfo, Object resultHolder, int mode) {
        this.mode = mode;
        this.primary = sessionImpl;
        this.quaternary = completer;
        this.secondary = controllerInfo;
        this.tertiary = resultHolder;
    }

    /**
     * Builds a mode 9 job; the counter goes to the first slot and the request to the second, the
     * reverse of the parameter order.
     */
    public ActionRunnable(BrowseRequest browseRequest, AtomicInteger index, ArrayList mediaItems, ArrayList loadImages) {
        this.mode = 9;
        this.secondary = browseRequest;
        this.primary = index;
        this.tertiary = mediaItems;
        this.quaternary = loadImages;
    }

    @Override
    public final void run() {
        // Each case casts the slots back to the types its constructor stored; a slot of the wrong
        // type raises ClassCastException here, on the thread running the job.
        switch (this.mode) {
            case 0:
                AtomicInteger index = (AtomicInteger) this.primary;
                ItemList mediaItems = (ItemList) this.secondary;
                ArrayList loadImages = (ArrayList) this.tertiary;
                // incrementAndGet counts each call once even across threads, and only the call
                // that reaches the item count goes on; with 3 items the first two calls see 1 and
                // 2 and do nothing, and the third sees 3 and builds the list.
                if (index.incrementAndGet() == mediaItems.size()) {
                    ArrayList mediaItemInfos = new ArrayList();
                    // Futures are matched to items by position, so future i belongs to item i.
                    for (int i = 0; i < loadImages.size(); ++i) {
                        MediaItem mediaItem = (MediaItem) mediaItems.get(i);
                        ObservableFuture imageFuture = (ObservableFuture) loadImages.get(i);
                        Bitmap bitmap = null;
                        // A null future means that item had no image load; the item is still
                        // converted, with a null bitmap.
                        if (imageFuture != null) {
                            try {
                                // A cancelled or failed load is logged and the item keeps a null
                                // bitmap rather than being dropped.
                                bitmap = (Bitmap) FutureUtils.getDoneValue(imageFuture);
                            } catch (CancellationException | ExecutionException e) {
                                Logger.log("MLSLegacyStub", "Failed to get bitmap", e);
                            }
                        }
                        mediaItemInfos.add(MediaUtils.convertItem(mediaItem, bitmap));
                    }
                    ((Completer) this.quaternary).set(mediaItemInfos);
                }
                break;

            case 1:
                ControllerStub stub = (ControllerStub) this.primary;
                ControllerKey controllerKey = (ControllerKey) this.secondary;
                Bundle playlistContext = (Bundle) this.tertiary;
                String method = (String) this.quaternary;
                SessionImpl sessionImpl = stub.sessionImpl;
                ConnectionManager controllerManager = stub.connectionManager;
                // An unknown key yields no controller and the command is dropped without a reply;
                // a known controller also needs permission for command code 50001 before the
                // command and its converted extras are dispatched.
                ControllerInfo controllerInfo = controllerManager.getController(controllerKey);
                if (controllerInfo != null && controllerManager.isCommandAllowed(controllerInfo, 50001)) {
                    sessionImpl.dispatchCommand(controllerInfo, method, MediaUtils.convertExtras(sessionImpl.extrasContext, playlistContext));
                }
                break;
            case 2:
                ControllerStub stub2 = (ControllerStub) this.primary;
                ControllerKey controllerKey2 = (ControllerKey) this.secondary;
                ResultHolder resultHolder = (ResultHolder) this.tertiary;
                String mediaId = (String) this.quaternary;
                ConnectionManager controllerManager2 = stub2.connectionManager;
                ControllerInfo controllerInfo2 = controllerManager2.getController(controllerKey2);
                // Both an unknown controller and a controller not allowed this custom command,
                // checked with empty extras, get an error sent back.
                if (controllerInfo2 == null) {
                    resultHolder.sendError();
                } else if (!controllerManager2.isCustomCommandAllowed(controllerInfo2, new PlaybackCommand(mediaId, Bundle.EMPTY))) {
                    resultHolder.sendError();
                } else {
                    SessionImpl sessionImpl2 = stub2.sessionImpl;
                    SessionCallbacks sessionCallbacks = sessionImpl2.callbacks;
                    sessionImpl2.prepareCall(controllerInfo2);
                    // getClass() throws NullPointerException if the session has no callbacks, so
                    // the job stops before any result is sent.
                    sessionCallbacks.getClass();
                    // The result is an already-completed future carrying code -6, so the listener
                    // below runs at once on the direct executor and forwards it to the result
                    // holder.
                    ResultFuture resultFuture = FutureUtils.immediate(new ErrorResult(-6));
                    resultFuture.addListener(new ResultTask(0, resultFuture, resultHolder), DirectExecutor.INSTANCE);
                }
                break;
            case 3:
                ControllerStub stub3 = (ControllerStub) this.primary;
                ControllerKey controllerKey3 = (ControllerKey) this.secondary;
                ResultHolder resultHolder2 = (ResultHolder) this.tertiary;
                Bundle searchParams = (Bundle) this.quaternary;
                ControllerInfo controllerInfo3 = stub3.connectionManager.getController(controllerKey3);
                // Three guards send a null result: an unknown controller, a controller whose
                // handler is not a ControllerQueue, and a controller lacking permission for code
                // 50005.
                if (controllerInfo3 == null) {
                    resultHolder2.sendResult(null);
                } else if (!(controllerInfo3.handler instanceof ControllerQueue)) {
                    resultHolder2.sendResult(null);
                } else if (!stub3.connectionManager.isCommandAllowed(controllerInfo3, 50005)) {
                    resultHolder2.sendResult(null);
                } else {
                    ControllerQueue queue = (ControllerQueue) controllerInfo3.handler;
                    // The event list is guarded by the queue's own lock, so the add must stay
                    // inside this block.
                    synchronized (queue.lock) {
                        queue.events.add(new Event(7));
                    }
                    MediaUtils.convertExtras(stub3.sessionImpl.extrasContext, searchParams);
                    stub3.sessionImpl.dispatchRequest(controllerInfo3);
                }
                break;
            case 4:
                SessionImpl sessionImpl2 = (SessionImpl) this.primary;
                ControllerInfo requestingController = (ControllerInfo) this.secondary;
                String commandName = (String) this.tertiary;
                ControllerAction callback = (ControllerAction) this.quaternary;
                ControllerInfo targetController = requestingController;
                // Without redirection the command runs for the requesting controller itself.
                if (sessionImpl2.redirectEnabled && sessionImpl2.shouldRedirect(requestingController)) {
                    ControllerInfo foundController = null;
                    // Active connections are searched before known ones, and the first controller
                    // accepted by isRedirectTarget wins.
                    ItemList activeControllers = sessionImpl2.activeConnections.controllerStore.snapshot();
                    for (int i = 0; i < activeControllers.size(); ++i) {
                        ControllerInfo candidate = (ControllerInfo) activeControllers.get(i);
                        if (SessionImpl.isRedirectTarget(candidate)) {
                            foundController = candidate;
                            break;
                        }
                    }
                    if (foundController == null) {
                        ItemList knownControllers = sessionImpl2.knownConnections.controllerList.snapshot();
                        for (int i = 0; i < knownControllers.size(); ++i) {
                            ControllerInfo info = (ControllerInfo) knownControllers.get(i);
                            if (SessionImpl.isRedirectTarget(info)) {
                                foundController = info;
                                break;
                            }
                        }
                    }
                    // If redirection applies but no target is found, the command is dropped and
                    // nothing runs.
                    if (foundController == null) {
                        break;
                    }
                    targetController = foundController;
                }
                // The command name and callback are wrapped in a mode 3 Disposable and run for the
                // chosen controller.
                sessionImpl2.runForController(targetController, new Disposable(sessionImpl2, commandName, callback, 3));
                break;

            case 5:
                SessionImpl sessionImpl3 = (SessionImpl) this.primary;
                Completer completer = (Completer) this.quaternary;
                ControllerInfo failedController = (ControllerInfo) this.secondary;
                String failedCommand = (String) this.tertiary;
                Status status = (Status) SessionImpl.getResultOrNull(completer);
                // A null status counts as a failure just like a non-zero code, so only a status
                // with code 0 avoids onCommandFailed.
                if (status == null || status.code != 0) {
                    sessionImpl3.onCommandFailed(failedController, failedCommand);
                }
                break;
            case 6:
                ServiceConnector serviceConnector = (ServiceConnector) this.primary;
                String commandKey = (String) this.secondary;
                Bundle extras = (Bundle) this.tertiary;
                SessionResult sessionResult = (SessionResult) this.quaternary;
                // The work is handed to the connector's executor rather than run on the current
                // thread.
                serviceConnector.executor.execute(new Task(serviceConnector, sessionResult, commandKey, extras));
                break;
            case 7:
                ServiceConnector sc = (ServiceConnector) this.primary;
                PendingResult deferredResult = (PendingResult) this.secondary;
                PendingCommand pendingCommand = (PendingCommand) this.tertiary;
                ConnectionRecord connection = (ConnectionRecord) this.quaternary;
                try {
                    // A zero timeout means the pending result must already be complete; if it is
                    // not, TimeoutException reaches the catch and the connection is reported
                    // failed, as it is for cancellation, failure and interruption.
                    SessionResult resolvedResult = (SessionResult) deferredResult.get(0, TimeUnit.MILLISECONDS);
                    if (sc.shouldNotify(connection)) {
                        // When the connector says to notify this connection, the command's key is
                        // marked inactive before the controller handles the command.
                        pendingCommand.owner.setActive(pendingCommand.key, false);
                    }
                    resolvedResult.controller.handleCommand(pendingCommand);
                } catch (CancellationException | ExecutionException | InterruptedException
                         | TimeoutException e) {
                    sc.listener.onConnectionFailed(connection);
                }
                break;
            case 8:
                SessionImpl sessionImpl5 = (SessionImpl) this.primary;
                CompleterHandle handle = (CompleterHandle) this.secondary;
                ControllerInfo clientController = (ControllerInfo) this.tertiary;
                ControllerCallback clientCallback = (ControllerCallback) this.quaternary;
                try {
                    // The handle receives either the call's result or any RuntimeException it
                    // throws; an Error is not caught and propagates out of run().
                    handle.set(sessionImpl5.handleCall(clientController, clientCallback));
                } catch (RuntimeException e) {
                    handle.setException(e);
                }
                break;

            case 9:
                BrowseRequest browseReq = (BrowseRequest) this.secondary;
                AtomicInteger counter = (AtomicInteger) this.primary;
                ArrayList items = (ArrayList) this.tertiary;
                ArrayList futures = (ArrayList) this.quaternary;

                // Same counting rule as case 0: only the call that brings the counter to the item
                // count builds the list and hands it to the request's target.
                if (counter.incrementAndGet() == items.size()) {
                    ArrayList itemInfos = new ArrayList();
                    for (int i = 0; i < futures.size(); ++i) {
                        MediaItem item = (MediaItem) items.get(i);
                        ObservableFuture future = (ObservableFuture) futures.get(i);
                        Bitmap bmp = null;
                        if (future != null) {
                            try {
                                bmp = (Bitmap) FutureUtils.getDoneValue(future);
                            } catch (CancellationException | ExecutionException e2) {
                                Logger.log("MediaSessionLegacyStub", "Failed to get bitmap", e2);
                            }
                        }
                        MediaItemInfo info = MediaUtils.toItemInfo(item, bmp);
                        // Each converted item is wrapped together with its position i in the list.
                        itemInfos.add(new ItemWrapper(null, info, i));
                    }
                    ((SessionInterface) browseReq.target).delegate.setItems(itemInfos);
                }
                break;
            case 10:
                ControllerStub stub6 = (ControllerStub) this.primary;
                ControllerInfo controllerInfo5 = (ControllerInfo) this.secondary;
                AtomicReference atomicReference = (AtomicReference) this.tertiary;
                Promise promise = (Promise) this.quaternary;
                // Requests the controller asynchronously; when the future completes, the
                // Continuation passes its outcome to a Callback holding the atomic reference and
                // the promise, on the direct executor.
                ObservableFuture future2 = stub6.session.requestController(controllerInfo5);
                Callback callback2 = new Callback(26, atomicReference, promise);
                DirectExecutor executor = DirectExecutor.INSTANCE;
                future2.addListener(new Continuation(0, future2, callback2), executor);
                break;
            case 11:
                ControllerStub stub7 = (ControllerStub) this.primary;
                ControllerKey controllerKey5 = (ControllerKey) this.secondary;
                ControllerInfo controllerInfo6 = (ControllerInfo) this.tertiary;
                ParamsHolder paramsHolder = (ParamsHolder) this.quaternary;
                // Registration is skipped once the session is released, so a late job adds no
                // controller to it.
                if (!stub7.session.isReleased()) {
                    stub7.connectionManager.addController(
                        controllerKey5,
                        controllerInfo6,
                        paramsHolder.commandCodes,
                        paramsHolder.customCommandNames
                    );
                }
                break;
            case 12:
                SessionImpl session = (SessionImpl) this.primary;
                Completer completer2 = (Completer) this.quaternary;
                FutureConsumer consumer = (FutureConsumer) this.secondary;
                ObservableFuture future3 = (ObservableFuture) this.tertiary;
                // A released session completes the completer with null without calling the
                // consumer; otherwise the consumer gets the future, and any Throwable it throws
                // becomes the completer's exception instead of escaping run().
                if (session.isReleased()) {
                    completer2.set(null);
                } else {
                    try {
                        consumer.accept(future3);
                        completer2.set(null);
                    } catch (Throwable e) {
                        completer2.setException(e);
                    }
                }
                break;
            case 13:
                SessionImpl session2 = (SessionImpl) this.primary;
                Dispatcher dispatcher = (Dispatcher) this.secondary;
                ControllerInfo controller = (ControllerInfo) this.tertiary;
                List controllers = (List) this.quaternary;
                // prepareDispatch runs before dispatch, and both are skipped on a released
                // session.
                if (!session2.isReleased()) {
                    session2.prepareDispatch();
                    dispatcher.dispatch(session2.dispatchTarget, controller, controllers);
                }
                break;
            case 14:
                SessionStore store = (SessionStore) this.primary;
                SessionImpl session3 = (SessionImpl) this.secondary;
                ControllerInfo controller2 = (ControllerInfo) this.tertiary;
                Releasable releasable = (Releasable) this.quaternary;
                // On a released session the controller is dropped from the store and its resource
                // is closed through Closer.closeQuietly.
                if (session3.isReleased()) {
                    store.controllers.remove(controller2);
                    Closer.closeQuietly(releasable);
                } else {
                    // Otherwise the controller is requested, and once the future completes the
                    // Transaction, carrying store, controller, session and resource, handles the
                    // outcome on an executor built from the store.
                    ObservableFuture future4 = session3.requestController(controller2);
                    Transaction callback3 = new Transaction();
                    callback3.store = store;
                    callback3.controller = controller2;
                    callback3.session = session3;
                    callback3.resource = releasable;
                    StoreExecutor executor2 = new StoreExecutor(4, store);
                    future4.addListener(new Continuation(0, future4, callback3), executor2);
                }
                break;
            default:
                // Any mode without its own case releases a surface.
                SurfaceOwner surfaceOwner = (SurfaceOwner) this.primary;
                Surface surface = (Surface) this.secondary;
                Callback2 surfaceCallback = (Callback2) this.tertiary;
                SurfaceCallback surfaceTextureListener = (SurfaceCallback) this.quaternary;
                Logger.log("TextureViewImpl", "Safe to release surface.");
                Disposable disposable = surfaceOwner.releaseDisposable;
                // The pending disposable is disposed and then cleared, so a later release does not
                // dispose it again.
                if (disposable != null) {
                    disposable.dispose();
                    surfaceOwner.releaseDisposable = null;
                }
                surface.release();
                // Pending callbacks are cleared only when they are the same instances this job
                // captured, so a callback set after the job was created is kept.
                if (surfaceOwner.pendingCallback == surfaceCallback) {
                    surfaceOwner.pendingCallback = null;
                }
                if (surfaceOwner.pendingSurfaceCallback == surfaceTextureListener) {
                    surfaceOwner.pendingSurfaceCallback = null;
                }
                break;
        }

    }
}
