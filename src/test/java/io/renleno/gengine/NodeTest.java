/*
 * Integration tests against one node, started once for the class in a temporary folder that also
 * holds the keystore. One test signs and sends a contract-creating transaction, waits for its
 * head, log and raw events, then queries block, header, transaction and account state. The other
 * checks raw game calls and error paths, including an HTTP client built from the gengine.node
 * property.
 */
package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class NodeTest {
    static final Context CTX = Gengine.newContext();
    static Node node;
    static GengineClient client;
    static KeyStore ks;

    /**
     * Collects everything the three handlers receive in one queue, so a test can poll events in
     * any order. Head numbers arrive as Long, logs as "log N", raw events as a Boolean telling
     * whether they are block 1, and errors as text.
     */
    static class Events extends LinkedBlockingQueue<Object> implements NewHeadHandler, FilterLogsHandler, JavaCallback {
        public void onNewHead(Header h) { add(h.getNumber()); }
        public void onFilterLogs(Log l) { add("log " + l.getBlockNumber()); }
        public void onEvent(String e) { add(e.contains("\"number\":\"0x1\"")); }
        public void onError(String err) { add(err); }
    }

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        Gengine.setDataDirectory(dir.toString());
        Gengine.setKeystoreDirectory(dir.toString());
        node = new Node(Gengine.newNodeConfig(), Gengine.newEngineConfig());
        // No client exists before start, so asking for one throws.
        assertThrows(Exception.class, node::getGengineClient);
        node.start();
        assertTrue(Files.isDirectory(dir.resolve("chaindata")));
        client = node.getGengineClient();
        ks = Gengine.newKeyStore(Gengine.LightScryptN, Gengine.LightScryptP);
    }

    @AfterAll
    static void stop() throws Exception {
        node.stop();
    }

    @Test
    void transactionQueriesAndLogs() throws Exception {
        Account a = ks.importECDSAKey(KeyStoreTest.KEY, "p");
        Address from = Gengine.newAddressFromHex(KeyStoreTest.ADDR);
        ks.unlock(a, "p");
        Events events = new Events();
        client.subscribeNewHead(CTX, events, 9);
        client.subscribeFilterLogs(CTX, Gengine.newFilterQuery(), events, 9);
        client.gameJavaSubscribe("newHeads", events);
        // init code that emits a LOG1 with the topic 0x7e
        Transaction tx = Gengine.newTransaction(0, null, Gengine.newBigInt(0), 99999, client.suggestGasPrice(CTX), org.web3j.utils.Numeric.hexStringToByteArray("607e60006000a1"));
        // Chain id 1337 matches the 0x539 that eth_chainId returns in gameCallsAndErrors.
        client.sendTransaction(CTX, ks.signTx(a, tx, Gengine.newBigInt(1337)));
        // Each poll waits up to 9 s. Set.of throws on the null of a timeout and on a duplicate, so
        // exactly one head 1, one log from block 1 and one true must arrive.
        assertEquals(Set.of(1L, "log 1", true), Set.of(events.poll(9, TimeUnit.SECONDS), events.poll(9, TimeUnit.SECONDS), events.poll(9, TimeUnit.SECONDS)));

        FilterQuery q = Gengine.newFilterQuery();
        q.setFromBlock(Gengine.newBigInt(1));
        q.setTopics(Gengine.newTopics(1));
        Log log = client.filterLogs(CTX, q).get(0);
        Hash block = log.getBlockHash();
        // The topic 0x7e comes back left-padded to 32 bytes: 31 zero bytes, then 7e.
        assertEquals("0x" + "00".repeat(31) + "7e", log.getTopics().get(0).getHex());

        Header h = client.getHeaderByNumber(CTX, -1);
        // The latest header keeps its hash through JSON and RLP round trips, and that hash is the
        // log's block, so the transaction sits in the newest block.
        assertEquals(block.getHex(), Gengine.newHeaderFromRLP(Gengine.newHeaderFromJSON(h.encodeJSON()).encodeRLP()).getHash().getHex());
        assertEquals(h.getNumber(), client.getHeaderByHash(CTX, block).getNumber());
        assertTrue(ks.hasAddress(client.getTransactionSender(CTX, client.getTransactionInBlock(CTX, block, 0), block, 0)));
        // After the single transaction the block's count, both nonces and the pending count are
        // all 1.
        assertEquals(List.of(1L, 1L, 1L, 1L), List.of(client.getTransactionCount(CTX, block), client.getNonceAt(CTX, from, -1), client.getPendingNonceAt(CTX, from), client.getPendingTransactionCount(CTX)));
        assertFalse(Arrays.asList(client.getBlockByNumber(CTX, -1), client.getBlockByHash(CTX, block), client.getTransactionByHash(CTX, log.getTxHash()), client.getTransactionReceipt(CTX, log.getTxHash()),
            client.getBalanceAt(CTX, from, 0), client.getPendingBalanceAt(CTX, from), client.getStorageAt(CTX, from, block, -1), client.getPendingStorageAt(CTX, from, block)).contains(null));
        assertEquals(0, client.getCodeAt(CTX, from, -1).length + client.getPendingCodeAt(CTX, from).length);
        assertEquals(0, client.callContract(CTX, Gengine.newCallMsg(), -1).length + client.pendingCallContract(CTX, Gengine.newCallMsg()).length);
        assertTrue(client.estimateGas(CTX, Gengine.newCallMsg()) > 0);
        assertNull(client.syncProgress(CTX));
    }

    @Test
    void gameCallsAndErrors() throws Exception {
        assertTrue(new String(client.gameCall("{\"id\":1,\"method\":\"eth_chainId\",\"params\":[]}")).contains("\"result\":\"0x539\""));
        // Without a connection, gameCall reports the failure as a JSON error, while typed calls
        // like the next one throw.
        assertTrue(new String(new GengineClient().gameCall("{}")).contains("\"error\""));
        assertThrows(Exception.class, () -> new GengineClient().getBlockByNumber(CTX, -1));
        assertThrows(Exception.class, () -> Gengine.newEthereumClient("ftp://127.0.0.1"));
        GengineClient http = Gengine.newEthereumClient(System.getProperty("gengine.node").replace("ws", "http"));
        assertThrows(Exception.class, () -> http.getTransactionByHash(CTX, new Hash(new byte[32])));
        // HTTP carries no subscriptions: the typed call throws, and the game call below returns an
        // error object.
        assertTrue(assertThrows(Exception.class, () -> http.subscribeNewHead(CTX, new Events(), 1)).getMessage().contains("not supported"));
        assertTrue(new String(http.gameSubscribe("newHeads", 1)).contains("\"error\""));
    }
}
