/*
 * Every typed request goes through call, which throws the node's error message, and most also go
 * through get, which throws "not found" on a null result before Jackson maps it; a negative block
 * number becomes "latest". On a WebSocket each message also feeds one shared stream of
 * notification params, which subscribe filters by subscription id and hands to handlers on an IO
 * thread, so notifications only ever flow for ws(s) clients. The game methods catch failures and
 * return JSON bytes rather than throwing.
 */
package gengine;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import go.Seq;
import io.reactivex.BackpressureOverflowStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import java.math.BigInteger;
import java.net.URI;
import java.util.*;
import java.util.concurrent.Callable;
import org.web3j.crypto.*;
import org.web3j.protocol.Web3jService;
import org.web3j.protocol.core.*;
import org.web3j.protocol.core.methods.response.*;
import org.web3j.protocol.http.HttpService;
import org.web3j.protocol.websocket.*;
import org.web3j.utils.Numeric;

/**
 * Stand-in for the engine's GengineClient: JSON-RPC calls to a node with web3j, over HTTP or a
 * WebSocket, where it also subscribes; one made with no URL has no connection.
 */
public class GengineClient {
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Json extends Response<JsonNode> {}

    final Web3jService service;
    private final PublishProcessor<String> messages = PublishProcessor.create();
    private final Flowable<JsonNode> notifications = messages.map(m -> Gengine.JSON.readTree(m).path("params")).share();

    public GengineClient() {
        service = null;
    }

    GengineClient(String url) throws Exception {
        if (url.matches("https?://.*")) {
            service = new HttpService(url);
        } else if (url.matches("wss?://.*")) {
            WebSocketService ws = new WebSocketService(new WebSocketClient(URI.create(url)) {
                @Override public void onMessage(String s) {
                    super.onMessage(s);
                    messages.onNext(s);
                }
            }, false);
            ws.connect();
            service = ws;
        } else {
            throw new Exception("unknown scheme in " + url);
        }
    }

    private Web3jService service() throws Exception {
        if (service == null) {
            throw new Exception("no connection");
        }
        return service;
    }

    JsonNode call(String method, Object... params) throws Exception {
        Json r = new Request<>(method, Arrays.asList(params), service(), Json.class).send();
        if (r.hasError()) {
            throw new Exception(r.getError().getMessage());
        }
        return r.getResult();
    }

    private <T> T get(Class<T> type, String method, Object... params) throws Exception {
        JsonNode r = call(method, params);
        if (r == null || r.isNull()) {
            throw new Exception("not found");
        }
        return Gengine.JSON.treeToValue(r, type);
    }

    private BigInteger number(String method, Object... params) throws Exception {
        return Numeric.decodeQuantity(get(String.class, method, params));
    }

    private byte[] bytes(String method, Object... params) throws Exception {
        return Numeric.hexStringToByteArray(get(String.class, method, params));
    }

    private static String block(long number) {
        return number < 0 ? "latest" : Numeric.encodeQuantity(BigInteger.valueOf(number));
    }

    private static String hex(byte[] b) {
        return Numeric.toHexString(b);
    }

    public EthBlock.Block getBlockByNumber(Object ctx, long number) throws Exception { return get(EthBlock.Block.class, "eth_getBlockByNumber", block(number), true); }
    public EthBlock.Block getBlockByHash(Object ctx, Hash hash) throws Exception { return get(EthBlock.Block.class, "eth_getBlockByHash", hash.getHex(), true); }
    public Header getHeaderByNumber(Object ctx, long number) throws Exception { return new Header(get(JsonNode.class, "eth_getBlockByNumber", block(number), false)); }
    public Header getHeaderByHash(Object ctx, Hash hash) throws Exception { return new Header(get(JsonNode.class, "eth_getBlockByHash", hash.getHex(), false)); }
    public BigInteger getBalanceAt(Object ctx, byte[] account, long blockNumber) throws Exception { return number("eth_getBalance", hex(account), block(blockNumber)); }
    public BigInteger getPendingBalanceAt(Object ctx, byte[] account) throws Exception { return number("eth_getBalance", hex(account), "pending"); }
    public long getNonceAt(Object ctx, byte[] account, long blockNumber) throws Exception { return number("eth_getTransactionCount", hex(account), block(blockNumber)).longValue(); }
    public long getPendingNonceAt(Object ctx, byte[] account) throws Exception { return number("eth_getTransactionCount", hex(account), "pending").longValue(); }
    public byte[] getCodeAt(Object ctx, byte[] account, long blockNumber) throws Exception { return bytes("eth_getCode", hex(account), block(blockNumber)); }
    public byte[] getPendingCodeAt(Object ctx, byte[] account) throws Exception { return bytes("eth_getCode", hex(account), "pending"); }
    public byte[] getStorageAt(Object ctx, byte[] account, Hash key, long blockNumber) throws Exception { return bytes("eth_getStorageAt", hex(account), key.getHex(), block(blockNumber)); }
    public byte[] getPendingStorageAt(Object ctx, byte[] account, Hash key) throws Exception { return bytes("eth_getStorageAt", hex(account), key.getHex(), "pending"); }
    public long getPendingTransactionCount(Object ctx) throws Exception { return number("eth_getBlockTransactionCountByNumber", "pending").longValue(); }
    public long getTransactionCount(Object ctx, Hash blockHash) throws Exception { return number("eth_getBlockTransactionCountByHash", blockHash.getHex()).longValue(); }
    public TransactionReceipt getTransactionReceipt(Object ctx, Hash txHash) throws Exception { return get(TransactionReceipt.class, "eth_getTransactionReceipt", txHash.getHex()); }
    public BigInteger suggestGasPrice(Object ctx) throws Exception { return number("eth_gasPrice"); }
    public long estimateGas(Object ctx, Object msg) throws Exception { return number("eth_estimateGas", msg).longValue(); }
    public byte[] callContract(Object ctx, Object msg, long blockNumber) throws Exception { return bytes("eth_call", msg, block(blockNumber)); }
    public byte[] pendingCallContract(Object ctx, Object msg) throws Exception { return bytes("eth_call", msg, "pending"); }

