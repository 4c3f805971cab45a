package gengine;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.web3j.crypto.RawTransaction;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's Go package: its package functions, called by go.Seq for the static
 * natives of the binding.
 */
public final class Gengine {
    private Gengine() {}

    private static final String[] LEVELS = {"", "ERROR", "WARN", "INFO", "DEBUG", "TRACE"};
    private static volatile long verbosity;
    private static volatile Long vmodule;
    private static final Pattern ENODE = Pattern.compile("enode://[0-9a-fA-F]{128}@[^@/?]+:(\\d{1,5})(\\?discport=(\\d{1,5}))?");
    static volatile Path dataDirectory, keystoreDirectory;

    public static void _init() {
        verbosity = 3;
    }

    /**
     * Prints s on stderr when level is at most the verbosity, or the level that setVModule set for
     * module gengine.
     */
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

    public static void setVerbosity(long level) {
        verbosity = level;
    }

    public static void setVModule(String pattern) {
        Long level = null;
        for (String entry : pattern.split(",")) {
            String[] kv = entry.trim().split("=");
            if (entry.isBlank()) {
                continue;
            }
            try {
                if (kv.length != 2 || kv[0].isEmpty()) {
                    throw new IllegalArgumentException("not module=level");
                }
                long l = Long.parseLong(kv[1]);
                if (FileSystems.getDefault().getPathMatcher("glob:" + kv[0]).matches(Path.of("gengine"))) {
                    level = l;
                }
            } catch (RuntimeException e) {
                error("bad vmodule entry " + entry + ": " + e.getMessage());
            }
        }
        vmodule = level;
    }

    /**
     * The n bytes of hex s, with or without 0x; anything else throws.
     */
    static byte[] hex(String s, int n, String what) throws Exception {
        if (s == null || !s.matches("(0x)?[0-9a-fA-F]{" + 2 * n + "}")) {
            throw new Exception("invalid " + what + " hex: " + s);
        }
        return Numeric.hexStringToByteArray(s);
    }

    /**
     * A copy of b, which must be n bytes long.
     */
    static byte[] bytes(byte[] b, int n, String what) throws Exception {
        if (b == null || b.length != n) {
            throw new Exception("invalid " + what + " length " + (b == null ? 0 : b.length) + ", want " + n);
        }
        return b.clone();
    }

    public static Hash newHashFromBytes(byte[] v) throws Exception {
        return new Hash(bytes(v, 32, "hash"));
    }

    public static Hash newHashFromHex(String v) throws Exception {
        return new Hash(hex(v, 32, "hash"));
    }

    public static Slice newHashes(long size) {
        Slice s = new Slice();
        for (long i = 0; i < size; i++) {
            s.items.add(new Hash(new byte[32]));
        }
        return s;
    }

    public static Slice newHashesEmpty() {
        return new Slice();
    }

    public static byte[] newAddressFromBytes(byte[] v) throws Exception {
        return bytes(v, 20, "address");
    }

    public static byte[] newAddressFromHex(String v) throws Exception {
        return hex(v, 20, "address");
    }

    public static Slice newAddresses(long size) {
        Slice s = new Slice();
        for (long i = 0; i < size; i++) {
            s.items.add(new byte[20]);
        }
        return s;
    }

    public static Slice newAddressesEmpty() {
        return new Slice();
    }

    public static BigInteger newBigInt(long v) {
        return BigInteger.valueOf(v);
    }

    public static Slice newTopics(long size) {
        Slice s = new Slice();
        for (long i = 0; i < size; i++) {
            s.items.add(new Slice());
        }
        return s;
    }

    public static Slice newTopicsEmpty() {
        return new Slice();
    }

    /**
     * An enode is kept as its URL.
     */
    public static String newEnode(String rawurl) throws Exception {
        Matcher m = ENODE.matcher(rawurl == null ? "" : rawurl);
        if (!m.matches() || Integer.parseInt(m.group(1)) > 65535 || m.group(3) != null && Integer.parseInt(m.group(3)) > 65535) {
            throw new Exception("invalid enode URL: " + rawurl);
        }
        return rawurl;
    }

    public static Slice newEnodes(long size) {
        Slice s = new Slice();
        for (long i = 0; i < size; i++) {
            s.items.add(null);
        }
        return s;
    }

    public static Slice newEnodesEmpty() {
        return new Slice();
    }

    /**
     * The stand-in has no built-in list: the enodes of the setting gengine.bootnodes.
     */
    public static Slice kaleidoTestnetBootnodes() {
        Slice s = new Slice();
        String setting = System.getProperty("gengine.bootnodes", "");
        for (String url : setting.isBlank() ? new String[0] : setting.split(",")) {
            try {
                s.items.add(newEnode(url.trim()));
            } catch (Exception e) {
                error(e.getMessage());
            }
        }
        return s;
    }

    public static void setDataDirectory(String c) throws Exception {
        dataDirectory = Files.createDirectories(Path.of(c));
    }

    public static void setKeystoreDirectory(String kd) throws Exception {
        keystoreDirectory = Files.createDirectories(Path.of(kd));
    }

    /**
     * Deletes name under dir, a file or a whole folder; a missing one is no error.
     */
    public static void clearCache(String a, String b) throws Exception {
        File f = new File(a, b);
        File[] children = f.listFiles();
        for (File child : children == null ? new File[0] : children) {
            clearCache(f.getPath(), child.getName());
        }
        if (f.exists() && !f.delete()) {
            throw new Exception("cannot delete " + f);
        }
    }

    public static Object newContext() {
        return new Object();
    }

    public static Transaction newCallMsg() {
        return new Transaction(null, null, null, null, null, null, null);
    }

    public static Object newNodeConfig() {
        return new Object();
    }

    public static Object newEngineConfig() {
        return new Object();
    }

    public static KeyStore newKeyStore(long scryptN, long scryptP) throws Exception {
        return new KeyStore(scryptN, scryptP);
    }

    /**
     * A legacy transaction; a null to creates a contract.
     */
    public static RawTransaction newTransaction(long nonce, byte[] to, BigInteger amount, long gasLimit, BigInteger gasPrice, byte[] data) {
        return RawTransaction.createTransaction(BigInteger.valueOf(nonce), gasPrice, BigInteger.valueOf(gasLimit),
            to == null ? null : Numeric.toHexString(to), amount, Numeric.toHexString(data == null ? new byte[0] : data));
    }
}
