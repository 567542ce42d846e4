package app.support;

/**
 * Shared state of the component helpers: the main thread, looked up once on first use.
 */
public final class ComponentSupport {
    public static Thread mainThread;

    private ComponentSupport() {
    }
}
