/*
 * Holds the app-wide objects in static fields set once in onCreate, in dependency order:
 * preferences, status notification, amp controller, group store, patch library, then the device
 * manager. Screens reach them through the static getters and register a Handler.Callback with
 * setCallback. Numbered messages reach that callback on the main looper only while one is set;
 * otherwise they are dropped. Purchase results set the two unlock flags and then post what=13.
 * handleHotkey matches a key spec against the dialog listener, patch slots, group hotkeys and amp
 * presets, in that order.
 */
package com.melsatix.common;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import billing.BillingService;

/**
 * The app's Application: it builds the amp controller, the patch library, the groups and the MIDI
 * device list, keeps the purchase state, dispatches hotkeys and posts the messages the main
 * screen handles.
 */
public abstract class BillingApp extends Application {
    private static BillingApp instance;
    /**
     * These stay null until onCreate has run, and the getters below return them as they are.
     */
    private static SharedPreferences prefs;
    private static AmpController ampController;
    private static PatchLibrary patchStore;
    private static PatchGroupStore hotkeyStore;
    private static DeviceManager deviceManager;
    private static StatusNotification statusNotification;

    final BillingService billing = new BillingService();
    private Handler handler;
    private Consumer<String> keyListener;
    /**
     * Both start false and change only when purchasesListener receives a result.
     */
    private boolean editorUnlocked;
    private boolean libraryUnlocked;

    protected abstract AmpController createAmpController(BillingApp app, SharedPreferences prefs);

    public abstract String getEncodedText();

    /** The page background drawable. */
    public abstract int getBackgroundRes();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DialogUtils.initDensity(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        statusNotification = new StatusNotification(this);
        // Subclasses supply the concrete controller; it is built before the stores because
        // PatchLibrary takes it as an argument.
        ampController = createAmpController(this, prefs);
        hotkeyStore = new PatchGroupStore(this, prefs);
        // Needs both the controller and the group store, so it must come after them.
        patchStore = new PatchLibrary(this, ampController, hotkeyStore);
        deviceManager = new DeviceManager(this, prefs);
        // Reconnection starts only once the other objects exist.
        deviceManager.reconnectSavedDevices();
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static AmpController getAmpController() {
        return ampController;
    }

    public static PatchLibrary getPatchStore() {
        return patchStore;
    }

    public static PatchGroupStore getHotkeyStore() {
        return hotkeyStore;
    }

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public static StatusNotification getStatusNotification() {
        return statusNotification;
    }

    public static boolean isEmulator() {
        // Any one matching build string counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.PRODUCT.contains("sdk");
    }

    public static String encodeForUrl(String text) {
        try {
            // Form-encodes the text, so "a b" becomes "a+b"; the catch would return the text
            // unencoded.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The main-looper handler that runs the callback given to setCallback; null while none is set. */
    public Handler getHandler() {
        return handler;
    }

    public void setCallback(Handler.Callback callback) {
        // Passing null drops the handler, so later post and showMessage calls are silently
        // skipped.
        handler = callback == null ? null : new Handler(Looper.getMainLooper(), callback);
    }

    private void post(int what, int arg1, Object obj) {
        // Reads the field once into a local so a concurrent setCallback(null) cannot clear it
        // between the check and the send.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    public void showMessage(String title, String message) {
        Handler h = handler;
        if (h != null) {
            // Unlike the other messages, what=15 carries its title and message in the data bundle
            // rather than in obj.
            Message msg = h.obtainMessage(15);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    public boolean isEditorUnlocked() {
        return editorUnlocked;
    }

    public boolean isLibraryUnlocked() {
        return libraryUnlocked;
    }

    /** True when the library is bought; otherwise asks the main screen to offer it (what=5). */
    public boolean requireLibrary(int reason) {
        if (!libraryUnlocked) {
            // The reason goes in arg1 so the screen can tell why the offer was made.
            post(5, reason, null);
        }
        return libraryUnlocked;
    }

    /** True when the editor is bought; otherwise asks the main screen to offer it (what=6). */
    public boolean requireEditor(int reason) {
        if (!editorUnlocked) {
            post(6, reason, null);
        }
        return editorUnlocked;
    }

    private final BillingService.Listener purchasesListener = new BillingService.Listener() {
        @Override
        public void onPurchasesResult(Set<String> owned, String error) {
            // unlock_all grants both features, and each flag is recomputed from the whole owned
            // set, so a product absent from the set clears its flag.
            editorUnlocked = owned.contains("unlock_all") || owned.contains("unlock_editor");
            libraryUnlocked = owned.contains("unlock_all") || owned.contains("unlock_library");
            post(13, 0, error);
        }
    };

    /** Asks the billing service for the purchases; what=13 follows with an error text or null. */
    public void updatePurchases() {
        // The result arrives through purchasesListener, the same listener the purchase flow uses.
        billing.queryPurchases(purchasesListener);
    }

    public void showUpgradeDialog(final Activity activity, String message, final String product) {
        // Purchase starts the billing flow for the product; its result reaches purchasesListener,
        // which updates the flags and posts what=13.
        new AlertDialog.Builder(activity)
                .setTitle("Upgrade")
                .setMessage(message)
                .setPositiveButton("Purchase", (dialog, which) ->
                        billing.launchPurchaseFlow(activity, product, purchasesListener))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** While set, hotkeys go to this listener instead of their actions (the hotkey dialog). */
    public void setKeyListener(Consumer<String> listener) {
        keyListener = listener;
    }

    /** Runs the action bound to the hotkey; false when none is. */
    public boolean handleHotkey(String spec) {
        Consumer<String> listener = keyListener;
        if (listener != null) {
            // While a dialog listener is set it consumes every spec, so no bound action runs.
            listener.accept(spec);
            return true;
        }
        Patch patch = patchStore.getPatchForSlot(spec);
        if (patch != null) {
            post(10, 0, patch.getName());
            return true;
        }
        // A group's select hotkey is checked before its write hotkey, and the first matching group
        // wins.
        for (Object o : hotkeyStore.getGroups()) {
            PatchGroup group = (PatchGroup) o;
            if (spec.equals(group.getHotkey())) {
                post(11, 0, group.getName());
                return true;
            }
            if (spec.equals(group.getWriteHotkey())) {
                post(12, 0, group.getName());
                return true;
            }
        }
        List presets = ampController.getHotkeys();
        for (int i = 0; presets != null && i < presets.size(); i++) {
            if (spec.equals(((TextHolder) presets.get(i)).getValue())) {
                // The first two preset hotkeys post what=8 and what=9; later ones select channel
                // slots offset by two, so index 3 selects getChannelSlots()[1].
                if (i < 2) {
                    post(8 + i, 0, null);
                } else {
                    ampController.selectSlot(ampController.getChannelSlots()[i - 2]);
                }
                return true;
            }
        }
        return false;
    }
}
