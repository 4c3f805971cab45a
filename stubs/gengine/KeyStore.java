package gengine;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.*;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.*;
import javax.crypto.spec.*;
import org.web3j.crypto.*;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's KeyStore: Web3 Secret Storage key files in the key-store directory,
 * written and read with web3j.
 */
public class KeyStore {
    /**
     * An account: its address (lowercase hex without 0x) and its key file.
     */
    public record Account(String address, File file) {}

    private record Unlocked(ECKeyPair key, long until) {}

    private final File dir;
    private final int n, p;
    private final Map<String, Unlocked> unlocked = new ConcurrentHashMap<>();

    KeyStore(long scryptN, long scryptP) throws Exception {
        Path d = Gengine.keystoreDirectory != null ? Gengine.keystoreDirectory
            : Gengine.dataDirectory != null ? Gengine.dataDirectory.resolve("keystore") : null;
        if (d == null) {
            throw new Exception("no key-store directory or data directory is set");
        }
        dir = Files.createDirectories(d).toFile();
        n = (int) scryptN;
        p = (int) scryptP;
    }

    private static String address(String hex) {
        return Numeric.cleanHexPrefix(hex).toLowerCase();
    }

    public Slice getAccounts() {
        Slice s = new Slice();
        for (File f : dir.listFiles()) {
            try {
                s.append(new Account(address(Gengine.JSON.readValue(f, WalletFile.class).getAddress()), f));
            } catch (IOException e) {
                // not a key file
            }
        }
        return s;
    }

    public boolean hasAddress(byte[] address) {
        return has(Numeric.toHexStringNoPrefix(address));
    }

    private boolean has(String address) {
        return getAccounts().items.stream().anyMatch(a -> ((Account) a).address().equals(address));
    }

    private ECKeyPair decrypt(Account a, String passphrase) throws Exception {
        return Wallet.decrypt(passphrase, Gengine.JSON.readValue(a.file(), WalletFile.class));
    }

    private WalletFile encrypt(ECKeyPair key, String passphrase) throws Exception {
        return Wallet.create(passphrase, key, n, p);
    }

    private Account write(WalletFile w) throws Exception {
        String address = address(w.getAddress());
        if (has(address)) {
            throw new Exception("account 0x" + address + " already exists");
        }
        File f = new File(dir, "UTC--" + Instant.now().toString().replace(':', '-') + "--" + address);
        Gengine.JSON.writeValue(f, w);
        return new Account(address, f);
    }

    public Account newAccount(String passphrase) throws Exception { return write(encrypt(Keys.createEcKeyPair(), passphrase)); }
    public byte[] exportKey(Account a, String passphrase, String newPassphrase) throws Exception { return Gengine.JSON.writeValueAsBytes(encrypt(decrypt(a, passphrase), newPassphrase)); }
    public Account importECDSAKey(byte[] key, String passphrase) throws Exception { return write(encrypt(ECKeyPair.create(Gengine.bytes(key, 32, "key")), passphrase)); }

    public void updateAccount(Account a, String passphrase, String newPassphrase) throws Exception {
        Gengine.JSON.writeValue(a.file(), encrypt(decrypt(a, passphrase), newPassphrase));
    }

    public void deleteAccount(Account a, String passphrase) throws Exception {
        decrypt(a, passphrase);
        Files.delete(a.file().toPath());
    }

    public Account importKey(byte[] keyJSON, String passphrase, String newPassphrase) throws Exception {
        return write(encrypt(Wallet.decrypt(passphrase, Gengine.JSON.readValue(keyJSON, WalletFile.class)), newPassphrase));
    }

