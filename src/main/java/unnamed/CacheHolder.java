/*
 * Holds a single Painter reference in a public field, with no behaviour of its own.
 */
package unnamed;

public final class CacheHolder {
    public Painter storage;
}
