package engine;

public interface Resource {
    int getSize();

    void recycle();
}
