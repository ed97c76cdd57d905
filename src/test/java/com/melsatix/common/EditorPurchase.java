package com.melsatix.common;

/** Records the editor purchase through the billing stand-in's own call (the field is package-private). */
public final class EditorPurchase {
    private EditorPurchase() {
    }

    public static void record(BillingApp app) {
        app.billing.recordPurchase("unlock_all");
        app.updatePurchases();
    }
}
