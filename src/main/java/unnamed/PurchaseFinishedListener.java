package unnamed;

/** Told how a purchase ended. */
public interface PurchaseFinishedListener {
	void onPurchaseFinished(boolean success, String sku);
}
