/*
 * Java handle for a Go-side list of Enode values, addressed only by refnum; append, get, set and
 * size all go through native methods that act on that Go list.
 */
package io.renleno.gengine;

import go.Seq;

public final class Enodes implements Seq.Proxy {
    static { Gengine.touch(); }
    
    /**
     * Key into the Seq reference table and the only state on this side, so equals, hashCode and
     * toString below cannot see the list contents.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * size is passed to __NewEnodes, while the no-argument constructor calls __NewEnodesEmpty
     * instead.
     */
    public Enodes(long size) {
        this.refnum = __NewEnodes(size);
        Seq.trackGoRef(refnum, this);
    }
    
    public Enodes() {
        this.refnum = __NewEnodesEmpty();
        Seq.trackGoRef(refnum, this);
    }
    
    Enodes(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewEnodes(long size);
    private static native int __NewEnodesEmpty();
    
    public native void append(Enode t);
    public native Enode get(long i) throws Exception;
    public native void set(long i, Enode v) throws Exception;
    public native long size();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Enodes)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Enodes").append("{");
        return b.append("}").toString();
    }
}
