/*
 * Read-only Go-side list of Header values: size gives the count and get fetches one by a long
 * index, throwing when native code rejects it; the public constructor asks __New for a new list.
 */
package io.renleno.gengine;

import go.Seq;

public final class Headers implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Headers(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public Headers() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public native Header get(long index) throws Exception;
    public native long size();
    
    /**
     * Contents are ignored, so every Headers instance equals every other and all share one hash
     * code.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Headers)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Headers").append("{");
        return b.append("}").toString();
    }
}
