/*
 * Receives each new Header from subscribeNewHead, or an error message.
 */
package io.renleno.gengine;

public interface NewHeadHandler
{
    void onNewHead(Header header);
    void onError(String err);
}
