/*
 * Receives string events from gameJavaSubscribe through onEvent.
 */
package io.renleno.gengine;

public interface JavaCallback
{
    void onEvent(String event);
}
