package unnamed;

/** Takes McNative's commands in place of the engine; answers a Boolean. */
public interface CommandSink {
    Object onCommand(String name, double value);
}
