package pools;

public final class StateVerifier {
}
