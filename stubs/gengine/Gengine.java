/*
 * Package-level helpers over web3j and the file system. Logging is gated by a verbosity that a
 * vmodule entry overrides when its glob matches gengine, and until _init sets verbosity to 3 no
 * message passes the check. Hex and length checks back the hash and address constructors, lists
 * come prefilled with zero values, and enode URLs must keep their ports at or below 65535.
 * Directories and log levels live in static volatile fields, so they are global to the process;
 * headers, blocks, receipts and legacy transactions are decoded from RLP or JSON.
 */
package gengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.*;
import java.time.LocalTime;
import java.util.*;
import java.util.function.Supplier;
import java.util.regex.*;
import org.web3j.crypto.*;
import org.web3j.protocol.ObjectMapperFactory;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.*;
import org.web3j.rlp.*;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's Go package: its package functions, called by go.Seq for the static
 * natives of the binding.
 */
public final class Gengine {
    private Gengine() {}

    private static final String[] LEVELS = {"", "ERROR", "WARN", "INFO", "DEBUG", "TRACE"};
    private static final Pattern ENODE = Pattern.compile("enode://[0-9a-fA-F]{128}@[^@/?]+:(\\d{1,5})(\\?discport=(\\d{1,5}))?");
    private static volatile long verbosity;
    private static volatile Long vmodule;
    static final ObjectMapper JSON = ObjectMapperFactory.getObjectMapper();
    static volatile Path dataDirectory, keystoreDirectory;

    public static void _init() { verbosity = 3; }

    static void log(int level, String s) {
        Long v = vmodule;
        if (level <= (v != null ? v : verbosity)) {
            System.err.println(LEVELS[level] + " [" + LocalTime.now() + "] " + s);
        }
    }

    public static void error(String s) { log(1, s); }
    public static void warn(String s) { log(2, s); }
    public static void info(String s) { log(3, s); }
    public static void debug(String s) { log(4, s); }
    public static void trace(String s) { log(5, s); }
    public static void setVerbosity(long level) { verbosity = level; }

    public static void setVModule(String pattern) {
        Long level = null;
        for (String entry : pattern.split(",")) {
            String[] kv = entry.split("=", 2);
            try {
                long l = Long.parseLong(kv[1].trim());
                if (FileSystems.getDefault().getPathMatcher("glob:" + kv[0].trim()).matches(Path.of("gengine"))) {
                    level = l;
                }
            } catch (RuntimeException e) {
                if (!entry.isBlank()) {
                    error("bad vmodule entry " + entry);
                }
            }
        }
        vmodule = level;
    }

    /**
     * The n bytes (any number for n < 0) of hex s, with or without 0x; anything else throws.
     */
    static byte[] hex(String s, int n, String what) throws Exception {
        if (s == null || !s.matches("(0x)?([0-9a-fA-F]{2})" + (n < 0 ? "*" : "{" + n + "}"))) {
            throw new Exception("invalid " + what + " hex: " + s);
        }
        return Numeric.hexStringToByteArray(s);
    }

    static byte[] bytes(byte[] b, int n, String what) throws Exception {
        if (b == null || b.length != n) {
            throw new Exception("invalid " + what + " length " + (b == null ? 0 : b.length) + ", want " + n);
        }
        return b.clone();
    }

    private static Slice slice(long size, Supplier<Object> zero) {
        Slice s = new Slice();
        for (long i = 0; i < size; i++) {
            s.append(zero.get());
        }
        return s;
    }

    public static Hash newHashFromBytes(byte[] v) throws Exception { return new Hash(bytes(v, 32, "hash")); }
    public static Hash newHashFromHex(String v) throws Exception { return new Hash(hex(v, 32, "hash")); }
    public static Slice newHashes(long size) { return slice(size, () -> new Hash(new byte[32])); }
    public static Slice newHashesEmpty() { return new Slice(); }
    public static byte[] newAddressFromBytes(byte[] v) throws Exception { return bytes(v, 20, "address"); }
    public static byte[] newAddressFromHex(String v) throws Exception { return hex(v, 20, "address"); }
    public static Slice newAddresses(long size) { return slice(size, () -> new byte[20]); }
    public static Slice newAddressesEmpty() { return new Slice(); }
    public static BigInteger newBigInt(long v) { return BigInteger.valueOf(v); }
    public static Slice newTopics(long size) { return slice(size, Slice::new); }
    public static Slice newTopicsEmpty() { return new Slice(); }
    public static Slice newEnodes(long size) { return slice(size, () -> null); }
    public static Slice newEnodesEmpty() { return new Slice(); }
    public static Object newContext() { return new Object(); }
    public static Transaction newCallMsg() { return new Transaction(null, null, null, null, null, null, null); }
    public static Object newNodeConfig() { return new Object(); }
    public static Object newEngineConfig() { return new Object(); }
    public static KeyStore newKeyStore(long scryptN, long scryptP) throws Exception { return new KeyStore(scryptN, scryptP); }
    public static FilterQuery newFilterQuery() { return new FilterQuery(); }
    public static Node newNode(Object config, Object engineConfig) { return new Node(); }
    public static GengineClient newEthereumClient(String url) throws Exception { return new GengineClient(url); }

