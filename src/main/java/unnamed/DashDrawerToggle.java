/*
 * The drawer toggle shares state with DashBoard through its static accessors: the title view, the
 * stored title and a pending action. When the drawer closes, the stored title is restored and the
 * pending action is posted to the handler, then cleared so it runs only once. Both opening and
 * closing rebuild the options menu.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.dalvidex.justremind.DashBoard;

/**
 * The toolbar's drawer button. When the drawer has closed, the title comes back and the action a
 * drawer row chose (screen, settings, purchase) runs.
 */
public class DashDrawerToggle extends ActionBarDrawerToggle {
	private final DashBoard board;
	private final Handler handler;

	public DashDrawerToggle(DashBoard board, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openRes, int closeRes, Handler handler) {
		super(activity, drawerLayout, toolbar, openRes, closeRes);
		this.board = board;
		this.handler = handler;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		DashBoard.getTitleView(board).setText(DashBoard.getStoredTitle(board));
		Runnable action = DashBoard.getPendingAction(board);
		if (action != null) {
			// Posting runs the action after this close callback returns, rather than inside it.
			handler.post(action);
			// Clearing after posting stops a later close from repeating the same action.
			DashBoard.setPendingAction(board, null);
		}
		// The options menu is rebuilt to match the closed drawer state.
		board.supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		board.supportInvalidateOptionsMenu();
	}
}
