/*
 * Adapts a Hashtable to ObjectMap, passing lookups, puts and removals straight through.
 * Index-based access is not supported. keys and values copy the current entries into new arrays in
 * the Hashtable's enumeration order, which need not match insertion order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ObjectTable2 implements ObjectMap {
    private Hashtable table = new Hashtable();

    public final void clear() {
        table.clear();
    }

    public final boolean containsKey(Object obj) {
        return table.containsKey(obj);
    }

    /**
     * Hashtable.contains compares values, not keys, using equals.
     */
    public final boolean containsValue(Object val) {
        return table.contains(val);
    }

    public final Object get(Object obj) {
        return table.get(obj);
    }

    @Override
    public final Object getKeyAt(int id) {
        // Throws an exception with a fixed message, catches it at once, prints its stack trace and
        // returns null; the same happens in getValueAt. Callers get no key, only a logged trace.
        try {
            throw new Exception("SHashtable: \u9519\u8bef\u8c03\u7528public Object getKey(int index)");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public final Object getValueAt(int id) {
        try {
            throw new Exception("SHashtable: \u9519\u8bef\u8c03\u7528public Object getValue(int index)");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final synchronized Object[] keys() {
        // The array is sized from size() before enumerating, so a put or remove made through the
        // table while copying would make the count disagree.
        Object[] result = new Object[table.size()];
        Enumeration e = table.keys();
        int idx = 0;
        while (e.hasMoreElements()) {
            result[idx++] = e.nextElement();
        }
        return result;
    }

    public final synchronized Object[] values() {
        Object[] result = new Object[table.size()];
        Enumeration e = table.elements();
        int idx = 0;
        while (e.hasMoreElements()) {
            result[idx++] = e.nextElement();
        }
        return result;
    }

    public final void put(Object key, Object value) {
        table.put(key, value);
    }

    public final void remove(Object obj) {
        table.remove(obj);
    }

    public final int size() {
        return table.size();
    }
}
