/*
 * Declares two empty interfaces that extend internal listener types, plus a static set whose
 * entries drop out once no longer strongly referenced.
 */
package app.api;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import internal.ConnectionListener;
import internal.PendingResultListener;

public abstract class ApiHelper {
    private static final Set pendingSet = Collections.newSetFromMap(new WeakHashMap());

    public interface PendingCallback extends ConnectionListener {  }
    public interface PendingListener extends PendingResultListener {   }
}
