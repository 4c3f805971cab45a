/*
 * Proxy for a Go node built from a NodeConfig and an EngineConfig; start and stop control it, and
 * getGengineClient returns a GengineClient from it, each reporting failure as Exception.
 */
package io.renleno.gengine;

import go.Seq;

public final class Node implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Both configs go to __NewNode in one step; Gengine.newNode does the same but declares throws
     * Exception, which this constructor does not.
     */
    public Node(NodeConfig config, EngineConfig engineConfig) {
        this.refnum = __NewNode(config, engineConfig);
        Seq.trackGoRef(refnum, this);
    }
    
    Node(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewNode(NodeConfig config, EngineConfig engineConfig);
    
    public native GengineClient getGengineClient() throws Exception;
    public native void start() throws Exception;
    public native void stop() throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Node").append("{");
        return b.append("}").toString();
    }
}
