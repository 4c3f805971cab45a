package gengine;

/**
 * Stand-in for the engine's MnemonicInfo: a mnemonic and a public key.
 */
public class MnemonicInfo {
    private String mnemonic = "", pubKey = "";

    public String getMnemonic() {
        return mnemonic;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setMnemonic(String v) {
        mnemonic = v;
    }

    public void setPubKey(String v) {
        pubKey = v;
    }
}
