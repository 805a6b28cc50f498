package io.github.ixsalin.musiccrate;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.Notifier;

public final class McSession {
    /**
     * PlaybackService.onCreate sets this and onDestroy clears it, so it is null whenever no
     * service exists.
     */
    public static McPlayer player;

    /** Last known engine state; applied to a newly created McPlayer. */
    public static JSONObject pendingState;

    /** Work held back until the engine state reports itself active. */
    public static final ArrayList pendingCalls = new ArrayList<>();

    /**
     * MainActivity.onCreate assigns this.
     */
    public static Notifier notifier;
}
