/*
 * Go-side log filter criteria, with getters and setters for the address list, the from and to
 * block bounds and the topics; a filled query is passed to GengineClient.filterLogs or
 * subscribeFilterLogs.
 */
package io.renleno.gengine;

import go.Seq;

public final class FilterQuery implements Seq.Proxy {
    static { Gengine.touch(); }
    
    /**
     * Only field; it ties this proxy to its Go object through Seq, so all query state lives on the
     * Go side.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public FilterQuery() {
        this.refnum = __NewFilterQuery();
        Seq.trackGoRef(refnum, this);
    }
    
    FilterQuery(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewFilterQuery();
    
    public native Addresses getAddresses();
    public native BigInt getFromBlock();
    public native BigInt getToBlock();
    public native Topics getTopics();
    
    public native void setAddresses(Addresses v);
    public native void setFromBlock(BigInt v);
    public native void setToBlock(BigInt v);
    public native void setTopics(Topics v);
    
    /**
     * Checks only the type, so any two FilterQuery instances are equal whatever criteria they
     * hold, and hashCode is constant to match.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FilterQuery)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FilterQuery").append("{");
        return b.append("}").toString();
    }
}
