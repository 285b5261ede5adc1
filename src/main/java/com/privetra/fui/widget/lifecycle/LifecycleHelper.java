package com.privetra.fui.widget.lifecycle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the welcome screen's resume, pause and destroy on to the listeners registered with it.
 */
public class LifecycleHelper {

    public interface Listener {
        void onResume();

        void onPause();

        void onDestroy();
    }

    private static LifecycleHelper instance;
    private final List<Listener> listeners = new ArrayList<>();

    private LifecycleHelper() {
    }

    public static synchronized LifecycleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LifecycleHelper();
        }
        return instance;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void resume() {
        for (Listener listener : new ArrayList<>(listeners)) listener.onResume();
    }

    public void pause() {
        for (Listener listener : new ArrayList<>(listeners)) listener.onPause();
    }

    /**
     * Tells the listeners and forgets them.
     */
    public void destroy() {
        for (Listener listener : new ArrayList<>(listeners)) listener.onDestroy();
        listeners.clear();
    }
}