    /**
     * A presale wallet: the key is keccak256 of the seed that AES-128-CBC decrypts from encseed
     * under PBKDF2-HMAC-SHA256 of the passphrase.
     */
    public Account importPreSaleKey(byte[] keyJSON, String passphrase) throws Exception {
        JsonNode w = Gengine.JSON.readTree(keyJSON);
        byte[] enc = Numeric.hexStringToByteArray(w.path("encseed").asText());
        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), passphrase.getBytes(), 2000, 128);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES"),
            new IvParameterSpec(enc, 0, 16));
        ECKeyPair key = ECKeyPair.create(org.web3j.crypto.Hash.sha3(c.doFinal(enc, 16, enc.length - 16)));
        if (!Keys.getAddress(key).equals(address(w.path("ethaddr").asText()))) {
            throw new Exception("the decrypted key is not ethaddr's");
        }
        return write(encrypt(key, passphrase));
    }

    /**
     * Keeps the decrypted key for timeout nanoseconds, or until locked when timeout is 0.
     */
    public void timedUnlock(Account a, String passphrase, long timeout) throws Exception {
        unlocked.put(a.address(), new Unlocked(decrypt(a, passphrase), timeout == 0 ? 0 : System.nanoTime() + timeout));
    }

    public void unlock(Account a, String passphrase) throws Exception { timedUnlock(a, passphrase, 0); }
    public void lock(byte[] address) { unlocked.remove(Numeric.toHexStringNoPrefix(address)); }

    private ECKeyPair unlockedKey(String address) throws Exception {
        Unlocked u = unlocked.get(address);
        if (u == null || u.until() != 0 && System.nanoTime() - u.until() >= 0) {
            throw new Exception("account 0x" + address + " is locked");
        }
        return u.key();
    }

    private static byte[] sign(ECKeyPair key, byte[] hash) throws Exception {
        Sign.SignatureData s = Sign.signMessage(Gengine.bytes(hash, 32, "hash"), key, false);
        return ByteBuffer.allocate(65).put(s.getR()).put(s.getS()).put((byte) (s.getV()[0] - 27)).array();
    }

    private static RawTransaction sign(ECKeyPair key, RawTransaction tx, BigInteger chainID) {
        return TransactionDecoder.decode(Numeric.toHexString(TransactionEncoder.signMessage(tx, chainID.longValue(), Credentials.create(key))));
    }

    public byte[] signHash(byte[] address, byte[] hash) throws Exception { return sign(unlockedKey(Numeric.toHexStringNoPrefix(address)), hash); }
    public byte[] signHashPassphrase(Account a, String passphrase, byte[] hash) throws Exception { return sign(decrypt(a, passphrase), hash); }
    public RawTransaction signTx(Account a, RawTransaction tx, BigInteger chainID) throws Exception { return sign(unlockedKey(a.address()), tx, chainID); }

    public RawTransaction signTxPassphrase(Account a, String passphrase, RawTransaction tx, BigInteger chainID) throws Exception {
        return sign(decrypt(a, passphrase), tx, chainID);
    }

    /**
     * The key at m/44'/60'/0'/0/0 of a mnemonic in language lang, of which only English is here.
     */
    private static ECKeyPair derive(String mnemonic, long lang) throws Exception {
        if (lang != 0) {
            throw new Exception("language " + lang + " is not available");
        }
        return Bip44WalletUtils.loadBip44Credentials("", mnemonic).getEcKeyPair();
    }

    public MnemonicInfo createAccount(String passphrase, long lang) throws Exception {
        byte[] entropy = new byte[16];
        new SecureRandom().nextBytes(entropy);
        MnemonicInfo info = new MnemonicInfo();
        info.setMnemonic(MnemonicUtils.generateMnemonic(entropy));
        ECKeyPair key = derive(info.getMnemonic(), lang);
        write(encrypt(key, passphrase));
        info.setPubKey("0x04" + Numeric.toHexStringNoPrefixZeroPadded(key.getPublicKey(), 128));
        return info;
    }

    public String importAccount(String keyJSON, String mnemonic, long lang) throws Exception {
        WalletFile w = Gengine.JSON.readValue(keyJSON, WalletFile.class);
        if (!Keys.getAddress(derive(mnemonic, lang)).equals(address(w.getAddress())) || !MnemonicUtils.validateMnemonic(mnemonic)) {
            throw new Exception("the mnemonic is not the key's");
        }
        return "0x" + write(w).address();
    }
}
