// Stand-in for the media library's pending-operation listener: once the queued command is done,
// the player's own state is published.
package unnamed;

public final class PlayerRunnable implements Runnable {
    private final SessionPlayer player;

    public PlayerRunnable(SessionPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.pendingCommands.remove(ResultFuture.COMPLETED);
        player.invalidateState();
    }
}