    public static String newEnode(String rawurl) throws Exception {
        Matcher m = ENODE.matcher(rawurl == null ? "" : rawurl);
        if (!m.matches() || Integer.parseInt(m.group(1)) > 65535 || m.group(3) != null && Integer.parseInt(m.group(3)) > 65535) {
            throw new Exception("invalid enode URL: " + rawurl);
        }
        return rawurl;
    }

    /**
     * The stand-in has no built-in list: the enodes of the setting gengine.bootnodes.
     */
    public static Slice kaleidoTestnetBootnodes() {
        Slice s = new Slice();
        for (String url : System.getProperty("gengine.bootnodes", "").split(",")) {
            try {
                if (!url.isBlank()) {
                    s.append(newEnode(url.trim()));
                }
            } catch (Exception e) {
                error(e.getMessage());
            }
        }
        return s;
    }

    public static void setDataDirectory(String dir) throws Exception { dataDirectory = Files.createDirectories(Path.of(dir)); }
    public static void setKeystoreDirectory(String kd) throws Exception { keystoreDirectory = Files.createDirectories(Path.of(kd)); }

    /**
     * Deletes name under dir, a file or a whole folder; a missing one is no error.
     */
    public static void clearCache(String dir, String name) throws Exception {
        File f = new File(dir, name);
        for (String child : f.isDirectory() ? f.list() : new String[0]) {
            clearCache(f.getPath(), child);
        }
        if (f.exists() && !f.delete()) {
            throw new Exception("cannot delete " + f);
        }
    }

    /**
     * A legacy transaction; a null to creates a contract.
     */
    public static RawTransaction newTransaction(long nonce, byte[] to, BigInteger amount, long gasLimit, BigInteger gasPrice, byte[] data) {
        return RawTransaction.createTransaction(BigInteger.valueOf(nonce), gasPrice, BigInteger.valueOf(gasLimit),
            to == null ? null : Numeric.toHexString(to), amount, Numeric.toHexString(data == null ? new byte[0] : data));
    }

    private static List<RlpType> rlpList(byte[] data) {
        return ((RlpList) RlpDecoder.decode(data).getValues().get(0)).getValues();
    }

    public static Header newHeaderFromJSON(String data) throws Exception { return new Header(data); }
    public static Header newHeaderFromRLP(byte[] data) throws Exception { return new Header(RlpDecoder.decode(data).getValues().get(0)); }
    public static EthBlock.Block newBlockFromJSON(String data) throws Exception { return JSON.readValue(data, EthBlock.Block.class); }
    public static TransactionReceipt newReceiptFromJSON(String data) throws Exception { return JSON.readValue(data, TransactionReceipt.class); }

    public static org.web3j.protocol.core.methods.response.Transaction newTransactionFromJSON(String data) throws Exception {
        return JSON.readValue(data, org.web3j.protocol.core.methods.response.Transaction.class);
    }

    /**
     * A block from RLP is its header with the RLP lists of its transactions and its uncles.
     */
    public static List<Object> newBlockFromRLP(byte[] data) throws Exception {
        List<RlpType> f = rlpList(data);
        return List.of(new Header(f.get(0)), f.get(1), f.get(2));
    }

    /**
     * A consensus receipt, typed or not, is the RLP list of its status, cumulative gas, bloom and logs.
     */
    public static List<RlpType> newReceiptFromRLP(byte[] data) throws Exception {
        List<RlpType> f = rlpList(data.length > 0 && (data[0] & 0xff) < 0x80 ? Arrays.copyOfRange(data, 1, data.length) : data);
        if (f.size() != 4) {
            throw new Exception("not a receipt");
        }
        return f;
    }

    public static RawTransaction newTransactionFromRLP(byte[] data) throws Exception {
        int fields = data.length > 0 && (data[0] & 0xff) >= 0xc0 ? rlpList(data).size() : 0;
        if (fields != 6 && fields != 9) {
            throw new Exception("not a legacy transaction");
        }
        return TransactionDecoder.decode(Numeric.toHexString(data));
    }
}
