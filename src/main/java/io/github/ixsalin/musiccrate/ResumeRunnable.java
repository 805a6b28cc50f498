package io.github.ixsalin.musiccrate;

import unnamed.Completer;

/** Starts the engine for a playback resumption; a start that fails fails the resumption. */
public final class ResumeRunnable implements Runnable {
    private final PlaybackService service;
    private final PlaybackService.Library library;
    private final Completer completer;

    public ResumeRunnable(PlaybackService service, PlaybackService.Library library, Completer completer) {
        this.service = service;
        this.library = library;
        this.completer = completer;
    }

    @Override
    public void run() {
        if (!McNative.INSTANCE.startHeadless(service)) {
            library.handler.post(() -> completer.setException(new IllegalStateException("the player did not start")));
        }
    }
}
