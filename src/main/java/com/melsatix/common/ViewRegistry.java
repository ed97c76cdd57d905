/*
 * Keeps listener lists of weak view references paired with callbacks and fans value changes out to
 * them on the main thread, dropping any whose view is gone.
 */
package com.melsatix.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ViewRegistry {
    /**
     * The new callback runs at once, on the calling thread with fromApp false, while the list's
     * lock is held; control goes unused.
     */
    public static void addViewListener(AmpControl control, ArrayList listenerList, View observingView, final ValueChangeListener callback) {
        synchronized (listenerList) {
            listenerList.add(new Pair(new WeakReference(observingView), callback));
            callback.onValueChanged(false);
        }
    }

    /**
     * Each live callback is posted to the main looper, so delivery is asynchronous even when
     * called on the main thread; control goes unused.
     */
    public static void notifyListeners(AmpControl control, ArrayList listenerList, final boolean fromApp) {
        synchronized (listenerList) {
            Iterator it = listenerList.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                // drop listeners whose view has been collected
                if (((WeakReference) pair.first).get() == null) {
                    it.remove();
                } else {
                    final ValueChangeListener callback = (ValueChangeListener) pair.second;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            callback.onValueChanged(fromApp);
                        }
                    });
                }
            }
        }
    }
}
