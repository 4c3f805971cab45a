package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HashTest {
    static final String HEX = "0x" + "ab".repeat(31) + "01";

    @Test
    void hashKeepsItsValue() throws Exception {
        Hash h = new Hash(HEX);
        assertEquals(HEX, h.getHex());
        assertEquals(HEX, Gengine.newHashFromBytes(h.getBytes()).getHex());
        h.setBytes(new byte[32]);
        assertEquals("0x" + "00".repeat(32), h.getHex());
        h.setHex(HEX.substring(2).toUpperCase());
        assertEquals(HEX, new Hash(h.getBytes()).getHex());
    }

    @Test
    void badHashesThrowAndLeaveTheValue() throws Exception {
        assertThrows(Exception.class, () -> Gengine.newHashFromHex("0x1234"));
        assertThrows(Exception.class, () -> Gengine.newHashFromHex("0x" + "zz".repeat(32)));
        assertThrows(Exception.class, () -> new Hash(new byte[31]));
        Hash h = Gengine.newHashFromHex(HEX);
        assertThrows(Exception.class, () -> h.setHex("0x12"));
        assertThrows(Exception.class, () -> h.setBytes(new byte[33]));
        assertEquals(HEX, h.getHex());
    }

    @Test
    void hashesHoldHashes() throws Exception {
        Hashes l = Gengine.newHashes(2);
        assertEquals(2, l.size());
        assertEquals("0x" + "00".repeat(32), l.get(1).getHex());
        l.set(0, new Hash(HEX));
        l.append(new Hash(HEX));
        assertEquals(3, l.size());
        assertEquals(HEX, l.get(0).getHex());
        Hashes empty = new Hashes();
        assertEquals(0, empty.size());
        assertEquals(0, Gengine.newHashesEmpty().size());
        assertEquals(1, new Hashes(1L).size());
        assertThrows(Exception.class, () -> l.get(3));
        assertThrows(Exception.class, () -> l.set(-1, new Hash(HEX)));
    }
}
