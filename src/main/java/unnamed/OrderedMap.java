/*
 * Insertion-ordered map. keyList and valueList hold entries in order, indexMap gives each key's
 * position there, and valueMap serves lookups. keys() and values() build arrays lazily and reuse
 * them until the next change.
 */
package unnamed;

import java.util.Hashtable;

public final class OrderedMap implements ObjectMap {
    
    private Hashtable valueMap;
    private Hashtable indexMap;
    private ObjectVector keyList;
    private ObjectVector valueList;
    private Object[] keysCache;
    private Object[] valuesCache;

    {
        valueMap = new Hashtable();
        indexMap = new Hashtable();
        keyList = new ObjectVector(this);
        valueList = new ObjectVector(this);
    }

    public final synchronized void clear() {
        valueMap.clear();
        indexMap.clear();
        keyList.removeAllElements();
        valueList.removeAllElements();
        keysCache = null;
        valuesCache = null;
    }

    /**
     * Removing first means re-putting an existing key moves it to the end, with its new value.
     */
    public final synchronized void put(Object key, Object value) {
        remove(key);
        keyList.addElement(key);
        valueList.addElement(value);
        indexMap.put(key, new Integer(keyList.size() - 1));
        valueMap.put(key, value);
        keysCache = null;
        valuesCache = null;
    }

    public final synchronized void remove(Object key) {
        Integer index;
        if ((index = (Integer)indexMap.get(key)) != null) {
            keyList.removeElementAt(index.intValue());
            valueList.removeElementAt(index.intValue());
            valueMap.remove(key);
            indexMap.remove(key);
            // Keys after the removed slot shift down by one, so their stored positions are
            // rewritten. For example, with keys A, B and C, removing A gives B index 0 and C index
            // 1.
            for (int i = index.intValue(); i < keyList.size(); i++) {
                indexMap.put(keyList.elementAt(i), new Integer(i));
            }
        }
        keysCache = null;
        valuesCache = null;
    }

    public final Object getKeyAt(int index) {
        return keyList.elementAt(index);
    }

    public final Object getValueAt(int index) {
        return valueList.elementAt(index);
    }

    public final int size() {
        return keyList.size();
    }

    public final Object get(Object key) {
        return valueMap.get(key);
    }

    /**
     * The same array instance is returned until the next put, remove or clear.
     */
    public final Object[] keys() {
        if (keysCache == null) {
            keysCache = keyList.toArray();
        }
        return keysCache;
    }

    public final Object[] values() {
        if (valuesCache == null) {
            valuesCache = valueList.toArray();
        }
        return valuesCache;
    }

    public final boolean containsKey(Object key) {
        return valueMap.containsKey(key);
    }

    public final boolean containsValue(Object value) {
        // Hashtable.contains searches values, not keys.
        return valueMap.contains(value);
    }
}
