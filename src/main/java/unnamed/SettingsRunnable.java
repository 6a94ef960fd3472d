package unnamed;

import android.content.Intent;

import in.dalvidex.justremind.DashBoard;
import in.dalvidex.justremind.SettingsActivityCompat;

/** Drawer row 5, run once the drawer has closed: opens the settings. */
public class SettingsRunnable implements Runnable {
	private final DashBoard board;

	public SettingsRunnable(DashBoard board) {
		this.board = board;
	}

	@Override
	public void run() {
		board.startActivity(new Intent(board, SettingsActivityCompat.class));
	}
}
