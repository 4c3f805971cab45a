/*
 * Go-side list of Log entries, as returned by GengineClient.filterLogs: size gives the count and
 * get fetches one by a long index, throwing when native code rejects it.
 */
package io.renleno.gengine;

import go.Seq;

public final class Logs implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Logs(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public Logs() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public native Log get(long index) throws Exception;
    public native long size();
    
    /**
     * All Logs instances compare equal and share one hash code, because only the type is checked.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Logs)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Logs").append("{");
        return b.append("}").toString();
    }
}
