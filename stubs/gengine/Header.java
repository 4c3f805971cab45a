package gengine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigInteger;
import java.util.*;
import org.web3j.rlp.*;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's Header: a block header's fields in RLP order, read from and written to
 * a node's JSON or RLP.
 */
public class Header {
    private static final String[] NAMES = {"parentHash", "sha3Uncles", "miner", "stateRoot", "transactionsRoot",
        "receiptsRoot", "logsBloom", "difficulty", "number", "gasLimit", "gasUsed", "timestamp", "extraData", "mixHash",
        "nonce", "baseFeePerGas", "withdrawalsRoot"};
    private static final Set<Integer> QUANTITIES = Set.of(7, 8, 9, 10, 11, 15);
    private final List<byte[]> fields = new ArrayList<>();

    Header(String json) throws Exception {
        this(Gengine.JSON.readTree(json));
    }

    Header(JsonNode n) throws Exception {
        for (int i = 0; i < NAMES.length && n.has(NAMES[i]); i++) {
            String v = n.get(NAMES[i]).asText();
            fields.add(QUANTITIES.contains(i) ? RlpString.create(Numeric.decodeQuantity(v)).getBytes() : Gengine.hex(v, -1, NAMES[i]));
        }
        check();
    }

    Header(RlpType rlp) throws Exception {
        for (RlpType f : ((RlpList) rlp).getValues()) {
            fields.add(((RlpString) f).getBytes());
        }
        check();
    }

    private void check() throws Exception {
        if (fields.size() < 15 || fields.size() > NAMES.length) {
            throw new Exception("malformed header: " + fields.size() + " fields");
        }
    }

    public String encodeJSON() {
        ObjectNode n = Gengine.JSON.createObjectNode();
        for (int i = 0; i < fields.size(); i++) {
            n.put(NAMES[i], QUANTITIES.contains(i) ? Numeric.toHexStringWithPrefix(new BigInteger(1, fields.get(i))) : Numeric.toHexString(fields.get(i)));
        }
        return n.toString();
    }

    public byte[] encodeRLP() {
        return RlpEncoder.encode(new RlpList(fields.stream().<RlpType>map(RlpString::create).toList()));
    }

    private long number(int i) {
        return new BigInteger(1, fields.get(i)).longValue();
    }

    public Hash getHash() { return new Hash(org.web3j.crypto.Hash.sha3(encodeRLP())); }
    public Hash getParentHash() { return new Hash(fields.get(0)); }
    public Hash getUncleHash() { return new Hash(fields.get(1)); }
    public byte[] getCoinbase() { return fields.get(2); }
    public Hash getRoot() { return new Hash(fields.get(3)); }
    public Hash getTxHash() { return new Hash(fields.get(4)); }
    public Hash getReceiptHash() { return new Hash(fields.get(5)); }
    public byte[] getBloom() { return fields.get(6); }
    public BigInteger getDifficulty() { return new BigInteger(1, fields.get(7)); }
    public long getNumber() { return number(8); }
    public long getGasLimit() { return number(9); }
    public long getGasUsed() { return number(10); }
    public long getTime() { return number(11); }
    public byte[] getExtra() { return fields.get(12); }
    public Hash getMixDigest() { return new Hash(fields.get(13)); }
    public byte[] getNonce() { return fields.get(14); }
}
