package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which cannot be reached here. It answers that
 * nothing has been bought and refuses every purchase flow; only a test's own call to
 * recordPurchase adds a purchase.
 */
public final class BillingService {
    /** Receives the products owned, and an error text or null. */
    public interface Listener {
        void onPurchasesResult(Set<String> ownedProducts, String error);
    }

    private final Set<String> owned = new HashSet<>();

    /** For tests only: records a purchase of the product as the store would after paying. */
    public synchronized void recordPurchase(String product) {
        owned.add(product);
    }

    public synchronized void queryPurchases(Listener listener) {
        listener.onPurchasesResult(new HashSet<>(owned), null);
    }

    public synchronized void launchPurchaseFlow(Activity activity, String product, Listener listener) {
        listener.onPurchasesResult(new HashSet<>(owned), "The store's billing service is not available");
    }
}
