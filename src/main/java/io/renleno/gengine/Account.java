package io.renleno.gengine;

import go.Seq;

/**
 * Handle to a native key-store account.
 */
public final class Account implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Account(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
