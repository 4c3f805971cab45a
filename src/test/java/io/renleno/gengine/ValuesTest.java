/*
 * Tests the value helpers without a node: hash lists and hex checks, log levels written to stderr,
 * enode parsing and bootnodes from a system property, directory cleanup, and decoding chain data
 * built with web3j's RLP encoder.
 */
package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.web3j.crypto.*;
import org.web3j.rlp.*;

class ValuesTest {
    static final String HEX = "0x" + "ab".repeat(32), ENODE = "enode://" + "a1".repeat(64) + "@127.0.0.1:30303";

    @Test
    void hashes() throws Exception {
        Hashes l = Gengine.newHashes(1);
        l.append(new Hash(HEX));
        // newHashes(1) left a zero hash at 0 and append put HEX at 1; index 0 now gets a copy made
        // from index 1's bytes.
        l.set(0, Gengine.newHashFromBytes(l.get(1).getBytes()));
        // get returns the stored hash itself, so setHex changes index 1 in the list while the copy
        // at 0 keeps HEX.
        l.get(1).setHex("00".repeat(32));
        assertEquals(HEX, l.get(0).getHex());
        assertEquals("0x" + "00".repeat(32), l.get(1).getHex());
        assertThrows(Exception.class, () -> l.get(2));
        assertThrows(Exception.class, () -> Gengine.newHashFromHex("0x12"));
    }

    @Test
    void logging() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(out, true));
        Gengine.info("i");
        Gengine.debug("d");
        // The glob g?ngine matches gengine and lifts the level to 4, so only this second debug
        // line prints; the first, at the default level, was dropped.
        Gengine.setVModule("g?ngine=4");
        Gengine.debug("d");
        Gengine.setVModule("");
        System.setErr(stderr);
        assertTrue(out.toString().matches("INFO \\[.+\\] i\nDEBUG \\[.+\\] d\n"), out.toString());
    }

    @Test
    void enodes() throws Exception {
        Gengine.newEnodes(1).set(0, Gengine.newEnode(ENODE + "?discport=30301"));
        assertThrows(Exception.class, () -> Gengine.newEnode(ENODE.replace("30303", "70000")));
        System.setProperty("gengine.bootnodes", ENODE + ",enode://bad");
        // The bad entry is skipped, leaving only ENODE.
        assertEquals(1, Gengine.kaleidoTestnetBootnodes().size());
    }

    @Test
    void directories(@TempDir Path dir) throws Exception {
        Gengine.setDataDirectory(dir.resolve("data/sub").toString());
        // Removes data together with the sub folder that the line above created.
        Gengine.clearCache(dir.toString(), "data");
        assertFalse(Files.exists(dir.resolve("data")));
    }

    @Test
    void chainData() throws Exception {
        // A legacy transfer with nonce 1, gas price 1, gas limit 10 and value 2, sent to the first
        // 20 bytes of HEX.
        byte[] tx = TransactionEncoder.encode(RawTransaction.createEtherTransaction(BigInteger.ONE, BigInteger.ONE, BigInteger.TEN, HEX.substring(0, 42), BigInteger.TWO));
        RlpList header = new RlpList(Collections.nCopies(15, RlpString.create(1)));
        // A block is the list of a 15-field header of ones, an empty transaction list and an empty
        // uncle list.
        byte[] block = RlpEncoder.encode(new RlpList(header, new RlpList(), new RlpList()));
        byte[] receipt = RlpEncoder.encode(new RlpList(RlpString.create(1), RlpString.create(1), RlpString.create(1), new RlpList()));
        assertFalse(Arrays.asList(Gengine.newBlockFromRLP(block), Gengine.newTransactionFromRLP(tx), Gengine.newReceiptFromRLP(receipt), Gengine.newBlockFromJSON("{}"),
            Gengine.newTransactionFromJSON("{}"), Gengine.newReceiptFromJSON("{}")).contains(null));
        assertThrows(Exception.class, () -> Gengine.newHeaderFromRLP(RlpEncoder.encode(new RlpList(RlpString.create(1)))));
    }
}
