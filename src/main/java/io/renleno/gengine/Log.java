/*
 * Proxy for one Go log entry, read-only from Java. The getters return where it came from (address,
 * block hash and number, transaction hash and index, position index), plus its data bytes and its
 * topics as a Hashes list.
 */
package io.renleno.gengine;

import go.Seq;

public final class Log implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Log(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Asks __New for a new Go log, whereas the refnum constructor wraps one that already exists on
     * the Go side, such as an element returned by Logs.get.
     */
    public Log() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public native Address getAddress();
    public native Hash getBlockHash();
    public native long getBlockNumber();
    public native byte[] getData();
    public native long getIndex();
    public native Hashes getTopics();
    public native Hash getTxHash();
    public native long getTxIndex();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Log)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Log").append("{");
        return b.append("}").toString();
    }
}
