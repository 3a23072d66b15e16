// Plain stand-in for Facebook's app-event logger: each logged event is kept in a list that tests read, and
// printed when the host plays Unity's part.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> logged = Collections.synchronizedList(new ArrayList<Event>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle params) {
        logged.add(new Event(eventName, params));
        if (UnityPlayer.echo) {
            Map<String, Object> values = new TreeMap<>();
            for (String key : params == null ? Collections.<String>emptySet() : params.keySet()) {
                values.put(key, params.get(key));
            }
            System.out.println("fb> event " + eventName + " " + values);
        }
    }
}
