package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValuesTest {
    static final String ENODE = "enode://" + "a1".repeat(64) + "@127.0.0.1:30303";

    @TempDir Path dir;

    @Test
    void addressesAndOtherValues() throws Exception {
        assertNotNull(Gengine.newAddressFromHex("0x" + "12".repeat(20)));
        assertNotNull(Gengine.newAddressFromBytes(new byte[20]));
        assertThrows(Exception.class, () -> Gengine.newAddressFromHex("12".repeat(21)));
        assertThrows(Exception.class, () -> Gengine.newAddressFromHex("0xg" + "1".repeat(39)));
        assertThrows(Exception.class, () -> Gengine.newAddressFromBytes(new byte[19]));
        assertNotNull(Gengine.newAddresses(2));
        assertNotNull(Gengine.newBigInt(7));
        assertNotNull(Gengine.newTopics(1));
        assertNotNull(Gengine.newContext());
    }

    @Test
    void enodes() throws Exception {
        Enodes l = Gengine.newEnodes(2);
        assertNull(l.get(0));
        l.set(1, Gengine.newEnode(ENODE + "?discport=30301"));
        assertNotNull(l.get(1));
        Enodes e = new Enodes();
        e.append(Gengine.newEnode(ENODE));
        assertEquals(1, e.size());
        assertThrows(Exception.class, () -> e.get(1));
        assertThrows(Exception.class, () -> Gengine.newEnode(ENODE.replace("a1@", "@")));
        assertThrows(Exception.class, () -> Gengine.newEnode(ENODE.replace("30303", "70000")));
        System.setProperty("gengine.bootnodes", ENODE + ",enode://bad," + ENODE.replace("a1", "b2"));
        try {
            assertEquals(2, Gengine.kaleidoTestnetBootnodes().size());
        } finally {
            System.clearProperty("gengine.bootnodes");
        }
        assertEquals(0, Gengine.kaleidoTestnetBootnodes().size());
    }

    @Test
    void directories() throws Exception {
        Gengine.setDataDirectory(dir.resolve("data/sub").toString());
        Files.writeString(dir.resolve("data/sub/file"), "x");
        Gengine.clearCache(dir.toString(), "data");
        assertFalse(Files.exists(dir.resolve("data")));
        Gengine.clearCache(dir.toString(), "missing");
        Files.writeString(dir.resolve("plain"), "x");
        assertThrows(Exception.class, () -> Gengine.setKeystoreDirectory(dir.resolve("plain/keys").toString()));
    }

    @Test
    void mnemonicInfo() {
        MnemonicInfo a = new MnemonicInfo(), b = new MnemonicInfo();
        assertEquals("", a.getMnemonic());
        assertEquals(a, b);
        a.setMnemonic("word");
        a.setPubKey("0x04");
        assertNotEquals(a, b);
        b.setMnemonic("word");
        b.setPubKey("0x04");
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals("MnemonicInfo{PubKey:0x04,Mnemonic:word,}", a.toString());
    }
}
