/*
 * Holds pooled objects in a deque; recycle empties an entry's references before queuing it for
 * reuse.
 */
package app.runtime;

import java.util.ArrayDeque;

import pooling.PooledEntry;

public final class ObjectPool {
    public final ArrayDeque queue;

    public ObjectPool(int kind) {
        switch (kind) {
            case 1:
                // Kind 1 starts with the smallest capacity, and any other kind uses ArrayDeque's
                // default.
                this.queue = new ArrayDeque(0);
                break;
            default:
                this.queue = new ArrayDeque();
                break;
        }
    }

    public synchronized void recycle(PooledEntry value) {
        // Clearing both fields means a queued entry keeps no data or target alive while it waits.
        value.data = null;
        value.target = null;
        this.queue.offer(value);
    }
}
