package gengine;

import java.math.BigInteger;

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
}
