package unnamed;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.DashBoard;
import in.dalvidex.justremind.R;

/** A completed premium purchase sets the premium flag; a failed one shows the purchase error. */
public class PurchaseCallback implements PurchaseFinishedListener {
	private final DashBoard board;

	public PurchaseCallback(DashBoard board) {
		this.board = board;
	}

	@Override
	public void onPurchaseFinished(boolean success, String sku) {
		if (success && "jstrmdpremium".equals(sku)) {
			BaseApplication.setPremiumUser(1);
		} else {
			DashBoard.showMessage(board, board.getString(R.string.purchase_error));
		}
	}
}
