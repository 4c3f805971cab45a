/*
 * Holds a log filter's optional bounds, addresses and topics; filter() puts only the set ones into
 * a JSON-RPC filter map as hex.
 */
package gengine;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's FilterQuery: blocks, addresses and topics of a log filter; null where
 * unset.
 */
public class FilterQuery {
    BigInteger fromBlock, toBlock;
    Slice addresses, topics;

    public BigInteger getFromBlock() { return fromBlock; }
    public BigInteger getToBlock() { return toBlock; }
    public Slice getAddresses() { return addresses; }
    public Slice getTopics() { return topics; }
    public void setFromBlock(BigInteger v) { fromBlock = v; }
    public void setToBlock(BigInteger v) { toBlock = v; }
    public void setAddresses(Slice v) { addresses = v; }
    public void setTopics(Slice v) { topics = v; }

    Map<String, Object> filter() {
        Map<String, Object> f = new HashMap<>();
        if (fromBlock != null) {
            f.put("fromBlock", Numeric.encodeQuantity(fromBlock));
        }
        if (toBlock != null) {
            f.put("toBlock", Numeric.encodeQuantity(toBlock));
        }
        if (addresses != null) {
            f.put("address", addresses.items.stream().map(a -> Numeric.toHexString((byte[]) a)).toList());
        }
        if (topics != null) {
            f.put("topics", topics.items.stream().map(t -> ((Slice) t).items.stream().map(h -> ((Hash) h).getHex()).toList()).toList());
        }
        return f;
    }
}
