/*
 * Main activity: a toolbar with its own title view, a navigation drawer, and a content frame whose
 * fragment is swapped by drawer rows, the options menu, search and the back key. The visible
 * screen is never stored; determineFragmentType recomputes it from the tags of visible fragments,
 * and the menu, back key and drawer all branch on that number. Drawer rows 1 to 3, 5 and 8 only
 * store a Runnable in pendingAction, which onCreate posts for the first screen and
 * getPendingAction exposes. For non-premium users the activity also sets up billing, used by
 * startPurchase and onActivityResult, and ads, shown from onResume.
 */
package in.dalvidex.justremind;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import in.dalvidex.justremind.adapters.DrawerAdapter;
import in.dalvidex.justremind.adapters.DrawerItem;
import in.dalvidex.justremind.core.BaseActivity;
import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;

import unnamed.BillingHelper;
import unnamed.DashDrawerToggle;
import unnamed.DrawerItemClickListener;
import unnamed.InventoryCallback;
import unnamed.InventoryFinishedListener;
import unnamed.PremiumCancelListener;
import unnamed.PremiumOkListener;
import unnamed.PurchaseCallback;
import unnamed.PurchaseFinishedListener;
import unnamed.PurchaseRunnable;
import unnamed.PurchaseStarter;
import unnamed.RateLaterListener;
import unnamed.RateNoListener;
import unnamed.RateYesListener;
import unnamed.SettingsRunnable;
import unnamed.SetupCallback;
import unnamed.ShowFragmentRunnable;

/**
 * PurchaseStarter is met by startPurchase, which launches the billing purchase flow.
 */
public class DashBoard extends BaseActivity implements PurchaseStarter {
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private String [] drawerTitles;
	private TypedArray drawerIcons;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerAdapter drawerAdapter;
	private Toolbar toolbar;
	private TextView titleView;

	/**
	 * Created in onCreate only when the user is not premium, then disposed and cleared in
	 * onDestroy, so every use checks it for null.
	 */
	private BillingHelper	billingHelper 			= null;	
	/**
	 * Navigation step waiting to run. selectDrawerItem and setPendingAction set it; onCreate posts
	 * and clears it on a fresh start.
	 */
	private Runnable	pendingAction 			= null;
	private String premiumMessage;

	private InventoryFinishedListener navigationListener = new InventoryCallback(this);
	/**
	 * Last title passed to setTitle; onCreate first fills it with the activity title.
	 */
	private CharSequence title;
	private PurchaseFinishedListener purchaseListener = new PurchaseCallback(this);

	// Accessors used by the listener classes.
	public static BillingHelper getBillingHelper(DashBoard board) {
		return board.billingHelper;
	}
	public static void selectDrawerItem(DashBoard board, int position) {
		board.selectDrawerItem(position);
	}
	public static void setPendingAction(DashBoard board, Runnable action) {
		board.pendingAction = action;
	}
	public static void showMessage(DashBoard board, String message) {
		board.showMessage(message);
	}
	public static InventoryFinishedListener getNavigationListener(DashBoard board) {
		return board.navigationListener;
	}
	public static TextView getTitleView(DashBoard board) {
		return board.titleView;
	}
	public static int getFragmentType(DashBoard board) {
		return board.determineFragmentType();
	}
	public static ListView getDrawerList(DashBoard board) {
		return board.drawerList;
	}
	public static CharSequence getStoredTitle(DashBoard board) {
		return board.title;
	}
	public static Runnable getPendingAction(DashBoard board) {
		return board.pendingAction;
	}
	public static boolean isNetworkConnected(DashBoard board) {
		return board.isNetworkConnected();
	}
	
