package pools;

public interface Poolable {
    StateVerifier getVerifier();
}
