package io.renleno.gengine;

import go.Seq;

/**
 * Handle to a native call context.
 */
public final class Context implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Context(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
