package unnamed;

/** Takes McNative.startHeadless's place; answers a Boolean. */
public interface TestEngine {
    Object start();
}
