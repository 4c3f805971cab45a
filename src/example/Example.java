/*
 * Uses the node's client only between start and stop; stop sits in finally, so the node shuts down
 * even when the header lookup or the printing throws.
 */
import io.renleno.gengine.*;

/**
 * Starts a dev node, prints its latest header's number and hash, and stops it.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Node node = Gengine.newNode(Gengine.newNodeConfig(), Gengine.newEngineConfig());
        node.start();
        try {
            Header header = node.getGengineClient().getHeaderByNumber(Gengine.newContext(), -1);
            System.out.println("block " + header.getNumber() + " " + header.getHash().getHex());
        } finally {
            node.stop();
        }
    }
}
