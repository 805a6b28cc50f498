package unnamed;

/** A call held in McSession.pendingCalls until the engine state reports itself active. */
public interface PendingCall {
    void call();
}
