package transport;

import engine.DefaultHandler;
import providers.Provider;
import strategy.DefaultStrategy;

public final class TransportRuntime {
    public final DefaultStrategy eventClock;
    public final DefaultHandler uptimeClock;
    public final DefaultScheduling scheduling;
    public final Uploader uploader;
    public final Provider initializerProvider;

    public TransportRuntime(DefaultStrategy eventClock, DefaultHandler uptimeClock, DefaultScheduling scheduling,
            Uploader uploader, Provider initializerProvider) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduling = scheduling;
        this.uploader = uploader;
        this.initializerProvider = initializerProvider;
    }
}
