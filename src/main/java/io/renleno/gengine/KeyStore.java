/*
 * Proxy for a Go key store created with scrypt cost parameters, such as the Light or Standard
 * pairs defined in Gengine. Accounts are created, imported, exported, updated, deleted and listed
 * with passphrases. Signing either uses an account opened by unlock or timedUnlock, or uses the
 * Passphrase variants that carry the passphrase with each call, and lock takes an address. Every
 * method that can fail throws Exception.
 */
package io.renleno.gengine;

import go.Seq;

public final class KeyStore implements Seq.Proxy {
    static { Gengine.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * scryptN and scryptP go straight to __NewKeyStore; for example LightScryptN = 4096 with
     * LightScryptP = 6 gives the cheaper setting.
     */
    public KeyStore(long scryptN, long scryptP) {
        this.refnum = __NewKeyStore(scryptN, scryptP);
        Seq.trackGoRef(refnum, this);
    }
    
    KeyStore(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewKeyStore(long scryptN, long scryptP);
    
    /**
     * lang takes one of Gengine's language codes, 0 for English through 7 for ChineseTraditional;
     * the result exposes the mnemonic and public key as strings.
     */
    public native MnemonicInfo createAccount(String passphrase, long lang) throws Exception;
    public native void deleteAccount(Account a, String passphrase) throws Exception;
    public native byte[] exportKey(Account a, String passphrase, String newPassphrase) throws Exception;
    public native Accounts getAccounts();
    public native boolean hasAddress(Address address);
    public native String importAccount(String keyJSON, String mnemonic, long lang) throws Exception;
    public native Account importECDSAKey(byte[] key, String passphrase) throws Exception;
    public native Account importKey(byte[] keyJSON, String passphrase, String newPassphrase) throws Exception;
    public native Account importPreSaleKey(byte[] keyJSON, String passphrase) throws Exception;
    public native void lock(Address addr) throws Exception;
    public native Account newAccount(String passphrase) throws Exception;
    /**
     * signHash takes only an Address and no passphrase, whereas signHashPassphrase and
     * signTxPassphrase carry the passphrase with the call.
     */
    public native byte[] signHash(Address a, byte[] hash) throws Exception;
    public native byte[] signHashPassphrase(Account a, String passphrase, byte[] hash) throws Exception;
    /**
     * chainID is passed as a BigInt, and the signed result comes back as a Transaction object.
     */
    public native Transaction signTx(Account a, Transaction tx, BigInt chainID) throws Exception;
    public native Transaction signTxPassphrase(Account a, String passphrase, Transaction tx, BigInt chainID) throws Exception;
    public native void timedUnlock(Account a, String passphrase, long timeout) throws Exception;
    public native void unlock(Account a, String passphrase) throws Exception;
    public native void updateAccount(Account a, String passphrase, String newPassphrase) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof KeyStore)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("KeyStore").append("{");
        return b.append("}").toString();
    }
}
