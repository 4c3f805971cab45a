package io.renleno.gengine;

import go.Seq;

/**
 * Handle to a native log bloom filter.
 */
public final class Bloom implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Bloom(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