	/**
	 * Positions match the rows onCreate adds: 0 and 4 are subheadings and fall to the empty
	 * default, 1 to 3 open screens, 5 is settings, 6 is feedback mail, 7 is the store page, and 8
	 * is purchase, which exists only for non-premium users. Choosing the screen already shown just
	 * closes the drawer.
	 */
	private void selectDrawerItem(int position) {
		Fragment frag = null;
		Bundle args;
		String tag = null;
		
		int newFragmentType;
		// Read before the switch so rows 1 to 3 can compare against the screen already showing.
		int currentFragmentType = determineFragmentType();
		switch(position) {
			case 1:
				if (currentFragmentType == 100) {
					drawerLayout.closeDrawer(drawerList);
					return;
				}
				frag = new ReminderFragment();
				// The fragment is tagged with its drawer title, the same tag determineFragmentType
				// looks up to report 100, 101 or 3.
				tag = drawerTitles[position];
				newFragmentType = 100;
				args = new Bundle();
				args.putInt("frag_type", newFragmentType);
				frag.setArguments(args);
				break;
			case 2:
				if (currentFragmentType == 101) {
					drawerLayout.closeDrawer(drawerList);
					return;
				}
				frag = new ReminderFragment();
				tag = drawerTitles[position];
				newFragmentType = 101;
				args = new Bundle();
				args.putInt("frag_type", newFragmentType);
				frag.setArguments(args);
				break;
			case 3:
				if (currentFragmentType == 3) {
					drawerLayout.closeDrawer(drawerList);
					return;
				}
				frag = new BkpRstrFragment();
				tag = drawerTitles[position];
				break;
			case 8:
				// Nothing runs here; the purchase, like settings below, only becomes the pending
				// action while the drawer closes.
				pendingAction = new PurchaseRunnable(this);
				drawerLayout.closeDrawer(drawerList);
				break;
			case 5:
				pendingAction = new SettingsRunnable(this);
				drawerLayout.closeDrawer(drawerList);
				break;
			case 6:
				Intent reportIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that send email.
				reportIntent.setType("message/rfc822");
				reportIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@app-support.example"});
				// Stays empty when the package lookup fails, so the subject is then the app name
				// followed by " - ".
				String versionName = "";
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				reportIntent.putExtra(Intent.EXTRA_SUBJECT,
							new StringBuilder(getResources().getString(R.string.app_name))
							.append(" - ").append(versionName).toString());
				try {
					startActivity(Intent.createChooser(reportIntent, getResources().getString(R.string.chooser_message)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, getResources().getString(R.string.chooser_no_email_message), Toast.LENGTH_SHORT).show();
				}
				drawerLayout.closeDrawer(drawerList);
				// Set to 45 when this screen hands the user to another app, here and in case 7;
				// here it is set even when no mail app was found.
				mJRApp.lockTimeoutSeconds = 45;
				break;
			case 7:
				if (isNetworkConnected()) {
					final String appPackageName = getPackageName();
					try {
					    // The market: link opens the store app; if no app handles it, the web page
					    // opens instead.
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
					mJRApp.lockTimeoutSeconds = 45;
				} else {
					Toast.makeText(DashBoard.this, "No Network Connection!", Toast.LENGTH_SHORT).show();
				}
				drawerLayout.closeDrawer(drawerList);
				break;
			default:
				break;
		}
		
		// Only rows 1 to 3 build a fragment. It is not committed here but wrapped in a
		// ShowFragmentRunnable, while the row is checked and the title updated at once.
		if (frag != null) {
			pendingAction = new ShowFragmentRunnable(this, frag, tag);
			drawerList.setItemChecked(position, true); 
			drawerList.setSelection(position);
			setTitle(drawerTitles[position]);
			drawerLayout.closeDrawer(drawerList);
		}
	}
	private void showMessage(String message) {
        // Plain message dialog whose single OK button only closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setNeutralButton("OK", null);
        alert.create().show();
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent status bit and leaves the other window flags as they
        // are.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	/**
	 * Tags are tried in a fixed order, and the first whose lookup returns a visible fragment decides
	 * the result. -1 means none matched. Drawer rows 1, 2 and 3 map to 100, 101 and 3, and the
	 * menu-only screens map to 102 to 106.
	 */
	private int determineFragmentType() {
		// The first three tags come from the drawer_list array, so reordering that array changes
		// which screens are recognized. A home screen opened from the back key or the menu is
		// tagged with R.string.dash_home, and it matches type 100 only if that text equals
		// drawerTitles[1]. The search screen's tag "frag_search" is not tried, so while search
		// results show the result is -1.
		int type = -1;
		Fragment tmpFragment = null;
		// Determine current fragment type
		// by matching the visible fragment's tag.
		tmpFragment = getSupportFragmentManager().findFragmentByTag(drawerTitles[1]);
		if (tmpFragment != null && tmpFragment.isVisible()) {
			type = 100;
		} else {
			tmpFragment = getSupportFragmentManager().findFragmentByTag(drawerTitles[2]);
			if (tmpFragment != null && tmpFragment.isVisible()) {
				type = 101;
			} else {
				tmpFragment = getSupportFragmentManager().findFragmentByTag(drawerTitles[3]);
				if (tmpFragment != null && tmpFragment.isVisible()) {
					type = 3;
				} else {
					tmpFragment = getSupportFragmentManager().findFragmentByTag("frag_todo");
					if (tmpFragment != null && tmpFragment.isVisible()) {
						type = 102;
					} else {
						tmpFragment = getSupportFragmentManager().findFragmentByTag("frag_bday");
						if (tmpFragment != null && tmpFragment.isVisible()) {
							type = 103;
						} else {
							tmpFragment = getSupportFragmentManager().findFragmentByTag("frag_anniv");
							if (tmpFragment != null && tmpFragment.isVisible()) {
								type = 104;
							} else {
								tmpFragment = getSupportFragmentManager().findFragmentByTag("frag_bills");
								if (tmpFragment != null && tmpFragment.isVisible()) {
									type = 105;
								} else {
									tmpFragment = getSupportFragmentManager().findFragmentByTag("frag_call");
									if (tmpFragment != null && tmpFragment.isVisible()) {
										type = 106;
									}
								}
							}
						}
					}
				} 
			}
		}
		return type;
	}
	private boolean isNetworkConnected() {
	    // True as soon as any network reports CONNECTED; false when the service or its list is
	    // missing.
	    boolean connected = false;
	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connManager != null) {
	        NetworkInfo[] info = connManager.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                    connected = true;
	                    break;
	                }
	            }
	        }
	    }
	    return connected;
	}
	private void showPremiumDialog() {
		AlertDialog dialog = new AlertDialog.Builder(DashBoard.this).create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.jr_premium_popup, null);
		dialog.setView(customView);
		TextView tv = (TextView) customView.findViewById(R.id.txv_premiumPopup);
		tv.setTypeface(BaseApplication.getTypeFLatoReg());
		tv.setText(R.string.no_autorenewable_message);
		Button buttonYes = (Button) customView.findViewById(R.id.btn_premiumPopupOK);
		buttonYes.setTypeface(BaseApplication.getTypeFLatoReg());
		// A null transformation shows the label as written instead of any transformation the
		// button theme applies, such as all caps.
		buttonYes.setTransformationMethod(null);
		Button buttonNo = (Button) customView.findViewById(R.id.btn_premiumPopupCancel);
		buttonNo.setTypeface(BaseApplication.getTypeFLatoReg());
		buttonNo.setTransformationMethod(null);
		// Cancelable lets back or an outside tap close the dialog with no action; both buttons get
		// this activity and the dialog itself.
		dialog.setCancelable(true);

		buttonYes.setOnClickListener(new PremiumOkListener(this, dialog));
		buttonNo.setOnClickListener(new PremiumCancelListener(this, dialog));
		dialog.show();
	}

	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mJRApp.onActivityCreated(this, savedInstanceState);
		
		// A premium value of 1 skips billing, and ads are set up under the same test further down.
		// onResume, however, shows ads only when the value is exactly 0.
		if (BaseApplication.getPremiumUser() != 1) {
			// Create billingHelper object for in-app purchase.
			premiumMessage = new StringBuilder(getResources().getString(2131427354))
					.append(getResources().getString(2131427355))
					.append(getResources().getString(2131427356))
					.append(getResources().getString(2131427357))
					.append(getResources().getString(2131427358)).toString();
			// The premium message joins five string resources in order and goes to BillingHelper;
			// setup is started with a SetupCallback bound to this activity.
			billingHelper = new BillingHelper(this, premiumMessage);
			billingHelper.startSetup(new SetupCallback(this));
		}
		// The layout must be set before any of the findViewById calls below.
		setContentView(R.layout.dashboard);

		// Handler for setting actions.
    	final Handler handler = new Handler(getMainLooper()); 
    	// The translucent status flag exists only from KitKat, so older versions keep the default
    	// status bar.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.txv_DashTitle);
        titleView.setTypeface(BaseApplication.getTypeFLatoBla());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The built-in title is hidden because setTitle writes to titleView instead.
		actionBar.setDisplayShowTitleEnabled(false);

		SystemBarTintManager manager = new SystemBarTintManager(this);
		manager.setStatusBarTintEnabled(true);
		manager.setStatusBarTintResource(R.color.jr_divider);
		manager.setNavigationBarTintEnabled(true);
		manager.setNavigationBarTintResource(R.color.jr_divider);

		// With readAgain false, defaults from settings.xml are applied only once, so they never
		// overwrite values the user has changed.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		
		// Show Ads if NOT premium user.
		if (BaseApplication.getPremiumUser() != 1) {
			// Init ADBuddiz.
			AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
			AdBuddiz.cacheAds(this); // this = current activity
		}

        title = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerTitles = getResources().getStringArray(R.array.drawer_list);
        drawerIcons = getResources().obtainTypedArray(R.array.drawer_icons);

        drawerAdapter = new DrawerAdapter(getApplicationContext());
        // Row order here sets the positions selectDrawerItem switches on: headings at 0 and 4,
        // items at 1 to 3 and 5 to 7, and the purchase row at 8 for non-premium users. Icons are
        // read by their own index, so row 5 takes icon 3; a missing icon gives -1.
        drawerAdapter.addSubHeading(new DrawerItem(drawerTitles[0], R.drawable.nav_divider));
        drawerAdapter.addItem(new DrawerItem(drawerTitles[1], drawerIcons.getResourceId(0, -1)));
        drawerAdapter.addItem(new DrawerItem(drawerTitles[2], drawerIcons.getResourceId(1, -1)));
        drawerAdapter.addItem(new DrawerItem(drawerTitles[3], drawerIcons.getResourceId(2, -1)));
        drawerAdapter.addSubHeading(new DrawerItem(drawerTitles[4], R.drawable.nav_divider));
        drawerAdapter.addItem(new DrawerItem(drawerTitles[5], drawerIcons.getResourceId(3, -1)));
        drawerAdapter.addItem(new DrawerItem(drawerTitles[6], drawerIcons.getResourceId(4, -1)));
        drawerAdapter.addItem(new DrawerItem(drawerTitles[7], drawerIcons.getResourceId(5, -1)));
        if (BaseApplication.getPremiumUser() != 1) {
        	drawerAdapter.addOffers(new DrawerItem(getResources().getString(R.string.title_purchase),  R.drawable.ic_action_navigation_cancel));
        }
        
        // Recycled after the last getResourceId call; the array must not be read afterwards.
        drawerIcons.recycle();
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        drawerList.setAdapter(drawerAdapter);

        // The drawer toggle ties the drawer to the toolbar.
        drawerToggle = new DashDrawerToggle(this, this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name, handler);
        // Registers the toggle, which was built with the main-thread handler, for drawer open and
        // close events.
        drawerLayout.setDrawerListener(drawerToggle);
        
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // shown fragments. With no fragment shown yet, row 1 builds the home screen into
        // pendingAction. Posting it runs the transaction after onCreate returns, and clearing it
        // stops a second run.
        if (savedInstanceState == null) {
        	selectDrawerItem(1);

            if (pendingAction != null) {
            	handler.post(pendingAction);
            	pendingAction = null;
            }
        }
        	
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void startPurchase() {
		final String message = getResources().getString(R.string.confirm_purchase);
		// Premium users have no helper, so nothing happens. An IllegalStateException from the flow
		// resets the premium flag to 0 and shows a short toast; 0 is the value of
		// Toast.LENGTH_SHORT.
		if (billingHelper != null) {
			try {
				billingHelper.launchPurchaseFlow(this, "jstrmdpremium", 61199, purchaseListener, message);
			} catch (IllegalStateException e) {
				BaseApplication.setPremiumUser(0);
				Toast.makeText(DashBoard.this, 
						getResources().getString(R.string.purchase_error), 0).show();
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The superclass gets the result only when a helper exists and reports the result as not
		// its own.
		if (billingHelper != null 
				&& !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onBackPressed() {
		// On the home screen, back behaves normally; any other screen, search included, returns to
		// home instead. The replace adds no back-stack entry, so a second press reaches super once
		// home is recognized as type 100.
		int currentFragmentType = determineFragmentType();
		if (100 == currentFragmentType) {
			super.onBackPressed(); 
		} else {
			// Show Reminder fragment.
			Bundle args;
			Fragment frag = new ReminderFragment();
			args = new Bundle();
			args.putInt("frag_type", 100);
			frag.setArguments(args);
			drawerLayout.closeDrawer(drawerList);
			String currentTitle = getResources().getString(R.string.dash_home);
			setTitle(currentTitle);
			getSupportFragmentManager().beginTransaction().replace(R.id.dlcontent_frame, frag, currentTitle).commit();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is disposed and dropped, so later null checks treat billing as gone.
		AdBuddiz.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dashboard, menu);
		// A submitted search shows the reminders whose title or notes hold the query.
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Fragment frag = new ReminderFragment();
				Bundle args = new Bundle();
				args.putInt(ReminderFragment.ARG_FRAG_TYPE, 98);
				// The query is wrapped in % for an SQL LIKE match, so "milk" becomes "%milk%";
				// frag type 98 is passed along with it.
				args.putString(ReminderFragment.ARG_SEARCH_QUERY, "%" + query + "%");
				frag.setArguments(args);
				getSupportFragmentManager().beginTransaction().replace(R.id.dlcontent_frame, frag, "frag_search").commit();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the default SearchView handling; only a submit
				// replaces the screen.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The hardware menu key toggles the drawer instead of opening the menu, using START
			// when supportsApi14 is true and LEFT otherwise; the key is consumed either way.
			if (BaseApplication.supportsApi14()) {
				if(drawerLayout.isDrawerOpen(Gravity.START))
					drawerLayout.closeDrawer(Gravity.START);
				else
					drawerLayout.openDrawer(Gravity.START);
			} else {
				if(drawerLayout.isDrawerOpen(Gravity.LEFT))
					drawerLayout.closeDrawer(Gravity.LEFT);
				else
					drawerLayout.openDrawer(Gravity.LEFT);
			}
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle sees the home button first; a true result means it has opened or closed the
		// drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle item selection
		int currentFragmentType = determineFragmentType();
		boolean handled = false;
		Fragment frag = null;
		Bundle args = new Bundle();
		String tag = null;
		
		// Close the navigation drawer if it is open.
		boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
		// Any menu choice closes an open drawer before the screen changes.
		if (drawerOpen) {
			drawerLayout.closeDrawer(drawerList);
		}

		// Each screen case returns true at once when its type is already showing; otherwise it
		// sets a fragment, its tag and its frag_type.
		switch (item.getItemId()) {
			case R.id.sim_reminders:
				if (currentFragmentType == 100) {
					return true;
				} else {
					frag = new ReminderFragment();
					tag = getResources().getString(R.string.dash_home);
					args.putInt("frag_type", 100);
				}
				break;
			case R.id.sim_todos:
				if (currentFragmentType == 102) {
					return true;
				} else {
					frag = new ReminderFragment();
					tag = "frag_todo";
					args.putInt("frag_type", 102);
				}
				break;
			case R.id.sim_bills:
				if (currentFragmentType == 105) {
					return true;
				} else {
					frag = new ReminderFragment();
					tag = "frag_bills";
					args.putInt("frag_type", 105);
				}
				break;
			case R.id.sim_bday:
				if (currentFragmentType == 103) {
					return true;
				} else {
					frag = new ReminderFragment();
					args.putInt("frag_type", 103);
					tag = "frag_bday";
				}
				break;
			case R.id.sim_anniv:
				if (currentFragmentType == 104) {
					return true;
				} else {
					frag = new ReminderFragment();
					args.putInt("frag_type", 104);
					tag = "frag_anniv";
				}
				break;
			case R.id.sim_anncalls:
				// Only for premium users.
				if (BaseApplication.getPremiumUser() == 1) {
					if (currentFragmentType == 106) {
						return true;
					} else {
						frag = new ReminderFragment();
						args.putInt("frag_type", 106);
						tag = "frag_call";
					}
				} else {
					showMessage("This is only for PREMIUM users!");
					if (currentFragmentType == 100) {
						return true;
					} else {
						frag = new ReminderFragment();
						tag = getResources().getString(R.string.dash_home);
						args.putInt("frag_type", 100);
					}
				}
				break;
			case R.id.sim_add_ren:
				// Show the premium dialog if there are records.
				String[] projection = {"_id", "status"};
				// Counts reminders with status 0. The premium dialog appears only if at least one
				// exists, the cursor is closed, and the item is consumed either way.
				String selection = "status = 0";
				Cursor cursor = getContentResolver().query(RmdTable.CONTENT_URI, projection, selection, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					showPremiumDialog();
				} else {
					Toast.makeText(this, R.string.no_regen_message, Toast.LENGTH_SHORT).show();
				}
				if (cursor != null) {
					cursor.close();
				}
				return true;
		}
		
		// Every menu screen sets the home title, whichever list it shows; an unknown item leaves
		// frag null, so the method returns false.
		if (frag != null) {
			frag.setArguments(args);
			String currentTitle = getResources().getString(R.string.dash_home);
			setTitle(currentTitle);
			getSupportFragmentManager().beginTransaction().replace(R.id.dlcontent_frame, frag, tag).commit();
			handled = true;
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mJRApp.markActive();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Type -1, as on the search screen, returns false, which keeps the menu from being shown.
		// sim_add_ren is shown only on type 101, and categories are hidden on types 3 and 101.
		int fragmentType = determineFragmentType();

		switch (fragmentType) {
			case 3:
				menu.findItem(R.id.action_categories).setVisible(false);
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 100:
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 102:
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 103:
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 104:
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 105:
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 106:
				menu.findItem(R.id.sim_add_ren).setVisible(false);
				break;
			case 101:
				menu.findItem(R.id.action_categories).setVisible(false);
				menu.findItem(R.id.sim_add_ren).setVisible(true);
				break;
			default:
				return false;
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The rating dialog takes precedence; an ad is considered only when that dialog is not due
		// and the premium value is exactly 0.
		if (BaseApplication.shouldShowRate()) {
			final AlertDialog dlgRateLayout = new AlertDialog.Builder(this).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate (R.layout.rate_app_dialog, null);
			TextView tvRateTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
			tvRateTitle.setTypeface(BaseApplication.getTypeFLatoBla());
			TextView tvRateQuestion = (TextView) layout.findViewById(R.id.tv_dialog_question);
			tvRateQuestion.setTypeface(BaseApplication.getTypeFLatoReg());
			Button btnNO = (Button) layout.findViewById(R.id.btn_dialog_no);
			btnNO.setTypeface(BaseApplication.getTypeFLatoReg());
			btnNO.setTransformationMethod(null);
			btnNO.setOnClickListener(new RateNoListener(this, dlgRateLayout));
			Button btnLater = (Button) layout.findViewById(R.id.btn_dialog_later);
			btnLater.setTypeface(BaseApplication.getTypeFLatoReg());
			btnLater.setTransformationMethod(null);
			btnLater.setOnClickListener(new RateLaterListener(this, dlgRateLayout));
			Button btnYes = (Button) layout.findViewById(R.id.btn_dialog_yes);
			btnYes.setTypeface(BaseApplication.getTypeFLatoReg());
			btnYes.setTransformationMethod(null);
			btnYes.setOnClickListener(new RateYesListener(this, dlgRateLayout));
			dlgRateLayout.setView(layout);
			dlgRateLayout.show();
		} else if (BaseApplication.getPremiumUser() == 0) { // if user is NOT PREMIUM, then check for Ad.
			if (BaseApplication.shouldShowAd()) {
				AdBuddiz.showAd(this);
			}
		}
	}
	/** Shows the folder the backup screen browses under the title. */
	public void showSubTitle(String subTitle) {
		toolbar.setSubtitle(subTitle);
	}

	@Override
	public void setTitle(CharSequence title) {
		// super.setTitle is never called: the text goes to the custom titleView, so titleView must
		// be set before the first call, as onCreate does before selectDrawerItem(1).
		this.title = title;
		titleView.setText(title);
		// Only the backup screen shows a subtitle, its folder.
		toolbar.setSubtitle(null);
	}
}
