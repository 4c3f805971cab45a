package gengine;

import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's Hash: 32 bytes, read and written as bytes or hex.
 */
public class Hash {
    private byte[] value;

    Hash(byte[] value) {
        this.value = value;
    }

    public byte[] getBytes() {
        return value.clone();
    }

    public String getHex() {
        return Numeric.toHexString(value);
    }

    public void setBytes(byte[] v) throws Exception {
        value = Gengine.bytes(v, 32, "hash");
    }

    public void setHex(String v) throws Exception {
        value = Gengine.hex(v, 32, "hash");
    }
}
