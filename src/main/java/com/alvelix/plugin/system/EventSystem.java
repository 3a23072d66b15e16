/*
 * Dispatch is synchronous: onReceiveEvent calls each listener on the caller's thread, in the order
 * the listeners were registered.
 */
package com.alvelix.plugin.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event, an ID and a message, to every registered listener.
 */
public class EventSystem {
    private static EventSystem instance;

    public static EventSystem getInstance() {
        if (instance == null) {
            instance = new EventSystem();
        }
        return instance;
    }

    /**
     * Each loop walks a snapshot of this list, so a listener may add or remove listeners while an
     * event is being dispatched.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * A listener registered twice is called twice for each event.
     */
    public void onReceiveEvent(int eventID, String msg) {
        for (EventListener listener : listeners) {
            listener.onReceiveEvent(eventID, msg);
        }
    }

    public interface EventListener {
        void onReceiveEvent(int eventID, String msg);
    }
}
