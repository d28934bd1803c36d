/*
 * Supplies an object on each call to get.
 */
package di;

public interface Factory {
    Object get();
}
