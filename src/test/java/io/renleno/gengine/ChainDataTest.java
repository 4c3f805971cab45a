package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.math.BigInteger;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.rlp.*;

class ChainDataTest {
    // block 1 of a ganache node
    static final String BLOCK = "{\"hash\":\"0x9b10d0638b15e45edb7174381b33af91e52c8d16ab59d0054de9389adf63f6df\","
        + "\"parentHash\":\"0xb1b3e0d328c07bc8ae9e4fa0bbb27ed5a1f3664763de879a5de8e7e5b0ec3e00\","
        + "\"sha3Uncles\":\"0x1dcc4de8dec75d7aab85b567b6ccd41ad312451b948a7413f0a142fd40d49347\","
        + "\"miner\":\"0x0000000000000000000000000000000000000000\","
        + "\"stateRoot\":\"0x7fc1b3765fda8646aa2daf58a94ed463ce14e30a9973991b2d100a4fa1143457\","
        + "\"transactionsRoot\":\"0xe6913b5ef55ce6241605f40468869252eb6f5b94d0448e3bd0438f5413b51a3e\","
        + "\"receiptsRoot\":\"0xf78dfb743fbd92ade140711c8bbc542b5e307f0ab7984eff35d751969fe57efa\","
        + "\"logsBloom\":\"0x" + "00".repeat(256) + "\",\"difficulty\":\"0x0\",\"number\":\"0x1\",\"gasLimit\":\"0x1c9c380\","
        + "\"gasUsed\":\"0x5208\",\"timestamp\":\"0x6b21aba0\",\"extraData\":\"0x\","
        + "\"mixHash\":\"0xe55ac73e2c41a7871a5106fe0e47cebfd0e72cd3d600448ebb11f0f4e656df14\","
        + "\"nonce\":\"0x0000000000000000\",\"baseFeePerGas\":\"0x342770c0\","
        + "\"withdrawalsRoot\":\"0x56e81f171bcc55a6ff8345e692c0f86e5b48e01b996cadc001622fb5e363b421\","
        + "\"transactions\":[\"0x1d2449c81ed288b4e8492eb446ea46a6c44307b422f2614dc051f6dcf7c06b96\"],\"uncles\":[]}";

    @Test
    void header() throws Exception {
        JsonNode b = new ObjectMapper().readTree(BLOCK);
        Header h = new Header(Gengine.newHeaderFromRLP(new Header(Gengine.newHeaderFromJSON(BLOCK).encodeJSON()).encodeRLP()).encodeRLP());
        new ObjectMapper().readTree(h.encodeJSON()).fields().forEachRemaining(e -> assertEquals(b.get(e.getKey()), e.getValue()));
        assertEquals(List.of("hash", "parentHash", "sha3Uncles", "stateRoot", "transactionsRoot", "receiptsRoot", "mixHash").stream().map(f -> b.get(f).asText()).toList(),
            List.of(h.getHash(), h.getParentHash(), h.getUncleHash(), h.getRoot(), h.getTxHash(), h.getReceiptHash(), h.getMixDigest()).stream().map(Hash::getHex).toList());
        assertEquals(List.of(1L, 0x1c9c380L, 0x5208L, 0x6b21aba0L, 0L), List.of(h.getNumber(), h.getGasLimit(), h.getGasUsed(), h.getTime(), (long) h.getExtra().length));
        assertNotNull(h.getDifficulty());
        assertThrows(Exception.class, () -> new Header(BLOCK.replace("\"number\"", "\"count\"")));
        assertThrows(Exception.class, () -> Gengine.newHeaderFromJSON(BLOCK.replace("0xb1b3", "0xzzb3")));
        assertThrows(Exception.class, () -> Gengine.newHeaderFromRLP(RlpEncoder.encode(new RlpList(RlpString.create(1)))));
    }

    @Test
    void blocksReceiptsTransactions() throws Exception {
        byte[] tx = TransactionEncoder.encode(RawTransaction.createEtherTransaction(BigInteger.ONE, BigInteger.ONE, BigInteger.TEN, "0x" + "11".repeat(20), BigInteger.TWO));
        byte[] header = Gengine.newHeaderFromJSON(BLOCK).encodeRLP();
        RlpList txs = new RlpList(RlpDecoder.decode(tx).getValues());
        assertNotNull(Gengine.newBlockFromRLP(RlpEncoder.encode(new RlpList(RlpDecoder.decode(header).getValues().get(0), txs, new RlpList()))));
        assertNotNull(Gengine.newBlockFromJSON(BLOCK));
        assertNotNull(Gengine.newTransactionFromRLP(tx));
        assertNotNull(Gengine.newTransactionFromJSON("{\"hash\":\"0x1d24\",\"nonce\":\"0x0\"}"));
        RlpList log = new RlpList(RlpString.create(new byte[20]), new RlpList(RlpString.create(new byte[32])), RlpString.create(new byte[0]));
        assertNotNull(Gengine.newReceiptFromRLP(RlpEncoder.encode(new RlpList(RlpString.create(1), RlpString.create(21000), RlpString.create(new byte[256]), new RlpList(log)))));
        assertNotNull(Gengine.newReceiptFromJSON("{\"status\":\"0x1\"}"));
        for (byte[] bad : List.of(new byte[] {(byte) 0xc1}, "junk".getBytes(), header)) {
            assertThrows(Exception.class, () -> Gengine.newBlockFromRLP(bad));
            assertThrows(Exception.class, () -> Gengine.newReceiptFromRLP(bad));
            assertThrows(Exception.class, () -> Gengine.newTransactionFromRLP(bad));
        }
        assertThrows(Exception.class, () -> Gengine.newBlockFromJSON("["));
        assertThrows(Exception.class, () -> Gengine.newReceiptFromJSON("["));
        assertThrows(Exception.class, () -> Gengine.newTransactionFromJSON("["));
    }

    @Test
    void filterQueryAndLogs() throws Exception {
        FilterQuery q = Gengine.newFilterQuery();
        assertNull(new FilterQuery().getTopics());
        assertNull(q.getFromBlock());
        q.setAddresses(Gengine.newAddresses(1));
        q.setTopics(Gengine.newTopics(1));
        q.setFromBlock(Gengine.newBigInt(1));
        q.setToBlock(Gengine.newBigInt(2));
        assertFalse(java.util.Arrays.asList(q.getAddresses(), q.getTopics(), q.getFromBlock(), q.getToBlock()).contains(null));
        Log log = new Log();
        assertEquals(0, log.getBlockNumber() + log.getIndex() + log.getTxIndex() + log.getData().length + log.getTopics().size());
        assertEquals(ValuesTest.ZERO, log.getTxHash().getHex());
        assertEquals(0, new Logs().size() + new Headers().size());
    }
}
