package pooling;

public class PooledEntry {
    public Object data;
    public Object target;
}
