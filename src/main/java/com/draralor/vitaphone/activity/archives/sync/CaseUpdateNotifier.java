/*
 * Keeps one shared registry of listeners keyed by string id, and hands each UpdateCaseBean passed
 * to notifyListeners on to the listeners registered in it.
 */
package com.draralor.vitaphone.activity.archives.sync;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class CaseUpdateNotifier {
    private static CaseUpdateNotifier instance;

    /**
     * CaseUpdateListener map
     */
    private ConcurrentHashMap<String, CaseUpdateListener> listeners;
    private CaseUpdateNotifier() {
        listeners = new ConcurrentHashMap<String, CaseUpdateListener>();
    }
    public static CaseUpdateNotifier getInstance() {
        if (instance == null) {
            instance = new CaseUpdateNotifier();
        }
        return instance;
    }

    public void notifyListeners(final UpdateCaseBean model) {
        // The values view of a ConcurrentHashMap is weakly consistent, so a listener that adds or
        // removes itself during the loop causes no ConcurrentModificationException.
        Collection<CaseUpdateListener> c = Collections.unmodifiableCollection(listeners.values());
        for (CaseUpdateListener listener : c) {
            listener.onCaseUpdated(model);
        }
    }
    public void removeListener(String id) {
        listeners.remove(id);
    }

    /**
     * Registering again under the same id replaces the earlier listener.
     */
    public void addListener(String id, CaseUpdateListener l) {
        listeners.put(id, l);
    }
    public interface CaseUpdateListener {
        void onCaseUpdated(UpdateCaseBean model);
    }
}
