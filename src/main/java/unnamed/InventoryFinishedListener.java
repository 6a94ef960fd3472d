package unnamed;

import java.util.List;

/** Told which items the user owns once the billing service has answered. */
public interface InventoryFinishedListener {
	void onQueryInventoryFinished(boolean success, List<String> ownedSkus);
}
