// Stand-in for the media library's executor that runs on the player's thread.
package unnamed;

import java.util.concurrent.Executor;

public final class ThreadFactory implements Executor {
    public final int mode;
    private final SessionPlayer player;

    public ThreadFactory(int mode, SessionPlayer player) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public void execute(Runnable r) {
        player.clock.handler.post(r);
    }
}
