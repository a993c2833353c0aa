// Stand-in for the rendering engine's hash table keeping its values in an array.
package ice.util.alg;

import java.util.LinkedHashMap;

public class HashArray {
    private final LinkedHashMap map;

    public HashArray() { this(16); }
    public HashArray(int capacity) { map = new LinkedHashMap(Math.max(capacity, 1)); }

    public void put(Object key, Object value) { map.put(key, value); }
    public Object get(Object key) { return map.get(key); }
    public void clear() { map.clear(); }
    public Object[] getValues() { return map.values().toArray(); }
}
