/*
 * Holds a mnemonic phrase and a public key string in Go, with getters and setters reached through
 * native calls; unlike the other proxies here, its equals, hashCode and toString read both values.
 */
package io.renleno.gengine;

import go.Seq;

public final class MnemonicInfo implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    MnemonicInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public MnemonicInfo() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    /**
     * Each getter crosses into native code, so equals and hashCode below fetch both strings afresh
     * on every use.
     */
    public final native String getMnemonic();
    public final native String getPubKey();
    public final native void setMnemonic(String v);
    public final native void setPubKey(String v);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof MnemonicInfo)) {
            return false;
        }
        MnemonicInfo that = (MnemonicInfo)o;
        
        // Null-safe check: two nulls match and a null against a value does not, otherwise
        // String.equals decides; PubKey is checked before Mnemonic.
        if (this.getPubKey() == null) {
            if (that.getPubKey() != null) {
                return false;
            }
        } else if (!this.getPubKey().equals(that.getPubKey())) {
            return false;
        }
        
        if (this.getMnemonic() == null) {
            if (that.getMnemonic() != null) {
                return false;
            }
        } else if (!this.getMnemonic().equals(that.getMnemonic())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Hashes the pair in the same order equals compares it, so equal objects get equal hash codes.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getPubKey(), this.getMnemonic()
        });
    }
    
    /**
     * Yields for example MnemonicInfo{PubKey:abc,Mnemonic:one two,} with a comma after the last
     * field and null printed as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MnemonicInfo").append("{");
        b.append("PubKey:").append(this.getPubKey()).append(",");
        b.append("Mnemonic:").append(this.getMnemonic()).append(",");
        return b.append("}").toString();
    }
}
