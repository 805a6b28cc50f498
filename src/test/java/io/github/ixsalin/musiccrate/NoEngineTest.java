package io.github.ixsalin.musiccrate;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The native bridge without its library: this sandbox (another graphics mode, so another class
 * loader) never loads the engine, so its natives are not linked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoEngineTest {

    @Test
    public void missingLibraryAnswersFalse() {
        McNative.INSTANCE.activityOpened();
        assertFalse(McNative.INSTANCE.engineReady());
        assertFalse(McNative.INSTANCE.send("play", 0.0));
    }
}
