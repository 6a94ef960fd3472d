/*
 * Shows a folder of reminder database backups and lets the user browse folders, make a new backup,
 * and share, restore or delete a listed file. loadFiles refills the adapter from mCurrentFolder.
 * It keeps readable folders and any file that opens as a reminder database, and records the
 * highest backup number in mBkpFileSeqNumber so exportDb can name the next copy. Backup and
 * restore both ask the provider to close the database, then copy the whole file. A restore runs in
 * RestoreHandler: it cancels alarms for active rows, copies the file in, then schedules alarms
 * from the restored rows.
 */
package in.dalvidex.justremind;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.dalvidex.justremind.adapters.BkpRstrAdapter;
import in.dalvidex.justremind.adapters.BkpRstrItem;
import in.dalvidex.justremind.provider.ReminderProvider;
import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.views.GenericDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;

public class BkpRstrFragment extends ListFragment implements View.OnClickListener {
    public final static String KEY_FOLDER_PATH = "folder_path";

    /**
     * Read once, when the class loads.
     */
    private final static String EXT_DIR_PATH = Environment
	    .getExternalStorageDirectory().getAbsolutePath();

    /**
     * The home folder: the home icon is hidden only when mCurrentFolder equals this string
     * exactly.
     */
    private final static String BKP_FOLDER = EXT_DIR_PATH + File.separator
	    + AppUtils.BACKUP_FOLDER;

    /**
     * Backups are named with this prefix and a decimal number, e.g. "BackUp_3", which exportDb
     * produces and loadFiles parses back.
     */
    private final static String BKP_FILE_PREFIX = "BackUp_";

    private LinearLayout llShare, llRestore, llDelete, llOptions;
    private String mCurrentFolder;
    /**
     * mBkpFileSeqNumber is the highest backup number found in the folder last loaded; loadFiles
     * resets it and exportDb increments it.
     */
    private int mFileCounter, mBkpFileSeqNumber = 0;
    private BkpRstrAdapter mAdapter;
    private DashBoard mParentActivity;
    private TextView tvEmpty;
    private ImageView ivHomePath;
    /** The application, for a restore that goes on after the screen is left. */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mContext = getActivity().getApplicationContext();
	mAdapter = new BkpRstrAdapter(getActivity());
	// A folder path saved under KEY_FOLDER_PATH takes precedence over the home folder.
	if (savedInstanceState != null
		&& savedInstanceState.containsKey(KEY_FOLDER_PATH)) {
	    mCurrentFolder = savedInstanceState.getString(KEY_FOLDER_PATH);
	} else {
	    mCurrentFolder = BKP_FOLDER;
	}
	// This runs before any view exists, so the mParentActivity set in onAttach (which precedes
	// onCreate) is already usable, but ivHomePath is still null.
	loadFiles();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View root = inflater.inflate(R.layout.frag_bkp_rstr, container, false);
	tvEmpty = (TextView) root.findViewById(R.id.tv_empty);
	tvEmpty.setTypeface(BaseApplication.getTypeFLatoReg());

	ivHomePath = (ImageView) root.findViewById(R.id.iv_path_home);
	ivHomePath.setOnClickListener(this);
	// Called again here because the call made by onCreate's loadFiles found no icon yet.
	manageHomeIcon();

	RelativeLayout rlBkpBar = (RelativeLayout) root
		.findViewById(R.id.rl_backup_bar);
	rlBkpBar.setBackgroundResource(AppUtils
		.getColorSchemeColorId(getActivity()));

	Button btBackup = (Button) root.findViewById(R.id.bt_backup);
	btBackup.setTypeface(BaseApplication.getTypeFLatoBla());
	// Removes any text transformation, such as all caps, so the label shows as written.
	btBackup.setTransformationMethod(null);
	btBackup.setOnClickListener(this);

