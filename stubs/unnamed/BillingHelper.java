// Stand-in for the Play in-app billing service (billing is not rebuilt). It answers as the
// service does for a user who has paid nothing: setup works, the user owns no item, and a
// purchase never completes.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class BillingHelper {
	private boolean disposed;

	public BillingHelper(Context context, String publicKey) {
	}

	public void startSetup(SetupCallback callback) {
		callback.onSetupFinished(true);
	}

	public void queryInventoryAsync(InventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(true, Collections.<String>emptyList());
	}

	/** Throws IllegalStateException once disposed, as the service's helper does. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseFinishedListener listener, String payload) {
		if (disposed)
			throw new IllegalStateException("billing helper disposed");
		listener.onPurchaseFinished(false, sku);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
