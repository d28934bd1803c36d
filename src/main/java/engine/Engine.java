package engine;

public final class Engine {
    public final ResourceRecycler recycler = new ResourceRecycler();
}
