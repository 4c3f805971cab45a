package gengine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's list types: Hashes, Enodes, Addresses, Topics, Accounts, and the
 * base of Headers and Logs.
 */
public class Slice {
    final List<Object> items = new ArrayList<>();

    public void append(Object v) {
        items.add(v);
    }

    public Object get(long i) throws Exception {
        return items.get(index(i));
    }

    public void set(long i, Object v) throws Exception {
        items.set(index(i), v);
    }

    public long size() {
        return items.size();
    }

    private int index(long i) throws Exception {
        if (i < 0 || i >= items.size()) {
            throw new Exception("index " + i + " out of range, size " + items.size());
        }
        return (int) i;
    }
}
