package storage;

public interface CacheWriter {
}
