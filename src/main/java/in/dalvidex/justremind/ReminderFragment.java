/*
 * Lists reminders from the reminder content provider, filtered by status and category or by a
 * search text, and gives each row an inline panel to edit, mark done or delete it. Arguments read
 * in onCreateView set mFragType and mCatType. onResume restarts the loader with mCatType as its
 * id, onCreateLoader turns that id and mFragType into an SQL selection, and onLoadFinished hands
 * the cursor to the adapter and switches the empty text, add button and clear item. A row click
 * re-reads that row, binds its panel views into shared fields and records the open row in
 * mLastPosition. Delete, complete and clear-all each ask for confirmation first, then call
 * AppUtils or start a background delete.
 */
package in.dalvidex.justremind;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.dalvidex.justremind.adapters.ReminderAdapter;
import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AppUtils;
import at.markushi.ui.CircleButton;
import in.dalvidex.justremind.views.GenericDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import in.dalvidex.justremind.views.ShowRemindPictureDialog;

public class ReminderFragment extends ListFragment implements
                                        LoaderManager.LoaderCallbacks<Cursor> {
    
    //region Constants
    
	public static final String ARG_FRAG_TYPE = "frag_type";
	public static final String ARG_CAT_TYPE = "cat_type";
	public static final String ARG_SEARCH_QUERY = "search_query";

    //endregion

    private ReminderAdapter mAdapter;

    //region Vars

    private Menu mMenu;
	private TextView tvEmpty;
	private TextView tvMidOption;
    private CircleButton mAddButton;
	private LinearLayout llOptions;
	private LinearLayout llEdit;
	private LinearLayout llMidOpt;
	private LinearLayout llDelete;

    private Resources mRes;

	/**
	 * Kind of list: 1 shows status 1 or 2, 2 shows status 0 sorted newest first, 98 is a search
	 * over title and notes; onCreateView folds codes of 100 and above into these.
	 */
	private int mFragType = 0;
	/**
	 * Used as the loader id: 100 means every category, 101 to 105 restrict to category 1 to 5 (see
	 * getSelectionClause).
	 */
	private int mCatType = 0;
    private String mSearchQuery = null;

    //endregion
    
    //region Callbacks

    private GenericDialog.OnOkClickListener mRemoveRmdsListener = new GenericDialog.OnOkClickListener() {
		@Override
		public void onOkClicked(int id, String payload) {
			RemoveRmdsHandler rstTask = new RemoveRmdsHandler();
			// The task rebuilds the finished-status selection for this loader id and deletes those
			// rows off the UI thread.
			rstTask.execute(mCatType);
		}
	};
	
	/**
	 * Adapter position of the row whose option panel is open, or -1 when none is open; every path
	 * that closes a panel resets it.
	 */
	private int mLastPosition = -1;

	private AdapterView.OnItemClickListener mRmdItemClickListener = new AdapterView.OnItemClickListener () {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	final long id) {

			// The previous row's panel is hidden first, because initOptionViews then repoints the
			// shared panel fields at the clicked row's views.
			hideLastOpenedMenu(parent, position);
			initOptionViews(view);
			
			// Re-reads the clicked row by id, since the adapter cursor is not consulted here for
			// category, status and photo.
			Uri uri = Uri.withAppendedPath(RmdTable.CONTENT_URI, String.valueOf(id));
			Cursor cursor = getActivity().getContentResolver().query(uri, 
					new String[] { "_id", "category", "status", "reminder_title", "photo" }, 
					null, null, null);
			
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					final String title = cursor.getString(cursor.getColumnIndex("reminder_title"));
					final String photo = cursor.getString(cursor.getColumnIndex("photo"));
					final int category = cursor.getInt(cursor.getColumnIndex("category"));
					final int status = cursor.getInt(cursor.getColumnIndex("status"));
					
					RoundedImageView ivRmdPicture = (RoundedImageView) view.findViewById(R.id.iv_rmd_item_cat_icon);
					ivRmdPicture.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The picture dialog opens only when both title and photo are
							// non-empty; otherwise the tap does nothing.
							if (TextUtils.isEmpty(title) || TextUtils.isEmpty(photo)) {
								return;
							}

							ShowRemindPictureDialog dialog = ShowRemindPictureDialog.getInstance();
							Bundle bundle = new Bundle();
							bundle.putString("arg_title", title);
							bundle.putString("arg_photo", photo);
							dialog.setArguments(bundle);
	                		dialog.show(getActivity().getSupportFragmentManager(), "");
						}
					});
					
					// Bills label the middle action "paid"; every other category labels it
					// "complete".
					if (category == AppUtils.CATEGORY_BILLS) {
						tvMidOption.setText(R.string.paid);
					} else {
						tvMidOption.setText(R.string.complete);
					}
					
					// A reminder whose status is STATUS_OVER hides the middle action, so it cannot
					// be completed again.
					if (status == AppUtils.STATUS_OVER) {
						llMidOpt.setVisibility(View.GONE);
					} else {
						llMidOpt.setVisibility(View.VISIBLE);
					}
					
					cursor.close();
					
					// A second click on the same row closes its panel and clears mLastPosition; a
					// click on a closed row opens it and records the position.
					if (llOptions.isShown()) {
						llOptions.setVisibility(View.GONE);
						mLastPosition = -1;
					} else {
						llOptions.setVisibility(View.VISIBLE);
						mLastPosition = position;
					}
					
					// These listeners are set again on every click so they capture this row's id
					// and category.
					llEdit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							llOptions.setVisibility(View.GONE);
							mLastPosition = -1;

							Intent editIntent = new Intent(getActivity(), AddReminderAct.class);
							editIntent.setData(Uri.withAppendedPath(RmdTable.CONTENT_URI, String.valueOf(id)));
							startActivity(editIntent);
							getActivity().overridePendingTransition(R.anim.slide_out_right, R.anim.zoom_exit);
						}
					});
					
					llMidOpt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							llOptions.setVisibility(View.GONE);
							mLastPosition = -1;

							String msg = "";
							
							if (category == AppUtils.CATEGORY_BILLS) {
								msg = getString(R.string.paid_sure);
                            } else {
								msg = getString(R.string.complete_sure);
                            }

							GenericDialog dialog = GenericDialog.getInstance();
							// The row id is cast to int and handed back by the dialog to
							// mPaidListener as its id argument.
							dialog.setOnOkClickListener(mPaidListener, (int) id, false);

							Bundle bundle = new Bundle();
							bundle.putString("arg_message", msg);
							dialog.setArguments(bundle);
	                		dialog.show(getActivity().getSupportFragmentManager(), "");

						}
					});
					
					llDelete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							llOptions.setVisibility(View.GONE);
							mLastPosition = -1;

							String msg = getString(R.string.delete_sure);

							GenericDialog dialog = GenericDialog.getInstance();
							// As with the middle action, the int id returned on OK tells
							// mDeleteListener which row to delete.
							dialog.setOnOkClickListener(mDeleteListener, (int) id, false);
							
							Bundle bundle = new Bundle();
							bundle.putString("arg_message", msg);
							dialog.setArguments(bundle);
	                		dialog.show(getActivity().getSupportFragmentManager(), "");

						}
					});
				} else {
					cursor.close();
				}
			}
			
		}
		
	};

	private GenericDialog.OnOkClickListener mDeleteListener = new GenericDialog.OnOkClickListener() {

		@Override
		public void onOkClicked(int id, String payload) {
			AppUtils.deleteReminder(getActivity(), id);
		}
		
	};

	private GenericDialog.OnOkClickListener mPaidListener = new GenericDialog.OnOkClickListener() {

		@Override
		public void onOkClicked(int id, String payload) {
			AppUtils.completeReminder(getActivity(), id, true);
		}
		
	};

    private View.OnClickListener mAddButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent addIntent = new Intent(getActivity(), AddReminderAct.class);
			int currentCategory;
			// Maps the loader id to the category preset for a new reminder: for example mCatType
			// 103 sends category 3, while 100, 101 or any other value send 1.
			switch (mCatType) {
				case 102:
					currentCategory = 2;
					break;
				case 103:
					currentCategory = 3;
					break;
				case 104:
					currentCategory = 4;
					break;
				case 105:
					currentCategory = 5;
					break;
				default:
					currentCategory = 1;
					break;
			}
			addIntent.putExtra("category", currentCategory);
			getActivity().startActivity(addIntent);

		}
	};

    //endregion

    //region Fragment Overrides

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRes = getActivity().getResources();
        mAdapter = new ReminderAdapter(getActivity());
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_reminders, container, false);

        Bundle bundle = getArguments();
		if (bundle != null) {
			// Without these keys the list defaults to type 1 over all categories (100); with no
			// bundle at all the fields keep 0.
			mFragType = bundle.getInt(ARG_FRAG_TYPE, 1);
			mCatType = bundle.getInt(ARG_CAT_TYPE, 100);
			mSearchQuery = bundle.getString(ARG_SEARCH_QUERY);
			// DashBoard's screen codes: 100 active, 101 finished, 102..106 one category each.
			if (mFragType >= 100) {
				// Worked values: 101 gives mCatType 100 and type 2; 100 gives max(100, 99) = 100
				// and type 1; 103 gives mCatType 102 and type 1; 106 gives 105 and type 1.
				mCatType = mFragType == 101 ? 100 : Math.max(100, mFragType - 1);
				mFragType = mFragType == 101 ? 2 : 1;
			}
		}

        initUI(view);

        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached here, after onCreateView has built the list view it needs.
		setListAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// restartLoader, not initLoader, so every resume rebuilds the query from the current
		// fields; the id passed here is what onCreateLoader receives as ldr_id.
		getLoaderManager().restartLoader(mCatType, null, this);
        getListView().setOnItemClickListener(mRmdItemClickListener);
        setHasOptionsMenu(true);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Kept so onLoadFinished can show or hide the clear item once the row count is known.
		mMenu = menu;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// Clear is offered only on the finished list (type 2), categories are hidden in search
		// (type 98), and search shows only when AppUtils.hasHC_11() is true; other types leave the
		// menu unchanged.
		if (mFragType == 1) {
			menu.findItem(R.id.action_categories).setVisible(true);
			menu.findItem(R.id.action_clear).setVisible(false);
			if (AppUtils.hasHC_11()) {
				menu.findItem(R.id.action_search).setVisible(true);
            } else {
				menu.findItem(R.id.action_search).setVisible(false);
            }
		} else if (mFragType == 2) {
			menu.findItem(R.id.action_categories).setVisible(true);
			menu.findItem(R.id.action_clear).setVisible(true);
			if (AppUtils.hasHC_11()) {
				menu.findItem(R.id.action_search).setVisible(true);
            } else {
				menu.findItem(R.id.action_search).setVisible(false);
            }
		} else if (mFragType == 98) {
			menu.findItem(R.id.action_categories).setVisible(false);
			menu.findItem(R.id.action_clear).setVisible(false);
			if (AppUtils.hasHC_11()) {
				menu.findItem(R.id.action_search).setVisible(true);
            } else {
				menu.findItem(R.id.action_search).setVisible(false);
            }
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.action_clear:
				GenericDialog dialog = GenericDialog.getInstance();
				// -1 because clearing does not target a single row; the listener ignores the id
				// and uses mCatType.
				dialog.setOnOkClickListener(mRemoveRmdsListener, -1, false);

				Bundle bundle = new Bundle();
				bundle.putString("arg_message", getString(R.string.confirm_clear));
				dialog.setArguments(bundle);
        		dialog.show(getActivity().getSupportFragmentManager(), "");
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	//endregion

	//region Private Methods

    private void initUI(View view) {
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        tvEmpty.setTypeface(BaseApplication.getTypeFLatoReg());

        mAddButton = (CircleButton) view.findViewById(R.id.iv_add_rmd);
        mAddButton.setOnClickListener(mAddButtonListener);
    }

    private void initOptionViews(View view) {
		if (view != null) {
			llOptions = (LinearLayout) view.findViewById(R.id.ll_rmd_options);
			if (llOptions != null) {
				llEdit = (LinearLayout) view.findViewById(R.id.ll_rmd_edit);
				if (llEdit != null) {
					TextView tvEdit = (TextView) llEdit.findViewById(R.id.st_rmd_edit);
					if (tvEdit != null) {
						tvEdit.setTypeface(BaseApplication.getTypeFLatoReg());
					}
				}
				
				llMidOpt = (LinearLayout) view.findViewById(R.id.ll_rmd_mid_option);
				if (llMidOpt != null) {
					tvMidOption = (TextView) llMidOpt.findViewById(R.id.tv_rmd_mid_option);
					if (tvMidOption != null) {
						tvMidOption.setTypeface(BaseApplication.getTypeFLatoReg());
					}
				}
				
				llDelete = (LinearLayout) view.findViewById(R.id.ll_rmd_delete);
				if (llDelete != null) {
					TextView tvDelete = (TextView) llDelete.findViewById(R.id.st_rmd_delete);
					if (tvDelete != null) {
						tvDelete.setTypeface(BaseApplication.getTypeFLatoReg());
					}
				}
				
			}
		}
	}

 	/**
 	 * Converts the saved adapter position to a child index of the visible rows; for example
 	 * mLastPosition 7 with first visible position 5 gives child 2. If that row has scrolled out of
 	 * view, getChildAt returns null and nothing is hidden.
 	 */
 	private void hideLastOpenedMenu(AdapterView<?> parent, int position) {
		if (mLastPosition != -1) {
			if (mLastPosition != position) {
				View lastView = parent.getChildAt(mLastPosition - parent.getFirstVisiblePosition());
				if (lastView != null) {
					LinearLayout ll = (LinearLayout) lastView.findViewById(R.id.ll_rmd_options);
					if (ll != null) {
						if (ll.isShown()) {
							ll.setVisibility(LinearLayout.GONE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Type 1 yields "status = 1 OR status = 2"; any other type yields "status = 0".
	 */
	private static String getStatusSelectionPortion(int fragType) {
		String selection = "status = ";
		if (fragType == 1) {
			selection += "1 OR status = 2";
		} else {
			selection += "0";
		}
		return selection;
	}
    
	/**
	 * The status part is wrapped in parentheses so its OR stays inside the category AND; for
	 * example id 103 with type 2 gives "category = 3 AND ( status = 0 ) ". An id outside 100 to
	 * 105 returns null.
	 */
	private static String getSelectionClause(int ldr_id, int fragType) {
		String selection = null;
		
		switch (ldr_id) {
			case 100:
				selection = getStatusSelectionPortion(fragType);
				break;
			case 101:
				selection = "category = 1 AND ( ";
				selection = selection.concat(getStatusSelectionPortion(fragType)).concat(" ) ");
				break;
			case 102:
				selection = "category = 2 AND ( ";
				selection = selection.concat(getStatusSelectionPortion(fragType)).concat(" ) ");
				break;
			case 103:
				selection = "category = 3 AND ( ";
				selection = selection.concat(getStatusSelectionPortion(fragType)).concat(" ) ");
				break;
			case 104:
				selection = "category = 4 AND ( ";
				selection = selection.concat(getStatusSelectionPortion(fragType)).concat(" ) ");
				break;
			case 105:
				selection = "category = 5 AND ( ";
				selection = selection.concat(getStatusSelectionPortion(fragType)).concat(" ) ");
				break;
		}
		
		return selection;
	} 
    
    private CursorLoader prepareCursorLoader(int ldr_id) {
		
		Uri uri = RmdTable.CONTENT_URI;
		String[] projection = new String[] { "_id", "reminder_title", "latitude",
								"reminder_notes", "reminder_time", "category", 
								"vibrate", "status", "repeat", 
								"submit_time", "repeat_count", "photo" };

		String selection;
		String[] selectionArgs = null;
		// Search ignores the category and status filters from the loader id and matches every
		// status value listed. The user's text is bound twice as the whole LIKE pattern, and
		// String.valueOf turns a null query into the text "null".
		if (mFragType == 98) {
			// the search text is bound as an argument, not written into the SQL
			selection = " ( status = 1 OR status = 2 OR status = 0 ) AND ( reminder_title LIKE ?"
						+ " OR reminder_notes LIKE ?)";
			String query = String.valueOf(mSearchQuery);
			selectionArgs = new String[] { query, query };
		} else {
			selection = getSelectionClause(ldr_id, mFragType);
		}
		// The finished list shows the most recent reminder first; all other lists show the
		// earliest first.
		String sortOrder = mFragType == 2 ? "reminder_time DESC" 
														: "reminder_time ASC";
		
		return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, 
										sortOrder);
	}
    
    //endregion

    //region Loader Manager Callbacks

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return prepareCursorLoader(id);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);

        // An empty result hides the list and shows the empty text in its place.
        if (cursor.getCount() <= 0) {
        	getListView().setVisibility(View.GONE);
            tvEmpty.setVisibility(TextView.VISIBLE);
        } else {
        	tvEmpty.setVisibility(TextView.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
		
		if (mFragType == 1) {
			mAddButton.setVisibility(View.VISIBLE);
			// Pads the list bottom by the add button's height so the button does not cover the
			// last row.
			getListView().setPadding(0, 0, 0, mAddButton.getHeight());
		} else {
			mAddButton.setVisibility(View.INVISIBLE);
			// Outside search, the clear item is visible only when the current list has rows to
			// clear.
			if (mFragType != 98) {
				if (mMenu != null) {
					MenuItem item = mMenu.findItem(R.id.action_clear);
					if (item != null) {
						if (cursor != null && cursor.getCount() > 0) {
							item.setVisible(true);
						} else {
							item.setVisible(false);
						}
					}
				}
			}
		}

	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer reads from a cursor the loader is releasing.
        mAdapter.swapCursor(null);
	}

    //endregion
	
	//region Inner Classes

    private class RemoveRmdsHandler extends AsyncTask<Integer, Integer, Integer> {
    	
    	/**
    	 * Shown for the duration of the delete and dismissed in onPostExecute.
    	 */
    	private ProgressDialog mProgressDialog;
    	/** The application, so the task may finish after the screen is gone. */
    	private Context mContext;
    	
    	@Override
    	protected void onPreExecute() {
    		// Read on the UI thread before the task starts, so doInBackground and onPostExecute
    		// need not call getActivity.
    		mContext = getActivity().getApplicationContext();
    		mProgressDialog = new ProgressDialog(getActivity());
    		mProgressDialog.setMessage(getActivity().getString(R.string.please_wait));
    		mProgressDialog.setCanceledOnTouchOutside(false);
    		mProgressDialog.show();
    		super.onPreExecute();
    	}
    	
		@Override
		protected Integer doInBackground(Integer... params) {
			int category = params[0];
			// Always uses type 2, so only status 0 rows are deleted: those of one category, or of
			// every category when the id is 100.
			String selection = getSelectionClause(category, 2);
			int rowNum = 0;
			// A null selection (an unknown id) skips the delete and reports 0 rows.
			if (!TextUtils.isEmpty(selection)) {
				rowNum = mContext.getContentResolver().delete(RmdTable.CONTENT_URI, 
									selection, null);
			}
			return rowNum;
		}

    	@Override
    	protected void onPostExecute(Integer result) {
    		mProgressDialog.dismiss();
    		// Reports the row count returned by the provider's delete.
    		Toast.makeText(mContext, "Removed " + result + " items!", 
    									Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
    	}

    }

    //endregion

}
