package io.renleno.gengine;

import go.Seq;

/**
 * Handle to a native sync progress report.
 */
public final class SyncProgress implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    SyncProgress(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
