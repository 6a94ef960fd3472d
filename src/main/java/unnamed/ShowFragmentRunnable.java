package unnamed;

import android.support.v4.app.Fragment;

import in.dalvidex.justremind.DashBoard;
import in.dalvidex.justremind.R;

/** Shows a drawer row's screen in the content frame, under the tag that finds it again. */
public class ShowFragmentRunnable implements Runnable {
	private final DashBoard board;
	private final Fragment fragment;
	private final String tag;

	public ShowFragmentRunnable(DashBoard board, Fragment fragment, String tag) {
		this.board = board;
		this.fragment = fragment;
		this.tag = tag;
	}

	@Override
	public void run() {
		board.getSupportFragmentManager().beginTransaction().replace(R.id.dlcontent_frame, fragment, tag).commit();
	}
}
