// Stand-in for the media session library's controller info: who is connecting (its package).
package unnamed;

public final class ControllerInfo {
    public static final class Remote {
        public final String name;

        Remote(String name) {
            this.name = name;
        }
    }

    public static final class Info {
        public final Remote remote;

        Info(Remote remote) {
            this.remote = remote;
        }
    }

    public final Info info;
    public ControllerSource handler;

    public ControllerInfo(String packageName) {
        this.info = new Info(new Remote(packageName));
    }
}
