/*
 * Proxy for a Go hash value, built from raw bytes or a hex string and readable back in either
 * form; setBytes and setHex overwrite it in place and report rejected input by throwing.
 */
package io.renleno.gengine;

import go.Seq;

public final class Hash implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * The byte and hex constructors differ only in which native factory yields the refnum; neither
     * declares an exception, unlike setBytes and setHex.
     */
    public Hash(byte[] v) {
        this.refnum = __NewHashFromBytes(v);
        Seq.trackGoRef(refnum, this);
    }
    
    public Hash(String v) {
        this.refnum = __NewHashFromHex(v);
        Seq.trackGoRef(refnum, this);
    }
    
    Hash(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewHashFromBytes(byte[] v);
    private static native int __NewHashFromHex(String v);
    
    public native byte[] getBytes();
    public native String getHex();
    public native void setBytes(byte[] v) throws Exception;
    public native void setHex(String v) throws Exception;
    
    /**
     * Compares type only, so two Hash objects holding different values are still equal here;
     * compare their getHex strings to test the value.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Hash)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Hash").append("{");
        return b.append("}").toString();
    }
}