	return root;
    }

    /**
     * Does nothing until onCreateView has set ivHomePath.
     */
    private void manageHomeIcon() {
	if (ivHomePath != null) {
	    if (isCurrentlyInHome()) {
		ivHomePath.setVisibility(View.GONE);
	    } else {
		ivHomePath.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Looks up the options row inside the tapped list row; the option fields then refer to that
     * row until another file is tapped.
     */
    private void initOptionViews(View view) {
	if (view != null) {
	    llOptions = (LinearLayout) view.findViewById(R.id.ll_bkp_file_options);
	    if (llOptions != null) {
		llShare = (LinearLayout) llOptions.findViewById(R.id.ll_share);
		if (llShare != null) {
		    TextView tvShare = (TextView) llShare.findViewById(R.id.st_opt_share);
		    if (tvShare != null) {
			tvShare.setTypeface(BaseApplication.getTypeFLatoReg());
		    }
		}
		llRestore = (LinearLayout) llOptions.findViewById(R.id.ll_restore);
		if (llRestore != null) {
		    TextView tvRestore = (TextView) llRestore.findViewById(R.id.st_opt_restore);
		    if (tvRestore != null) {
			tvRestore.setTypeface(BaseApplication.getTypeFLatoReg());
		    }
		}
		llDelete = (LinearLayout) llOptions.findViewById(R.id.ll_delete);
		if (llDelete != null) {
		    TextView tvDelete = (TextView) llDelete.findViewById(R.id.st_opt_delete);
		    if (tvDelete != null) {
			tvDelete.setTypeface(BaseApplication.getTypeFLatoReg());
		    }
		}
	    }
	}
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// A host that is not a DashBoard throws ClassCastException here; loadFiles needs it to show
	// the folder path as subtitle.
	mParentActivity = (DashBoard) activity;
    }

    private void loadFiles() {
	if (mCurrentFolder != null) {
	    manageHomeIcon();
	    mAdapter.deleteAll();
	    // Reset so that only numbers found in this folder count; the filter below raises it.
	    mBkpFileSeqNumber = 0;
	    File folder = new File(mCurrentFolder);
	    mParentActivity.showSubTitle(folder.getPath());
	    File[] files = null;
	    // For a path that is not a directory the list stays empty, with no ".." entry.
	    if (folder.isDirectory()) {
		// add parent directory
		if (folder.getParentFile() != null) {
		    // Type 1 entry pointing at the parent folder; tapping it navigates up because its path
		    // is a directory.
		    mAdapter.addItem(new BkpRstrItem(
			    folder.getParentFile().getAbsolutePath(), "..",
			    1, 0, 0));
		}
		files = folder.listFiles(new FileFilter() {
		    public boolean accept(File pathname) {
			// Hidden names and unreadable entries are never listed.
			if (pathname == null
				|| pathname.getName().startsWith(".")
				|| !pathname.canRead())
			    return false;
			// Only writable folders are shown.
			if (pathname.isDirectory() && pathname.canWrite()) {
			    return true;
			}
			// A file is kept whatever its name, provided it opens as a database with every
			// reminder column.
			if (isDataBaseFile(pathname)) {
			    // The characters after the prefix's length are parsed. "BackUp_12" gives 12; a
			    // rest that is not a number leaves 0 and the maximum unchanged.
			    if (pathname.getName().length() > BKP_FILE_PREFIX
				    .length()) {
				int curNum = 0;
				try {
				    curNum = Integer
					    .parseInt(pathname
						    .getName()
						    .substring(
							    BKP_FILE_PREFIX
								    .length()));
				} catch (NumberFormatException ne) {
				}
				if (curNum > mBkpFileSeqNumber) {
				    mBkpFileSeqNumber = curNum;
				}
			    }
			    return true;
			}
			return false;
		    }
		});
	    }
	    if (files != null) {
		// Plain string order, so "BackUp_10" sorts before "BackUp_2".
		Arrays.sort(files, new Comparator<File>() {
		    public int compare(File f1, File f2) {
			return f1.getName().compareTo(f2.getName());
		    }
		});
		for (File file : files) {
		    String name = file.getName();
		    // mFileCounter keeps the highest suffix seen across loads; unlike mBkpFileSeqNumber it
		    // is not reset.
		    if (name.contains(BKP_FILE_PREFIX)) {
			int curNum = 0;
			try {
			    curNum = Integer.parseInt(name
				    .substring(BKP_FILE_PREFIX.length()));
			} catch (NumberFormatException ne) {
			}
			if (curNum > mFileCounter)
			    mFileCounter = curNum;
		    }
		    // item type: 2 = folder, 3 = file
		    mAdapter.addItem(new BkpRstrItem(file.getAbsolutePath(),
			    name,
			    (file.isDirectory() ? 2 : 3), file.length(),
			    file.lastModified()));
		}
	    }
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Set on every resume, together with the click handler and the options menu.
	setListAdapter(mAdapter);
	getListView().setOnItemClickListener(mFileClickListener);
	setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
	// Hides three dashboard actions while this screen is shown.
	menu.findItem(R.id.action_categories).setVisible(false);
	menu.findItem(R.id.action_clear).setVisible(false);
	menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Tapping a folder opens it. Tapping a file toggles that row's options and binds Share,
     * Restore and Delete to the tapped position.
     */
    private AdapterView.OnItemClickListener mFileClickListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> parent, View view,
		final int position, long id) {
	    BkpRstrItem item = (BkpRstrItem) mAdapter.getItem(position);
	    File file = new File(item.getFileFullPath());
	    if (file.isDirectory()) {
		// The ".." entry also lands here, moving one level up.
		mCurrentFolder = file.getAbsolutePath();
		loadFiles();
		setListAdapter(mAdapter);
	    } else {
		initOptionViews(view);
		// A second tap on the same file hides its options again.
		if (llOptions.isShown())
		    llOptions.setVisibility(View.GONE);
		else
		    llOptions.setVisibility(View.VISIBLE);
		// The listeners are set again on each tap so that they capture the current position.
		llShare.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
			llOptions.setVisibility(View.GONE);
			String path = "file://" + mCurrentFolder
				+ File.separator
				+ ((BkpRstrItem) mAdapter.getItem(position))
					.getFileName();

			Intent email = new Intent(Intent.ACTION_SEND);
			// This type offers the file as an email attachment through the chooser.
			email.setType("message/rfc822");
			email.putExtra(
				Intent.EXTRA_SUBJECT,
				getActivity().getResources().getString(
					R.string.app_name)
					+ " Backup File!");
			email.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			startActivity(Intent.createChooser(email,
				getActivity().getResources().getString(
					R.string.share)));
		    }
		});
		llRestore.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
			llOptions.setVisibility(View.GONE);

			String message = getActivity().getString(
				R.string.restore_warn)
				+ "<br>"
				+ getActivity().getString(
					R.string.restore_sure);

			GenericDialog dialog = GenericDialog.getInstance();
			// The dialog returns this position as the id given to mRestoreListener.
			dialog.setOnOkClickListener(mRestoreListener,
				position, false);
			Bundle args = new Bundle();
			args.putString("arg_message", message);
			dialog.setArguments(args);
			dialog.show(getActivity().getSupportFragmentManager(), "");
		    }
		});
		llDelete.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
			llOptions.setVisibility(View.GONE);

			GenericDialog dialog = GenericDialog.getInstance();
			dialog.setOnOkClickListener(mDeleteListener, position, false);

			Bundle args = new Bundle();
			args.putString("arg_message", getActivity()
				.getString(R.string.delete_sure));
			dialog.setArguments(args);
			dialog.show(getActivity().getSupportFragmentManager(), "");
		    }
		});
	    }
	}
    };

    /**
     * The id is the adapter position passed when the dialog was opened. The row is removed only if
     * the file was actually deleted.
     */
    private GenericDialog.OnOkClickListener mDeleteListener = new GenericDialog.OnOkClickListener() {

	@Override
	public void onOkClicked(int id, String payload) {
	    BkpRstrItem item = (BkpRstrItem) mAdapter.getItem(id);
	    String filePath = item.getFileFullPath();
	    File delFile = new File(filePath);
	    if (delFile.delete()) {
		mAdapter.deleteItem(id);
		mAdapter.notifyDataSetChanged();
	    }
	}
    };

    /**
     * Starts a restore from the chosen file's full path.
     */
    private GenericDialog.OnOkClickListener mRestoreListener = new GenericDialog.OnOkClickListener() {

	@Override
	public void onOkClicked(int id, String payload) {
	    BkpRstrItem item = (BkpRstrItem) mAdapter.getItem(id);
	    String filePath = item.getFileFullPath();
	    RestoreHandler rstTask = new RestoreHandler(filePath);
	    rstTask.execute();
	}
    };

    /**
     * The order in doInBackground matters. Alarms of the current active rows are cancelled while
     * those rows can still be read, then the file is replaced, then alarms are planned from the
     * restored rows. mResult is written in the background and read in onPostExecute.
     */
    private class RestoreHandler extends AsyncTask<Void, Integer, Void> {
	private boolean mResult = false;
	private ProgressDialog mProgressDialog;
	private String mFileName;

	public RestoreHandler(String fileName) {
	    super();
	    mFileName = fileName;
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    // onPreExecute runs on the main thread when execute is called, so the fragment must still
	    // be attached here.
	    mProgressDialog = new ProgressDialog(getActivity());
	    mProgressDialog.setMessage(getActivity().getString(R.string.please_wait));
	    mProgressDialog.setCanceledOnTouchOutside(false);
	    mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
	    // old reminders
	    Cursor oldCursor = mContext.getContentResolver().query(
		    RmdTable.CONTENT_URI, new String[] { "_id", "status" },
		    "status = 1 OR status = 2", null, null);

	    if (oldCursor != null && oldCursor.getCount() > 0) {
		while (oldCursor.moveToNext()) {
		    int id = oldCursor.getInt(oldCursor
			    .getColumnIndex("_id"));
		    AlarmUtils.cancelAllAlarms(mContext, id);
		}
	    }
	    if (oldCursor != null) {
		oldCursor.close();
	    }
	    // restore db
	    mResult = restoreDB(mFileName);

	    // plan new reminders from restored db
	    Cursor newCursor = mContext.getContentResolver().query(
		    RmdTable.CONTENT_URI,
		    new String[] { "_id", "status", "repeat",
			    "reminder_time", "reminder_time_before",
			    "repeat_count" },
		    "status = 1 OR status = 2", null, null);

	    // This pass runs even when the copy failed, so alarms are then planned again from whatever
	    // database the provider now opens.
	    if (newCursor != null) {

		while (newCursor.moveToNext()) {
		    int id = newCursor.getInt(newCursor
			    .getColumnIndex("_id"));
		    int repeatCode = newCursor.getInt(newCursor
			    .getColumnIndex("repeat"));
		    int repeatValue = newCursor.getInt(newCursor
			    .getColumnIndex("repeat_count"));
		    long reminderTime = newCursor.getLong(newCursor
			    .getColumnIndex("reminder_time"));
		    int remindBefore = newCursor.getInt(newCursor
			    .getColumnIndex("reminder_time_before"));
		    int status = newCursor.getInt(newCursor
			    .getColumnIndex("status"));
		    Uri reminderUri = ContentUris.withAppendedId(
			    RmdTable.CONTENT_URI, id);
		    // Status 1 rows get alarms or are closed; status 2 rows are passed to makeRmdOver
		    // without looking at their time.
		    switch (status) {
		    case 1:
			if (AppUtils.isEmpty(repeatCode)) {
			    // The two marker values mean the reminder has no time to schedule, so no alarm is
			    // set.
			    if (AppUtils.NO_RMD_TIME != reminderTime
				    && AppUtils.CALL_RMD_BY_CALL != reminderTime) {
				// A one-time reminder whose time has passed is closed; otherwise both the main and
				// the advance alarm are set.
				if (!AlarmUtils.isFutureTime(reminderTime)) {
				    AppUtils.makeRmdOver(mContext, id);
				} else {
				    // plan alarm
				    AlarmUtils.setActualAlarm(mContext,
					    id, reminderTime);
				    // plan advance reminder
				    AlarmUtils.setAdvRmdAlarm(mContext,
					    id, reminderTime, remindBefore);
				}
			    }
			} else {
			    // re-calculate next time for repeating reminder
			    if (AppUtils.NO_RMD_TIME != reminderTime
				    && AppUtils.CALL_RMD_BY_CALL != reminderTime) {
				// A repeating reminder whose time has passed moves to its next occurrence, which
				// is written back so the row matches the alarm.
				if (!AlarmUtils.isFutureTime(reminderTime)) {
				    reminderTime = AlarmUtils.getNextReminderTime(
					    repeatCode, reminderTime,
					    repeatValue);
				    ContentValues values = new ContentValues();
				    values.put("reminder_time",
					    reminderTime);
				    mContext.getContentResolver().update(
					    reminderUri, values, null, null);
				}
				// plan alarm
				AlarmUtils.setActualAlarm(mContext, id,
					reminderTime);
				// plan advance reminder
				AlarmUtils.setAdvRmdAlarm(mContext, id,
					reminderTime, remindBefore);
			    } else {
				// Moves to the next row; here it has the same effect as the break below.
				continue;
			    }
			}
			break;
		    case 2:
			AppUtils.makeRmdOver(mContext, id);
			break;
		    }
		}
		newCursor.close();
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    // Only a failed copy is reported; success shows nothing.
	    mProgressDialog.dismiss();
	    if (!mResult) {
		Toast.makeText(mContext,
			mContext.getString(R.string.restore_fail),
			Toast.LENGTH_SHORT).show();
	    }
	}
    }

    /**
     * Copies the chosen file over the app's "just_remind.db". Only an IOException turns the result
     * false; the content is not checked here beyond the list's filter.
     */
    private boolean restoreDB(String fileName) {
	String dstPath = mContext.getDatabasePath("just_remind.db")
		.getPath();
	File dstFile = new File(dstPath);
	File srcFile = new File(fileName);
	boolean result = true;
	try {
	    closeDatabase();
	    copyFile(srcFile, dstFile);
	} catch (IOException e) {
	    e.printStackTrace();
	    result = false;
	}
	return result;
    }

    /**
     * Has the provider close the database, so its file holds every change and may be replaced; the
     * provider opens it again on its next use.
     */
    private void closeDatabase() {
	mContext.getContentResolver().call(RmdTable.CONTENT_URI,
		ReminderProvider.METHOD_CLOSE, null, null);
    }

    /**
     * Sends the whole source through file channels into a destination that FileOutputStream
     * creates or truncates; streams and channels are closed in finally, even when the copy throws.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
	FileInputStream fis = new FileInputStream(sourceFile);
	FileOutputStream fos = null;
	FileChannel src = fis.getChannel();
	FileChannel dst = null;
	try {
	    fos = new FileOutputStream(destFile);
	    dst = fos.getChannel();
	    dst.transferFrom(src, 0, src.size());
	} finally {
	    if (fis != null) {
		fis.close();
	    }
	    if (fos != null) {
		fos.close();
	    }
	    if (src != null) {
		src.close();
	    }
	    if (dst != null) {
		dst.close();
	    }
	}
    }

    /**
     * Opens the file read-only and queries every column of the "just_remind" table.
     * getColumnIndexOrThrow throws for any name in RmdTable.ALL_COLUMN_KEYS that is missing. A
     * file that is not SQLite, or has no such table, throws too; every exception gives false.
     */
    private boolean isDataBaseFile(File file) {
	boolean isDb = false;
	if (file == null) {
	    return isDb;
	}
	SQLiteDatabase sqlDb = null;
	Cursor cursor = null;
	try {
	    sqlDb = SQLiteDatabase.openDatabase(file.getPath(), null,
		    SQLiteDatabase.OPEN_READONLY);
	    if (sqlDb != null) {
		cursor = sqlDb.query(true, "just_remind", null, null,
			null, null, null, null, null);
		for (String columnName : RmdTable.ALL_COLUMN_KEYS) {
		    cursor.getColumnIndexOrThrow(columnName);
		}
		isDb = true;
	    }
	} catch (IllegalArgumentException exp) {
	    isDb = false;
	} catch (SQLiteException exp) {
	    isDb = false;
	} catch (Exception exp) {
	    isDb = false;
	} finally {
	    if (sqlDb != null)
		sqlDb.close();
	    if (cursor != null)
		cursor.close();
	}
	return isDb;
    }

    /**
     * The backup button writes a new copy into the current folder; the home icon returns to
     * BKP_FOLDER.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.bt_backup:
	    exportDb();
	    break;
	case R.id.iv_path_home:
	    if (!isCurrentlyInHome()) {
		mCurrentFolder = BKP_FOLDER;
		loadFiles();
	    }
	    break;
	}
    }

    /**
     * An exact string match, so the same folder reached by a differently written path counts as
     * not home.
     */
    private boolean isCurrentlyInHome() {
	if (mCurrentFolder != null && mCurrentFolder.equals(BKP_FOLDER)) {
	    // In Home
	    return true;
	} else {
	    // Not in home 
	    return false;
	}
    }

    /**
     * If the target folder is missing, only its last level is created. With BackUp_1 and BackUp_4
     * present the new copy is BackUp_5, appended to the end of the list; after a failed copy the
     * counter stays raised.
     */
    private boolean exportDb() {
	boolean success = false;
	if (TextUtils.isEmpty(mCurrentFolder)) {
	    mCurrentFolder = BKP_FOLDER;
	}
	File dstFolder = new File(mCurrentFolder);

	if (!dstFolder.exists()) {
	    dstFolder.mkdir();
	}
	if (dstFolder != null && dstFolder.isDirectory() && dstFolder.canWrite()) {
	    File dbFile = new File(
		    getActivity().getDatabasePath("just_remind.db")
			    .getPath());
	    mBkpFileSeqNumber++;
	    String fileName = BKP_FILE_PREFIX + mBkpFileSeqNumber;
	    File dstFile = new File(dstFolder, fileName);
	    success = true;
	    try {
		closeDatabase();
		copyFile(dbFile, dstFile);
		mAdapter.addItem(new BkpRstrItem(dstFile.getAbsolutePath(),
			dstFile.getName(), 3, dstFile
				.length(), dstFile.lastModified()));
	    } catch (IOException e) {
		success = false;
	    }
	}
	return success;
    }

}
