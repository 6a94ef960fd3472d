package unnamed;

import java.util.List;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.DashBoard;

/** Stores the premium flag from what the billing service says the user owns. */
public class InventoryCallback implements InventoryFinishedListener {
	public InventoryCallback(DashBoard board) {
	}

	@Override
	public void onQueryInventoryFinished(boolean success, List<String> ownedSkus) {
		if (success) {
			BaseApplication.setPremiumUser(ownedSkus.contains("jstrmdpremium") ? 1 : 0);
		}
	}
}
