/*
 * Map contract with lookup by key, positional access to keys and values by index, and bulk arrays
 * of both.
 */
package unnamed;

public interface ObjectMap {
    public void clear();
    public void put(Object key, Object value);
    public void remove(Object key);
    public Object getKeyAt(int index);
    public Object getValueAt(int index);
    public int size();
    public Object get(Object key);
    public Object[] keys();
    public Object[] values();
    public boolean containsKey(Object key);
    public boolean containsValue(Object value);
}
