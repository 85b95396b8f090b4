package com.ralvarex.game.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each SDK event to the listeners registered for its name and to those registered under
 * "*", which receive every event. Called from the UI thread and from other threads.
 */
public class EventDispatcher {
    private static EventDispatcher instance;

    private final Map<String, List<EventListener>> mListeners = new HashMap<>();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Registering the same listener twice under one name keeps one registration, so a recreated
     * activity does not double every event.
     */
    public synchronized void registerEvent(String name, EventListener listener) {
        List<EventListener> list = mListeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(name, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void dispatchEvent(String name, String args) {
        List<EventListener> targets = new ArrayList<>();
        synchronized (this) {
            for (String key : new String[]{name, "*"}) {
                if (mListeners.containsKey(key)) {
                    targets.addAll(mListeners.get(key));
                }
            }
        }
        for (EventListener listener : targets) {
            listener.onEvent(name, args);
        }
    }
}
