package gengine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.web3j.crypto.*;
import org.web3j.protocol.ObjectMapperFactory;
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

    private static final ObjectMapper JSON = ObjectMapperFactory.getObjectMapper();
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

    public Slice getAccounts() {
        Slice s = new Slice();
        for (File f : dir.listFiles()) {
            try {
                s.items.add(new Account(Numeric.cleanHexPrefix(JSON.readValue(f, WalletFile.class).getAddress()).toLowerCase(), f));
            } catch (IOException e) {
                // not a key file
            }
        }
        return s;
    }

    public boolean hasAddress(byte[] address) {
        return getAccounts().items.stream().anyMatch(a -> ((Account) a).address().equals(Numeric.toHexStringNoPrefix(address)));
    }

    private ECKeyPair decrypt(Account a, String passphrase) throws Exception {
        return Wallet.decrypt(passphrase, JSON.readValue(a.file(), WalletFile.class));
    }

    private Account write(WalletFile w) throws Exception {
        String address = Numeric.cleanHexPrefix(w.getAddress()).toLowerCase();
        if (hasAddress(Numeric.hexStringToByteArray(address))) {
            throw new Exception("account 0x" + address + " already exists");
        }
        File f = new File(dir, "UTC--" + java.time.Instant.now().toString().replace(':', '-') + "--" + address);
        JSON.writeValue(f, w);
        return new Account(address, f);
    }

    private Account store(ECKeyPair key, String passphrase) throws Exception {
        return write(Wallet.create(passphrase, key, n, p));
    }

    public Account newAccount(String passphrase) throws Exception {
        return store(Keys.createEcKeyPair(), passphrase);
    }

    public void updateAccount(Account a, String passphrase, String newPassphrase) throws Exception {
        JSON.writeValue(a.file(), Wallet.create(newPassphrase, decrypt(a, passphrase), n, p));
    }

    public void deleteAccount(Account a, String passphrase) throws Exception {
        decrypt(a, passphrase);
        Files.delete(a.file().toPath());
    }

    public byte[] exportKey(Account a, String passphrase, String newPassphrase) throws Exception {
        return JSON.writeValueAsBytes(Wallet.create(newPassphrase, decrypt(a, passphrase), n, p));
    }

    public Account importKey(byte[] keyJSON, String passphrase, String newPassphrase) throws Exception {
        return store(Wallet.decrypt(passphrase, JSON.readValue(keyJSON, WalletFile.class)), newPassphrase);
    }

    public Account importECDSAKey(byte[] key, String passphrase) throws Exception {
        return store(ECKeyPair.create(Gengine.bytes(key, 32, "private key")), passphrase);
    }

    /**
     * A presale wallet: the key is keccak256 of the seed that AES-128-CBC decrypts from encseed
     * under PBKDF2-HMAC-SHA256 of the passphrase.
     */
    public Account importPreSaleKey(byte[] keyJSON, String passphrase) throws Exception {
        JsonNode w = JSON.readTree(keyJSON);
        byte[] enc = Numeric.hexStringToByteArray(w.path("encseed").asText());
        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), passphrase.getBytes(StandardCharsets.UTF_8), 2000, 128);
        byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(enc, 0, 16));
        ECKeyPair key = ECKeyPair.create(org.web3j.crypto.Hash.sha3(c.doFinal(enc, 16, enc.length - 16)));
        if (!Keys.getAddress(key).equals(Numeric.cleanHexPrefix(w.path("ethaddr").asText()).toLowerCase())) {
            throw new Exception("decrypted key does not match ethaddr");
        }
        return store(key, passphrase);
    }

    public void unlock(Account a, String passphrase) throws Exception {
        timedUnlock(a, passphrase, 0);
    }

    /**
     * Keeps the decrypted key for timeout nanoseconds, or until locked when timeout is 0.
     */
    public void timedUnlock(Account a, String passphrase, long timeout) throws Exception {
        unlocked.put(a.address(), new Unlocked(decrypt(a, passphrase), timeout == 0 ? 0 : System.nanoTime() + timeout));
    }

    public void lock(byte[] address) {
        unlocked.remove(Numeric.toHexStringNoPrefix(address));
    }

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

    public byte[] signHash(byte[] address, byte[] hash) throws Exception {
        return sign(unlockedKey(Numeric.toHexStringNoPrefix(address)), hash);
    }

    public byte[] signHashPassphrase(Account a, String passphrase, byte[] hash) throws Exception {
        return sign(decrypt(a, passphrase), hash);
    }

    private static RawTransaction signTx(ECKeyPair key, RawTransaction tx, BigInteger chainID) {
        return TransactionDecoder.decode(Numeric.toHexString(TransactionEncoder.signMessage(tx, chainID.longValue(), Credentials.create(key))));
    }

    public RawTransaction signTx(Account a, RawTransaction tx, BigInteger chainID) throws Exception {
        return signTx(unlockedKey(a.address()), tx, chainID);
    }

    public RawTransaction signTxPassphrase(Account a, String passphrase, RawTransaction tx, BigInteger chainID) throws Exception {
        return signTx(decrypt(a, passphrase), tx, chainID);
    }

    private static void language(long lang) throws Exception {
        if (lang < 0 || lang > 7) {
            throw new Exception("invalid language " + lang);
        }
        if (lang != 0) {
            throw new Exception("language " + lang + " is not available");
        }
    }

    private static ECKeyPair derive(String mnemonic) {
        int h = Bip32ECKeyPair.HARDENED_BIT;
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(mnemonic, ""));
        return Bip32ECKeyPair.deriveKeyPair(master, new int[] {44 | h, 60 | h, h, 0, 0});
    }

    /**
     * A new 12-word mnemonic, whose key at m/44'/60'/0'/0/0 is stored encrypted with passphrase.
     */
    public MnemonicInfo createAccount(String passphrase, long lang) throws Exception {
        language(lang);
        byte[] entropy = new byte[16];
        new SecureRandom().nextBytes(entropy);
        MnemonicInfo info = new MnemonicInfo();
        info.setMnemonic(MnemonicUtils.generateMnemonic(entropy));
        ECKeyPair key = derive(info.getMnemonic());
        store(key, passphrase);
        info.setPubKey("0x04" + Numeric.toHexStringNoPrefixZeroPadded(key.getPublicKey(), 128));
        return info;
    }

    public String importAccount(String keyJSON, String mnemonic, long lang) throws Exception {
        language(lang);
        WalletFile w = JSON.readValue(keyJSON, WalletFile.class);
        if (!MnemonicUtils.validateMnemonic(mnemonic) || !Keys.getAddress(derive(mnemonic)).equals(Numeric.cleanHexPrefix(w.getAddress()).toLowerCase())) {
            throw new Exception("the mnemonic does not match the key");
        }
        return "0x" + write(w).address();
    }
}
