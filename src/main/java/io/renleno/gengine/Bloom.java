/*
 * Holds a Go reference number: the constructor registers it and this wrapper with Seq, and
 * incRefnum adds one more Go reference before returning it.
 */
package io.renleno.gengine;

import go.Seq;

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
