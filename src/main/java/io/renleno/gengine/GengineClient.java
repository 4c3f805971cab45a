/*
 * Handle to a Go chain client. Each chain query takes a Context first and returns Go-backed values
 * such as BigInt, Block, Header, Transaction or Receipt, with failures surfacing as Exception. The
 * pending variants take no block number, while the others take an explicit blockNumber or a hash.
 * Subscriptions pass a Java handler plus a buffer size to native code and return a Subscription,
 * and the game methods exchange strings and raw bytes.
 */
package io.renleno.gengine;

import go.Seq;

public final class GengineClient implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing Go client already referenced by refnum; the public constructor instead
     * asks __New for a fresh one.
     */
    GengineClient(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public GengineClient() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    /**
     * Block-scoped reads take the block as a long number, the same shape used by getBalanceAt,
     * getCodeAt, getNonceAt and getStorageAt.
     */
    public native byte[] callContract(Context ctx, CallMsg msg, long blockNumber) throws Exception;
    public native long estimateGas(Context ctx, CallMsg msg) throws Exception;
    public native Logs filterLogs(Context ctx, FilterQuery query) throws Exception;
    /**
     * gameJavaSubscribe hands events to cb.onEvent, whereas gameSubscribe takes a bufferSize in
     * place of a callback.
     */
    public native byte[] gameCall(String in);
    public native byte[] gameJavaSubscribe(String topic, JavaCallback cb);
    public native byte[] gameSubscribe(String topic, long bufferSize);
    public native BigInt getBalanceAt(Context ctx, Address account, long blockNumber) throws Exception;
    public native Block getBlockByHash(Context ctx, Hash hash) throws Exception;
    public native Block getBlockByNumber(Context ctx, long number) throws Exception;
    public native byte[] getCodeAt(Context ctx, Address account, long blockNumber) throws Exception;
    public native Header getHeaderByHash(Context ctx, Hash hash) throws Exception;
    public native Header getHeaderByNumber(Context ctx, long number) throws Exception;
    public native long getNonceAt(Context ctx, Address account, long blockNumber) throws Exception;
    public native BigInt getPendingBalanceAt(Context ctx, Address account) throws Exception;
    public native byte[] getPendingCodeAt(Context ctx, Address account) throws Exception;
    public native long getPendingNonceAt(Context ctx, Address account) throws Exception;
    public native byte[] getPendingStorageAt(Context ctx, Address account, Hash key) throws Exception;
    public native long getPendingTransactionCount(Context ctx) throws Exception;
    public native byte[] getStorageAt(Context ctx, Address account, Hash key, long blockNumber) throws Exception;
    public native Transaction getTransactionByHash(Context ctx, Hash hash) throws Exception;
    public native long getTransactionCount(Context ctx, Hash blockHash) throws Exception;
    public native Transaction getTransactionInBlock(Context ctx, Hash blockHash, long index) throws Exception;
    public native Receipt getTransactionReceipt(Context ctx, Hash txHash) throws Exception;
    public native Address getTransactionSender(Context ctx, Transaction tx, Hash blockHash, long index) throws Exception;
    public native byte[] pendingCallContract(Context ctx, CallMsg msg) throws Exception;
    public native void sendTransaction(Context ctx, Transaction tx) throws Exception;
    /**
     * The handler is called back through onFilterLogs or onError; bufferSize is forwarded to
     * native code, and the returned Subscription is the handle for the stream.
     */
    public native Subscription subscribeFilterLogs(Context ctx, FilterQuery query, FilterLogsHandler handler, long bufferSize) throws Exception;
    public native Subscription subscribeNewHead(Context ctx, NewHeadHandler handler, long bufferSize) throws Exception;
    public native BigInt suggestGasPrice(Context ctx) throws Exception;
    public native SyncProgress syncProgress(Context ctx) throws Exception;
    
    /**
     * Any two clients compare equal and share one hash code, because only the type is checked.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof GengineClient)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GengineClient").append("{");
        return b.append("}").toString();
    }
}
