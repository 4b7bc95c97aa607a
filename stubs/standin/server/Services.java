package standin.server;

/**
 * The handler classes of the stand-in server; each registers its calls in a static block.
 * Add one line per service class.
 */
final class Services {
    static final String[] CLASSES = {
            "standin.server.LoginServices",
            "standin.server.ConfigServices",
    };

    private Services() {
    }
}
