/*
 * Detects when the app goes to the background by counting started activities, and notifies the
 * registered observers when that count falls to zero. watch hooks the count into the application's
 * lifecycle callbacks. Observers run inside onActivityStopped, on the thread that delivers the
 * lifecycle callbacks.
 */
package com.zenratra.t;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the started activities of an application and tells its observers when the count drops
 * to zero, i.e. when the app goes to the background.
 */
public class ForeBackManager {
    private static ForeBackManager instance;

    public static synchronized ForeBackManager getInstance() {
        if (instance == null) {
            instance = new ForeBackManager();
        }
        return instance;
    }

    /**
     * A copy-on-write list, so an observer can register while a notification loop is iterating.
     * Duplicates are kept, so an observer registered twice is called twice.
     */
    private final List<ToBackgroundObserver> observers = new CopyOnWriteArrayList<>();

    public void registerBackgroundObserver(ToBackgroundObserver observer) {
        observers.add(observer);
    }

    /**
     * Follows the activities of this application; the count belongs to the application.
     */
    public void watch(Application application) {
        // Each call registers a separate callback with its own count, so watching the same app
        // twice notifies observers twice per background switch.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 guard keeps a stop without a matching start, such as an activity started
                // before watch, from driving the count negative. Moving from activity A to B
                // starts B (count 2) before A stops (count 1), so only the last stop notifies.
                if (started > 0 && --started == 0) {
                    for (ToBackgroundObserver observer : observers) {
                        observer.foreToBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public interface ToBackgroundObserver {
        void foreToBackground();
    }
}
