package providers;

public interface Provider {
    Object get();
}
