package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.web3j.crypto.*;
import org.web3j.protocol.ObjectMapperFactory;
import org.web3j.utils.Numeric;

class KeyStoreTest {
    // the first key of ganache's deterministic wallet, its mnemonic and address
    static final String MNEMONIC = "myth like bonus scare over problem client lizard pioneer submit female collect";
    static final byte[] KEY = Numeric.hexStringToByteArray("4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d");
    static final String ADDR = "0x90f8bf6a479f320ead074411a4b0e7944ea8c9c1";
    static final byte[] HASH = new byte[32];

    @TempDir Path dir;
    KeyStore ks;
    Address addr;

    @BeforeEach
    void store() throws Exception {
        Gengine.setKeystoreDirectory(dir.toString());
        ks = new KeyStore(Gengine.LightScryptN, Gengine.LightScryptP);
        addr = Gengine.newAddressFromHex(ADDR);
    }

    @Test
    void accountsAndPassphrases() throws Exception {
        Account a = ks.importECDSAKey(KEY, "p");
        assertTrue(Gengine.newKeyStore(Gengine.LightScryptN, Gengine.LightScryptP).hasAddress(addr));
        assertNotNull(ks.getAccounts());
        assertThrows(Exception.class, () -> ks.importECDSAKey(KEY, "p"));
        assertThrows(Exception.class, () -> ks.updateAccount(a, "wrong", "q"));
        ks.updateAccount(a, "p", "q");
        assertThrows(Exception.class, () -> ks.deleteAccount(a, "p"));
        byte[] json = ks.exportKey(a, "q", "e");
        ks.deleteAccount(a, "q");
        assertFalse(ks.hasAddress(addr));
        assertThrows(Exception.class, () -> ks.importKey(json, "wrong", "n"));
        ks.unlock(ks.importKey(json, "e", "n"), "n");
        assertNotNull(ks.newAccount("x"));
    }

    @Test
    void signing() throws Exception {
        Account a = ks.importECDSAKey(KEY, "p");
        assertThrows(Exception.class, () -> ks.signHash(addr, HASH));
        assertThrows(Exception.class, () -> ks.unlock(a, "wrong"));
        ks.unlock(a, "p");
        byte[] sig = ks.signHash(addr, HASH);
        Sign.SignatureData data = new Sign.SignatureData((byte) (sig[64] + 27), Arrays.copyOf(sig, 32), Arrays.copyOfRange(sig, 32, 64));
        assertEquals(ADDR, "0x" + Keys.getAddress(Sign.signedMessageHashToKey(HASH, data)));
        assertArrayEquals(sig, ks.signHashPassphrase(a, "p", HASH));
        ks.lock(addr);
        Transaction tx = Gengine.newTransaction(0, addr, Gengine.newBigInt(1), 21000, Gengine.newBigInt(1), null);
        assertThrows(Exception.class, () -> ks.signTx(a, tx, Gengine.newBigInt(1337)));
        ks.timedUnlock(a, "p", 1_000_000);
        Thread.sleep(20);
        assertThrows(Exception.class, () -> ks.signHash(addr, HASH));
    }

    @Test
    void mnemonics() throws Exception {
        MnemonicInfo info = ks.createAccount("p", Gengine.English);
        assertEquals(12, info.getMnemonic().split(" ").length);
        assertTrue(ks.hasAddress(Gengine.newAddressFromHex(Keys.getAddress(info.getPubKey().substring(4)))));
        assertThrows(Exception.class, () -> ks.createAccount("p", Gengine.French));
        assertThrows(Exception.class, () -> ks.createAccount("p", 8));
        String json = ObjectMapperFactory.getObjectMapper().writeValueAsString(Wallet.createLight("p", ECKeyPair.create(KEY)));
        assertThrows(Exception.class, () -> ks.importAccount(json, info.getMnemonic(), Gengine.English));
        assertEquals(ADDR, ks.importAccount(json, MNEMONIC, Gengine.English));
    }

    @Test
    void preSaleKey() throws Exception {
        byte[] seed = "a presale seed".getBytes(), iv = new byte[16];
        byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec("pw".toCharArray(), "pw".getBytes(), 2000, 128)).getEncoded();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        String wallet = "{\"encseed\":\"" + Numeric.toHexStringNoPrefix(iv) + Numeric.toHexStringNoPrefix(c.doFinal(seed)) + "\",\"ethaddr\":\"%s\"}";
        String address = Keys.getAddress(ECKeyPair.create(org.web3j.crypto.Hash.sha3(seed)));
        assertThrows(Exception.class, () -> ks.importPreSaleKey(String.format(wallet, ADDR).getBytes(), "pw"));
        assertThrows(Exception.class, () -> ks.importPreSaleKey(String.format(wallet, address).getBytes(), "wrong"));
        ks.importPreSaleKey(String.format(wallet, address).getBytes(), "pw");
        assertTrue(ks.hasAddress(Gengine.newAddressFromHex(address)));
    }
}
