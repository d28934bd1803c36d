package engine;

public final class ResourceRecycler {
    public void recycle(Resource resource, boolean forceNextFrame) {
        resource.recycle();
    }
}
