/*
 * Checks the key store against web3j. Every test gets a new store over its own temporary keystore
 * folder with the light scrypt cost. The tests then cover passphrase changes with export and
 * re-import, signing under a timed unlock, mnemonic accounts and a presale import.
 */
package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.web3j.crypto.*;
import org.web3j.utils.Numeric;

class KeyStoreTest {
    // the first key of ganache's deterministic wallet, its mnemonic and address
    static final String MNEMONIC = "myth like bonus scare over problem client lizard pioneer submit female collect";
    static final byte[] KEY = Numeric.hexStringToByteArray("4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d");
    static final String ADDR = "0x90f8bf6a479f320ead074411a4b0e7944ea8c9c1";

    KeyStore ks;
    Address addr;

    @BeforeEach
    void store(@TempDir Path dir) throws Exception {
        // The folder is set before the store is built, so each test sees only its own keystore,
        // which starts empty.
        Gengine.setKeystoreDirectory(dir.toString());
        ks = new KeyStore(Gengine.LightScryptN, Gengine.LightScryptP);
        addr = Gengine.newAddressFromHex(ADDR);
    }

    @Test
    void accounts() throws Exception {
        Account a = ks.importECDSAKey(KEY, "p");
        // A wrong current passphrase must fail and leave "p" in place, which the next update with
        // "p" relies on.
        assertThrows(Exception.class, () -> ks.updateAccount(a, "wrong", "q"));
        ks.updateAccount(a, "p", "q");
        byte[] json = ks.exportKey(a, "q", "e");
        // The address disappears on delete and comes back when the exported JSON is imported under
        // "n", so the export carried the same key.
        ks.deleteAccount(a, "q");
        assertFalse(ks.hasAddress(addr));
        ks.importKey(json, "e", "n");
        assertTrue(ks.hasAddress(addr));
    }

    @Test
    void signing() throws Exception {
        Account a = ks.importECDSAKey(KEY, "p");
        // The duration is read as nanoseconds here, so the unlock lasts half a second and has
        // lapsed after the 500 ms sleep below.
        ks.timedUnlock(a, "p", 500_000_000);
        byte[] hash = new byte[32], sig = ks.signHash(addr, hash);
        // sig holds r in bytes 0-31, s in bytes 32-63 and a recovery id of 0 or 1 at byte 64,
        // which web3j wants raised by 27; for example, 1 becomes 28.
        Sign.SignatureData data = new Sign.SignatureData((byte) (sig[64] + 27), Arrays.copyOf(sig, 32), Arrays.copyOfRange(sig, 32, 64));
        assertEquals(ADDR, "0x" + Keys.getAddress(Sign.signedMessageHashToKey(hash, data)));
        // Signing with the passphrase instead of the unlock must give the very same bytes.
        assertArrayEquals(sig, ks.signHashPassphrase(a, "p", hash));
        Thread.sleep(500);
        assertThrows(Exception.class, () -> ks.signHash(addr, hash));
    }

    @Test
    void mnemonics() throws Exception {
        MnemonicInfo info = ks.createAccount("p", Gengine.English);
        // The first four characters of the public key string are dropped, so Keys.getAddress gets
        // only the key's hex.
        assertTrue(ks.hasAddress(Gengine.newAddressFromHex(Keys.getAddress(info.getPubKey().substring(4)))));
        String json = org.web3j.protocol.ObjectMapperFactory.getObjectMapper().writeValueAsString(Wallet.createLight("p", ECKeyPair.create(KEY)));
        // A mnemonic that doesn't belong to the wallet's key makes the import fail. The matching
        // one returns ADDR as a lowercase 0x string.
        assertThrows(Exception.class, () -> ks.importAccount(json, info.getMnemonic(), Gengine.English));
        assertEquals(ADDR, ks.importAccount(json, MNEMONIC, Gengine.English));
    }

    @Test
    void preSaleKey() throws Exception {
        // the seed "seed" under the passphrase "pw", and its address
        String address = "0x3971fc06711cbdab0f60d21e5c39e2992697d84c";
        // encseed is 16 zero bytes, written as 32 hex zeros, followed by 16 more bytes. ethaddr
        // names the address checked below.
        ks.importPreSaleKey(("{\"encseed\":\"" + "00".repeat(16) + "6387321b049741f46e099c03a77eadc8\",\"ethaddr\":\"" + address + "\"}").getBytes(), "pw");
        assertTrue(ks.hasAddress(Gengine.newAddressFromHex(address)));
    }
}
