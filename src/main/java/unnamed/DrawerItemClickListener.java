/*
 * Forwards each tap on a drawer list row to DashBoard.selectDrawerItem, passing the board given at
 * construction and the tapped row's position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import in.dalvidex.justremind.DashBoard;

/** A tap on a drawer row selects it. */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	private final DashBoard board;

	public DrawerItemClickListener(DashBoard board) {
		this.board = board;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DashBoard.selectDrawerItem(board, position);
	}
}
