/*
 * Go-side list of Hash values: size reports its length, append adds at the end, and get and set
 * address it by a long index, throwing when the native side rejects the index.
 */
package io.renleno.gengine;

import go.Seq;

public final class Hashes implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * size goes to __NewHashes, while the no-argument constructor calls __NewHashesEmpty.
     */
    public Hashes(long size) {
        this.refnum = __NewHashes(size);
        Seq.trackGoRef(refnum, this);
    }
    
    public Hashes() {
        this.refnum = __NewHashesEmpty();
        Seq.trackGoRef(refnum, this);
    }
    
    Hashes(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewHashes(long size);
    private static native int __NewHashesEmpty();
    
    public native void append(Hash t);
    public native Hash get(long i) throws Exception;
    public native void set(long i, Hash v) throws Exception;
    public native long size();
    
    /**
     * Type-only comparison: all Hashes instances are equal and hash alike, whatever they contain.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Hashes)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Hashes").append("{");
        return b.append("}").toString();
    }
}
