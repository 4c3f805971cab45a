/*
 * Package-level entry point. Its static initializer loads Seq and runs the native _init, and each
 * proxy class here calls Gengine.touch() in its own static block so that this setup runs before
 * that class's native methods. It offers static factories matching the proxy constructors, logging
 * and verbosity controls, directory setup, and language and scrypt constants for KeyStore. It also
 * holds private proxies through which Go implementations of the handler interfaces are seen as
 * those Java interfaces.
 */
package io.renleno.gengine;

import go.Seq;

public abstract class Gengine {
    private Gengine() {} // uninstantiable
    
    /**
     * Empty body; calling it only forces this class to initialize, which runs the static block
     * below.
     */
    public static void touch() {}
    
    private static native void _init();
    static {
        // Seq.touch runs before _init so that the Seq class is initialized before this package's
        // native setup call.
        Seq.touch();
        _init();
    }
    
    /**
     * Language codes 0 to 7, meant for the lang argument of KeyStore.createAccount and
     * importAccount.
     */
    public static final long English = 0L;
    public static final long French = 1L;
    public static final long Italian = 2L;
    public static final long Japanese = 3L;
    public static final long Korean = 4L;
    public static final long Spanish = 5L;
    public static final long ChineseSimplified = 6L;
    public static final long ChineseTraditional = 7L;
    /**
     * Scrypt cost pairs for newKeyStore(scryptN, scryptP): light is N = 4096 (2^12) with P = 6,
     * standard is N = 262144 (2^18) with P = 1, so standard's N is 64 times larger.
     */
    public static final long LightScryptN = 4096L;
    public static final long LightScryptP = 6L;
    public static final long StandardScryptN = 262144L;
    public static final long StandardScryptP = 1L;
    
    /**
     * The factories declared with throws Exception report Go errors as Java exceptions, while the
     * public constructors of the same types declare none.
     */
    public static native void clearCache(String a, String b) throws Exception;
    public static native void debug(String s);
    public static native void error(String s);
    public static native void info(String s);
    public static native Enodes kaleidoTestnetBootnodes();
    public static native Address newAddressFromBytes(byte[] v) throws Exception;
    public static native Address newAddressFromHex(String v) throws Exception;
    public static native Addresses newAddresses(long size);
    public static native Addresses newAddressesEmpty();
    public static native BigInt newBigInt(long v);
    public static native Block newBlockFromJSON(String data) throws Exception;
    public static native Block newBlockFromRLP(byte[] data) throws Exception;
    public static native CallMsg newCallMsg();
    public static native Context newContext();
    public static native EngineConfig newEngineConfig();
    public static native Enode newEnode(String rawurl) throws Exception;
    public static native Enodes newEnodes(long size);
    public static native Enodes newEnodesEmpty();
    public static native GengineClient newEthereumClient(String url) throws Exception;
    public static native FilterQuery newFilterQuery();
    public static native Hash newHashFromBytes(byte[] v) throws Exception;
    public static native Hash newHashFromHex(String v) throws Exception;
    public static native Hashes newHashes(long size);
    public static native Hashes newHashesEmpty();
    public static native Header newHeaderFromJSON(String data) throws Exception;
    public static native Header newHeaderFromRLP(byte[] data) throws Exception;
    public static native KeyStore newKeyStore(long scryptN, long scryptP) throws Exception;
    public static native Node newNode(NodeConfig config, EngineConfig engineConfig) throws Exception;
    public static native NodeConfig newNodeConfig();
    public static native Receipt newReceiptFromJSON(String data) throws Exception;
    public static native Receipt newReceiptFromRLP(byte[] data) throws Exception;
    public static native Topics newTopics(long size);
    public static native Topics newTopicsEmpty();
    public static native Transaction newTransaction(long nonce, Address to, BigInt amount, long gasLimit, BigInt gasPrice, byte[] data);
    public static native Transaction newTransactionFromJSON(String data) throws Exception;
    public static native Transaction newTransactionFromRLP(byte[] data) throws Exception;
    public static native void setDataDirectory(String dir) throws Exception;
    public static native void setKeystoreDirectory(String kd) throws Exception;
    /**
     * setVModule takes a pattern string and setVerbosity a numeric level.
     */
    public static native void setVModule(String pattern);
    public static native void setVerbosity(long level);
    public static native void trace(String s);
    public static native void warn(String s);
    /**
     * Wraps a Go object that implements NewHeadHandler so Java code can call it as that interface;
     * the refnum constructor registers it with Seq like the public proxies.
     */
    private static final class proxyNewHeadHandler implements Seq.Proxy, NewHeadHandler {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyNewHeadHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onError(String err);
        public native void onNewHead(Header header);
    }
    /**
     * Same pattern for JavaCallback: onEvent forwards the event string to the Go implementation
     * behind refnum.
     */
    private static final class proxyJavaCallback implements Seq.Proxy, JavaCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyJavaCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onEvent(String event);
    }
    /**
     * Same pattern for FilterLogsHandler, forwarding onFilterLogs and onError to native code.
     */
    private static final class proxyFilterLogsHandler implements Seq.Proxy, FilterLogsHandler {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyFilterLogsHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onError(String err);
        public native void onFilterLogs(Log log);
    }
}
