package com.melsatix.common;

/** Test helper: records a purchase through the billing stand-in's own call, as a test may. */
public final class PurchaseRecorder {
    private PurchaseRecorder() {
    }

    public static void buyAll(BillingApp app) {
        app.billing.recordPurchase("unlock_all");
        app.updatePurchases();
    }
}
