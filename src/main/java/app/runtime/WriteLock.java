package app.runtime;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** A key's lock and the number of threads that hold or wait for it. */
public final class WriteLock {
    public final Lock lock = new ReentrantLock();
    /**
     * A plain int, so reads and updates are not atomic on their own.
     */
    public int interestedThreads;
}
