/*
 * Holds the Executor that CrashController is given.
 */
package crash;

import java.util.concurrent.Executor;

public final class CrashWorker {
    public final Executor executor;

    public CrashWorker(Executor executor) {
        this.executor = executor;
    }
}
