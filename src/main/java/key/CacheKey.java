package key;

public interface CacheKey {
}
