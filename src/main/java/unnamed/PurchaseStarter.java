package unnamed;

/** A screen that can start the premium purchase. */
public interface PurchaseStarter {
	void startPurchase();
}