    public Transaction getTransactionByHash(Object ctx, Hash hash) throws Exception { return get(Transaction.class, "eth_getTransactionByHash", hash.getHex()); }
    public Transaction getTransactionInBlock(Object ctx, Hash blockHash, long index) throws Exception { return get(Transaction.class, "eth_getTransactionByBlockHashAndIndex", blockHash.getHex(), Numeric.encodeQuantity(BigInteger.valueOf(index))); }
    public byte[] getTransactionSender(Object ctx, Object tx, Hash blockHash, long index) throws Exception { return Numeric.hexStringToByteArray(getTransactionInBlock(ctx, blockHash, index).getFrom()); }

    public void sendTransaction(Object ctx, RawTransaction tx) throws Exception { call("eth_sendRawTransaction", hex(TransactionEncoder.encode(tx, tx instanceof SignedRawTransaction s ? s.getSignatureData() : null))); }

    public JsonNode syncProgress(Object ctx) throws Exception {
        JsonNode r = call("eth_syncing");
        return r.isObject() ? r : null;
    }

    public Logs filterLogs(Object ctx, FilterQuery query) throws Exception {
        Logs l = new Logs();
        for (JsonNode n : get(JsonNode.class, "eth_getLogs", query.filter())) {
            l.append(new Log(n));
        }
        return l;
    }

    /**
     * Subscribes with eth_subscribe and gives the id; the node's notifications of it go to onEvent,
     * at most size of them waiting, the oldest dropped past that.
     */
    private String subscribe(long size, Consumer<JsonNode> onEvent, Consumer<String> onError, Object... params) throws Exception {
        String id = get(String.class, "eth_subscribe", params);
        notifications.filter(p -> id.equals(p.path("subscription").asText()))
            .onBackpressureBuffer(size, null, BackpressureOverflowStrategy.DROP_OLDEST).observeOn(Schedulers.io(), false, 1)
            .subscribe(p -> onEvent.accept(p.path("result")), e -> onError.accept(e.getMessage()));
        return id;
    }

    public String subscribeNewHead(Object ctx, io.renleno.gengine.NewHeadHandler h, long size) throws Exception { return subscribe(size, r -> h.onNewHead(Seq.proxy(io.renleno.gengine.Header.class, new Header(r))), h::onError, "newHeads"); }
    public String subscribeFilterLogs(Object ctx, FilterQuery q, io.renleno.gengine.FilterLogsHandler h, long size) throws Exception { return subscribe(size, r -> h.onFilterLogs(Seq.proxy(io.renleno.gengine.Log.class, new Log(r))), h::onError, "logs", q.filter()); }

    /**
     * What a game call gives, as JSON, or a JSON-RPC error object with the message when it fails.
     */
    private static byte[] game(Callable<Object> call) throws Exception {
        Json r = new Json();
        try {
            return Gengine.JSON.writeValueAsBytes(call.call());
        } catch (Exception e) {
            r.setJsonrpc("2.0");
            r.setError(new Response.Error(-32000, "" + e.getMessage()));
        }
        return Gengine.JSON.writeValueAsBytes(r);
    }

    public byte[] gameCall(String in) throws Exception { return game(() -> service().send(Gengine.JSON.readValue(in, Request.class), Json.class)); }
    public byte[] gameJavaSubscribe(String topic, io.renleno.gengine.JavaCallback cb) throws Exception { return game(() -> subscribe(Long.MAX_VALUE, r -> cb.onEvent(r.toString()), Gengine::error, topic)); }
    public byte[] gameSubscribe(String topic, long size) throws Exception { return game(() -> subscribe(size, r -> Gengine.debug(r.toString()), Gengine::error, topic)); }
}
