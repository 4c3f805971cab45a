package gengine;

import com.fasterxml.jackson.databind.JsonNode;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's Log: a web3j log as a node gives it; an empty one reads as zeros.
 */
public class Log {
    final org.web3j.protocol.core.methods.response.Log log;

    public Log() {
        log = new org.web3j.protocol.core.methods.response.Log();
    }

    Log(JsonNode n) throws Exception {
        log = Gengine.JSON.treeToValue(n, org.web3j.protocol.core.methods.response.Log.class);
    }

    private static byte[] bytes(String hex, int n) {
        return hex == null ? new byte[n] : Numeric.hexStringToByteArray(hex);
    }

    private static long number(String hex) {
        return hex == null ? 0 : Numeric.decodeQuantity(hex).longValue();
    }

    public byte[] getAddress() { return bytes(log.getAddress(), 20); }
    public Hash getBlockHash() { return new Hash(bytes(log.getBlockHash(), 32)); }
    public long getBlockNumber() { return number(log.getBlockNumberRaw()); }
    public byte[] getData() { return bytes(log.getData(), 0); }
    public long getIndex() { return number(log.getLogIndexRaw()); }
    public Hash getTxHash() { return new Hash(bytes(log.getTransactionHash(), 32)); }
    public long getTxIndex() { return number(log.getTransactionIndexRaw()); }

    public Slice getTopics() {
        Slice s = new Slice();
        if (log.getTopics() != null) {
            log.getTopics().forEach(t -> s.append(new Hash(bytes(t, 32))));
        }
        return s;
    }
}
