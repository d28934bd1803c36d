package providers;

import inject.ValueProvider;

/** Stands for a value provided later, once; the handler learns the provider when it comes. */
public final class LazyProvider {
    public static final ValueProvider NOT_PROVIDED = () -> null;
    public ValueProvider delegate = NOT_PROVIDED;
    public Handler handler;

    public LazyProvider(Handler handler) {
        this.handler = handler;
    }

    public interface Handler {
        void handle(ValueProvider provider);
    }
}
