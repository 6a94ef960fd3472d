package unnamed;

import in.dalvidex.justremind.DashBoard;

/** Once billing is set up, asks what the user owns. */
public class SetupCallback {
	private final DashBoard board;

	public SetupCallback(DashBoard board) {
		this.board = board;
	}

	public void onSetupFinished(boolean success) {
		BillingHelper helper = DashBoard.getBillingHelper(board);
		if (success && helper != null) {
			helper.queryInventoryAsync(DashBoard.getNavigationListener(board));
		}
	}
}
