package gengine;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.time.LocalTime;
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
}
