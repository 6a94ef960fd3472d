package unnamed;

import in.dalvidex.justremind.DashBoard;

/** Drawer row 8, run once the drawer has closed. */
public class PurchaseRunnable implements Runnable {
	private final DashBoard board;

	public PurchaseRunnable(DashBoard board) {
		this.board = board;
	}

	@Override
	public void run() {
		board.startPurchase();
	}
}
