package app.lock;

/**
 * The token the current thread holds. Singletons clear it while they build their dependencies
 * and put the previous one back afterwards.
 */
public final class LockToken {

    private static final ThreadLocal<LockToken> current = new ThreadLocal<>();

    private LockToken() {}

    /**
     * Makes token the current thread's token and returns the one it held before (null for none).
     */
    public static LockToken swap(LockToken token) {
        LockToken previous = current.get();
        current.set(token);
        return previous;
    }
}
