package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValuesTest {
    static final String HEX = "0x" + "ab".repeat(32), ZERO = "0x" + "00".repeat(32);
    static final String ENODE = "enode://" + "a1".repeat(64) + "@127.0.0.1:30303";

    @Test
    void hashes() throws Exception {
        Hash h = new Hash(HEX);
        assertEquals(HEX, Gengine.newHashFromBytes(h.getBytes()).getHex());
        h.setBytes(new byte[32]);
        assertEquals(ZERO, h.getHex());
        h.setHex(HEX.substring(2));
        assertThrows(Exception.class, () -> h.setHex("0x12"));
        assertThrows(Exception.class, () -> h.setBytes(new byte[33]));
        assertEquals(HEX, new Hash(h.getBytes()).getHex());
        assertThrows(Exception.class, () -> Gengine.newHashFromHex("0x" + "zz".repeat(32)));
        assertThrows(Exception.class, () -> new Hash(new byte[31]));
        Hashes l = Gengine.newHashes(2);
        l.set(0, h);
        l.append(h);
        assertEquals(ZERO, l.get(1).getHex());
        assertEquals(HEX, l.get(2).getHex());
        assertEquals(3, l.size());
        assertEquals(0, new Hashes().size() + Gengine.newHashesEmpty().size());
        assertThrows(Exception.class, () -> l.get(3));
        assertThrows(Exception.class, () -> new Hashes(1L).set(-1, h));
    }

    @Test
    void logging() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(out, true));
        Gengine.error("e1");
        Gengine.info("i3");
        Gengine.debug("d4");
        Gengine.setVerbosity(5);
        Gengine.trace("t5");
        Gengine.setVModule("gen*=1,bad,other=5");
        Gengine.warn("w2");
        Gengine.setVModule("x=1,g?ngine=4");
        Gengine.debug("d4");
        Gengine.setVModule("");
        Gengine.setVerbosity(3);
        System.setErr(stderr);
        assertTrue(out.toString().matches("ERROR \\[.+\\] e1\nINFO \\[.+\\] i3\nTRACE \\[.+\\] t5\nERROR \\[.+\\] .*bad.*\nDEBUG \\[.+\\] d4\n"), out.toString());
    }

    @Test
    void values() throws Exception {
        assertNotNull(Gengine.newAddressFromBytes(new byte[20]));
        assertNotNull(Gengine.newAddressFromHex("12".repeat(20)));
        assertThrows(Exception.class, () -> Gengine.newAddressFromHex("0x" + "12".repeat(21)));
        assertThrows(Exception.class, () -> Gengine.newAddressFromBytes(new byte[19]));
        Enodes l = Gengine.newEnodes(2);
        assertNull(l.get(0));
        l.set(1, Gengine.newEnode(ENODE + "?discport=30301"));
        assertNotNull(l.get(1));
        assertEquals(0, new Enodes().size() + Gengine.newEnodesEmpty().size());
        assertThrows(Exception.class, () -> Gengine.newEnode(ENODE.replace("a1@", "@")));
        assertThrows(Exception.class, () -> Gengine.newEnode(ENODE.replace("30303", "70000")));
        System.setProperty("gengine.bootnodes", ENODE + ",enode://bad," + ENODE);
        assertEquals(2, Gengine.kaleidoTestnetBootnodes().size());
        System.clearProperty("gengine.bootnodes");
        assertEquals(0, Gengine.kaleidoTestnetBootnodes().size());
        MnemonicInfo a = new MnemonicInfo(), b = new MnemonicInfo();
        assertEquals(a, b);
        a.setMnemonic("word");
        a.setPubKey("0x04");
        assertNotEquals(a, b);
        assertEquals("MnemonicInfo{PubKey:0x04,Mnemonic:word,}", a.toString());
    }

    @Test
    void directories(@TempDir Path dir) throws Exception {
        Gengine.setDataDirectory(dir.resolve("data/sub").toString());
        Files.writeString(dir.resolve("data/sub/file"), "x");
        assertThrows(Exception.class, () -> Gengine.setKeystoreDirectory(dir.resolve("data/sub/file/keys").toString()));
        Gengine.clearCache(dir.toString(), "data");
        assertFalse(Files.exists(dir.resolve("data")));
        Gengine.clearCache(dir.toString(), "missing");
    }
}
