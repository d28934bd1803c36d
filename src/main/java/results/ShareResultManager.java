package results;

import java.util.concurrent.atomic.AtomicBoolean;

import plugin.MethodResultWrapper;

public final class ShareResultManager {
    public final AtomicBoolean completed = new AtomicBoolean(true);
    public MethodResultWrapper callback;
}
