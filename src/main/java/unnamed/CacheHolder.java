package unnamed;

import java.util.Hashtable;

/**
 * The storage field is never set here.
 */
public final class CacheHolder {
    public Painter storage;

    public CacheHolder() {
        new Hashtable();
    }
}
