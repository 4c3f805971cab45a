package gengine;

import java.lang.ProcessBuilder.Redirect;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.*;
import java.util.concurrent.ExecutorService;
import org.web3j.protocol.websocket.WebSocketService;

/**
 * Stand-in for the engine's Node: runs ganache from node_modules as the dev node, on the host and
 * port of the setting gengine.node, its chain in chaindata under the data directory when one is set.
 */
public class Node {
    private Process process;
    private GengineClient client;

    /**
     * Returns once the node answers; throws when the setting is missing or 60 s pass first.
     */
    public void start() throws Exception {
        String url = System.getProperty("gengine.node");
        if (url == null) {
            throw new Exception("the setting gengine.node is not set");
        }
        URI u = URI.create(url);
        List<String> command = new ArrayList<>(List.of("node_modules/.bin/ganache", "--wallet.deterministic", "--server.host", u.getHost(), "--server.port", "" + u.getPort()));
        if (Gengine.dataDirectory != null) {
            command.addAll(List.of("--database.dbPath", Gengine.dataDirectory.resolve("chaindata").toString()));
        }
        process = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
        for (long end = System.nanoTime() + 60_000_000_000L; ; Thread.sleep(200)) {
            try {
                GengineClient c = new GengineClient(url);
                c.call("net_version");
                client = c;
                return;
            } catch (Exception e) {
                if (System.nanoTime() > end) {
                    stop();
                    throw new Exception("the node does not answer: " + e.getMessage());
                }
            }
        }
    }

    public GengineClient getGengineClient() throws Exception {
        if (client == null) {
            throw new Exception("the node is not running");
        }
        return client;
    }

    public void stop() throws Exception {
        if (client != null) {
            client.service.close();
            if (client.service instanceof WebSocketService) {
                // web3j's close lets each request's 60 s timeout run on, which keeps the JVM alive
                Field f = WebSocketService.class.getDeclaredField("executor");
                f.setAccessible(true);
                ((ExecutorService) f.get(client.service)).shutdownNow();
            }
            client = null;
        }
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }
}
