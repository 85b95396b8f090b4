package com.ralvarex.game.event;

/**
 * Receives the events that EventDispatcher hands on: a name such as "sdk_init_result" and its
 * JSON text.
 */
public interface EventListener {
    void onEvent(String name, String args);
}
