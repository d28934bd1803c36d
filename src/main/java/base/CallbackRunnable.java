package base;

import app.dispatch.DispatchTask;
import app.runtime.SessionHolder;
import decoder.DecoderCounters;

/**
 * The decoder-disabled event posted by SessionHolder.postCallback. The listener is taken from the
 * holder when posted, so a later clearReferences does not drop an event already on its way; the
 * kind is not kept.
 */
public final class CallbackRunnable implements Runnable {
    private final Object listener;
    private final DecoderCounters counters;

    public CallbackRunnable(SessionHolder holder, DecoderCounters counters, int kind) {
        this.listener = holder.secondary;
        this.counters = counters;
    }

    @Override
    public void run() {
        // A new DispatchTask is created for each run, so posting this runnable twice delivers the
        // event twice.
        new DispatchTask(listener, counters, 13).run();
    }
}
