/*
 * Block header proxy, decoded from JSON text or RLP bytes and encodable back to either. Its
 * getters read single fields from the Go header, returning primitives for number, gas limit, gas
 * used and time, and further proxies for the hashes, bloom, coinbase, difficulty and nonce.
 */
package io.renleno.gengine;

import go.Seq;

public final class Header implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * The String overload feeds __NewHeaderFromJSON and the byte[] overload __NewHeaderFromRLP, so
     * the argument type alone picks the decoding.
     */
    public Header(String data) {
        this.refnum = __NewHeaderFromJSON(data);
        Seq.trackGoRef(refnum, this);
    }
    
    public Header(byte[] data) {
        this.refnum = __NewHeaderFromRLP(data);
        Seq.trackGoRef(refnum, this);
    }
    
    Header(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewHeaderFromJSON(String data);
    private static native int __NewHeaderFromRLP(byte[] data);
    
    /**
     * Both encoders declare Exception, so callers handle encoding failures apart from decoding.
     */
    public native String encodeJSON() throws Exception;
    public native byte[] encodeRLP() throws Exception;
    public native Bloom getBloom();
    public native Address getCoinbase();
    public native BigInt getDifficulty();
    public native byte[] getExtra();
    public native long getGasLimit();
    public native long getGasUsed();
    public native Hash getHash();
    public native Hash getMixDigest();
    public native Nonce getNonce();
    public native long getNumber();
    public native Hash getParentHash();
    public native Hash getReceiptHash();
    public native Hash getRoot();
    public native long getTime();
    public native Hash getTxHash();
    public native Hash getUncleHash();
    
    /**
     * Type-only equals; to compare two headers, compare getHash().getHex() instead.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Header)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Header").append("{");
        return b.append("}").toString();
    }
}
