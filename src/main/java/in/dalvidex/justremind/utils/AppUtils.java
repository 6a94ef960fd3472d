/*
 * Holds app-wide constants and static helpers for reminders. The constants are the codes for
 * status, repeat, category and colour scheme stored in reminder rows, and maps turn those codes
 * into colour resources. The helpers cover themes, backgrounds, ads, network checks and
 * platform-version tests. Theme and colour lookups read the colour-scheme and dark-theme settings
 * from PrefUtils on every call. completeReminder and deleteReminder drive a reminder's lifecycle
 * through the ReminderProvider content URI together with AlarmUtils and NotifUtils, and
 * makeRmdOver and createDummyRmdItem are their row-level steps.
 */
package in.dalvidex.justremind.utils;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.dalvidex.justremind.R;
import in.dalvidex.justremind.provider.ReminderProvider;
import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;

import java.util.HashMap;
import java.util.Map;

public class AppUtils
{
	public static final String APP_NAME = "Just Reminder";
	public static final String DEV_EMAIL = "support@mail.example";
	
		//Request codes to request permissions
		public static final int REQ_PERM_READ_CONTACT_TO_PICK		=	10,	//Permission to read contact to use in contact picker
							REQ_PERM_READ_CONTACT_TO_SYNC			=	20,	//Permission to read contact
							REQ_PERM_WRITE_STORAGE		=	30,	//Permission to write in SD Card
							REQ_PERM_WRITE_SETTINGS		=	40,	//Permission to Write Settings
							REQ_PERM_READ_PHONE_STATE	=	50,	//Permission to Read Phone State
							REQ_PERM_DRAW_OVER_OTHER_APPS	=	60;	//Permission to Draw Over Other Apps

	public static final String TALKING_ALARM = "Talking Alarm";
	
	public static final String SILENT_TONE = "Silent";
	public static final String EXTRA_BUNDLE = "extra_bundle";
	public static final int REMIND_1DAY = 1;
	public static final int REMIND_3DAYS = 2;
	public static final int REMIND_5DAYS = 3;
	public static final int REMIND_7DAYS = 4;
	public static final int REMIND_ADV_MIN = 5;		//User specified advanced time (minutes)
	public static final int REMIND_ADV_HRS = 6;		//User specified advanced time (hours)
	public static final int REMIND_ADV_DAYS = 7;	//User specified advanced time (days)
	
	//Color schemes
	public static final int CS_DEFAULT = 0;	
	public static final int CS_2 = 1;	
	public static final int CS_3 = 2;	
	public static final int CS_4 = 3;	
	public static final int CS_5 = 4;	
	public static final int CS_6 = 5;	
	public static final int CS_7 = 6;
	public static final int CS_8 = 7;
	
	public static final String BACKUP_FOLDER = "JustReminder";
	
	/**
	 * Both are negative, so neither can equal a System.currentTimeMillis value like the one
	 * createDummyRmdItem stores as reminder_time.
	 */
	public static final long NO_RMD_TIME = -9998;
	public static final long CALL_RMD_BY_CALL = -9999;
	
	/**
	 * Values of the status column: makeRmdOver writes STATUS_OVER, and completeReminder branches
	 * on ACTIVE versus OVERDUE.
	 */
	public static final int STATUS_OVER = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_OVERDUE = 2;

	/**
	 * isEmpty treats both NOT_VALID and NO as empty, so a repeat of -1 or 0 means a one-time
	 * reminder in completeReminder. createDummyRmdItem writes NOT_VALID for repeat and NO for
	 * vibrate.
	 */
	public static final int NOT_VALID = -1;
	public static final int NO = 0;
	public static final int YES = 1;

	/**
	 * Values of the repeat column, passed to AlarmUtils.getNextReminderTime together with
	 * repeat_count. Any of them makes isEmpty false, so completeReminder takes its repeating
	 * branch.
	 */
	public static final int REPEAT_DAILY = 1;
	public static final int REPEAT_WEEKLY = 2;
	public static final int REPEAT_MONTHLY = 3;
	public static final int REPEAT_100_DAYS = 4;
	public static final int REPEAT_YEARLY = 5;
	public static final int REPEAT_WEEK_DAYS = 6;
	public static final int REPEAT_N_DAYS = 7;
	public static final int REPEAT_N_WEEKS = 8;
	public static final int REPEAT_N_MONTHS = 9;
	public static final int REPEAT_N_YEARS = 10;
	public static final int REPEAT_N_HOURS = 11;
	public static final int REPEAT_1_WEEK_DAYS = 12;
	public static final int REPEAT_2_WEEK_DAYS = 13;
	public static final int REPEAT_3_WEEK_DAYS = 14;
	public static final int REPEAT_4_WEEK_DAYS = 15;
	public static final int REPEAT_N_MINUTES = 16;
	public static final int REPEAT_LAST_WEEK_DAYS = 17;
	
	/**
	 * Values of the category column, used as keys of COLOR_CAT_MAP and as cases in getCatWishImage
	 * and getCatDefaultIcon.
	 */
	public static final int CATEGORY_TODO = 1;
	public static final int CATEGORY_BIRTHDAY = 2;
	public static final int CATEGORY_ANNIVERSARY = 3;
	public static final int CATEGORY_BILLS = 4;
	public static final int CATEGORY_CALL = 5;
	
	/**
	 * Maps each colour scheme code CS_DEFAULT to CS_8 (0 to 7) to its colour resource. It is
	 * filled once when the class loads and is read by getColorSchemeColorId.
	 */
	public static final Map<Integer, Integer> COLOR_MAP = new HashMap<Integer, Integer>();
	static
	{
		COLOR_MAP.put(0, R.color.cs_default);
		COLOR_MAP.put(1, R.color.cs_2);
		COLOR_MAP.put(2, R.color.cs_3);
		COLOR_MAP.put(3, R.color.cs_4);
		COLOR_MAP.put(4, R.color.cs_5);
		COLOR_MAP.put(5, R.color.cs_6);
		COLOR_MAP.put(6, R.color.cs_7);
		COLOR_MAP.put(7, R.color.cs_8);
	}

	/**
	 * Dark colour resource for the same scheme keys 0 to 7, read by getColorSchemeDarkColorId.
	 */
	public static final Map<Integer, Integer> COLOR_DARK_MAP = new HashMap<Integer, Integer>();
	static
	{
		COLOR_DARK_MAP.put(0, R.color.cs_default_dark);
		COLOR_DARK_MAP.put(1, R.color.cs_2_dark);
		COLOR_DARK_MAP.put(2, R.color.cs_3_dark);
		COLOR_DARK_MAP.put(3, R.color.cs_4_dark);
		COLOR_DARK_MAP.put(4, R.color.cs_5_dark);
		COLOR_DARK_MAP.put(5, R.color.cs_6_dark);
		COLOR_DARK_MAP.put(6, R.color.cs_7_dark);
		COLOR_DARK_MAP.put(7, R.color.cs_8_dark);
	}
	
	/**
	 * Colour resource for each category code 1 to 5, read by getCategoryColorId.
	 */
	public static final Map<Integer, Integer> COLOR_CAT_MAP = new HashMap<Integer, Integer>();
	static
	{
		COLOR_CAT_MAP.put(CATEGORY_TODO, R.color.cat_todo_yellow);
		COLOR_CAT_MAP.put(CATEGORY_BIRTHDAY, R.color.cat_bday_pink);
		COLOR_CAT_MAP.put(CATEGORY_ANNIVERSARY, R.color.cat_anniv_blue);
		COLOR_CAT_MAP.put(CATEGORY_BILLS, R.color.cat_bills_green);
		COLOR_CAT_MAP.put(CATEGORY_CALL, R.color.cat_call_red);
	}

	/**
	 * Returns true for -1 (NOT_VALID) and 0 (NO) only; any other value, including another negative
	 * such as -2, counts as set.
	 */
	public static boolean isEmpty(int i)
	{
		if(-1 == i || 0 == i)
			return true;
		else
			return false;
	}
	
	public static boolean hasTelephonyFeature(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	/**
	 * Applies the style chosen by getAppThemeId; as with any setTheme call, it only takes effect
	 * if it runs before the activity inflates its views.
	 */
	public static void applyTheme(ContextThemeWrapper activity)
	{
		activity.setTheme(getAppThemeId(activity));
	}
	
	/**
	 * Picks one of sixteen styles from the stored scheme and the dark-theme flag. For example,
	 * scheme 2 (CS_3) with dark theme on gives AppTheme_Dark_color_3, and any scheme outside CS_2
	 * to CS_8 falls to the default style of the chosen brightness.
	 */
	private static int getAppThemeId(Context context)
	{
		int themeId;
		int colorScheme = PrefUtils.getColorSchemePreference(context);
		boolean darkTheme = PrefUtils.isDarkThemeEnabled(context);
		
		switch(colorScheme)
		{
			case CS_2:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_2 : R.style.AppTheme_color_2;
				break;
			
			case CS_3:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_3 : R.style.AppTheme_color_3;
				break;
			
			case CS_4:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_4 : R.style.AppTheme_color_4;
				break;
				
			case CS_5:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_5 : R.style.AppTheme_color_5;
				break;
				
			case CS_6:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_6 : R.style.AppTheme_color_6;
				break;
				
			case CS_7:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_7 : R.style.AppTheme_color_7;
				break;
			
			case CS_8:
				themeId = darkTheme ? R.style.AppTheme_Dark_color_8 : R.style.AppTheme_color_8;
				break;
				
			case CS_DEFAULT:
			default:
				themeId = darkTheme ? R.style.AppTheme_Dark_Default : R.style.AppTheme_Default;
				break;
		}
		
		return themeId;
	}
	
	/**
	 * Sets or clears a view's background drawable, using setBackground from API 16 and the older
	 * setBackgroundDrawable before that. On older versions a null drawable clears the background
	 * through resource id 0 instead, and a null view is ignored.
	 */
	@TargetApi(16)public static void setBackGround(View v, Drawable d)
	{
		if(null != v)
		{
			if(AppUtils.hasJB_16())
			{
				v.setBackground(d);
			}
			else
			{
				if(null == d)
					v.setBackgroundResource(0);
				else
					v.setBackgroundDrawable(d);
			}
		}
	}
	
	/**
	 * Sets the background from a resource id, where 0 clears it; a null view is ignored.
	 */
	public static void setBackGround(View v, int d)
	{
		if(null != v)
		{
			v.setBackgroundResource(d);
		}
	}
	
	/**
	 * Shows and loads the banner only when isPremiumUser returns something other than YES and some
	 * network is connected. Otherwise the view's visibility is left as it was.
	 */
	public static void showBannerAd(Context context, AdView adView)
	{
		if(YES != PrefUtils.isPremiumUser(context) && isNwAvailable(context))
		{
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest =new AdRequest.Builder().addTestDevice("4E0DFC5DFE94808773CDD01C86B2836D").addTestDevice("63F7097E927988E70E8B371BDE27FBD4")
														.addTestDevice("088E5472215D193E6E5F428F35420D14").build();
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED. It returns
	 * false when the service or the array is missing, or when none is connected.
	 */
	public static boolean isNwAvailable(Context c)
	{
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(null != cm)
		{
			NetworkInfo[] nwInfo = cm.getAllNetworkInfo();
			if(null != nwInfo)
			{
				for(int i=0; i<nwInfo.length; i++) 
				{
					if(nwInfo[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}	
		}
		return false;
	}
	
	/**
	 * Looks up the stored scheme in COLOR_MAP. A scheme outside 0 to 7 gives null, and unboxing
	 * that to int throws NullPointerException; the dark and category lookups below behave the same
	 * way.
	 */
	public static int getColorSchemeColorId(Context context)
	{
		int colorScheme = PrefUtils.getColorSchemePreference(context);
		return COLOR_MAP.get(colorScheme);
	}
	
	public static int getColorSchemeDarkColorId(Context context)
	{
		int colorScheme = PrefUtils.getColorSchemePreference(context);
		return COLOR_DARK_MAP.get(colorScheme);
	}
	
	public static int getCategoryColorId(int category)
	{
		return COLOR_CAT_MAP.get(category);
	}	
	
	/**
	 * Builds a filled oval in the given colour. The argument is an ARGB value, not a resource id,
	 * so an id from getCategoryColorId has to be resolved to a colour first.
	 */
	public static Drawable getColorItemDrawable(int color)
	{
		ShapeDrawable sd1 = new ShapeDrawable(new OvalShape());
		sd1.getPaint().setColor(color);
		sd1.getPaint().setStyle(Paint.Style.FILL);
		return sd1;
	}
	
	/**
	 * Resolves the theme attribute resid to the resource id the current theme assigns to it, or 0
	 * when the theme does not set it. The TypedArray is recycled before returning.
	 */
	public static int getThemedResId(Context c, int resid)
	{
		TypedArray a = c.getTheme().obtainStyledAttributes(new int[] {resid});
		int attributeResourceId = a.getResourceId(0, 0);
		a.recycle();
		return attributeResourceId;
	}
	
	/**
	 * Gives text a colour that contrasts with the theme: white on dark, black otherwise.
	 */
	public static int getTextColorForTheme(Context c)
	{
		return PrefUtils.isDarkThemeEnabled(c) ? Color.WHITE : Color.BLACK;
	}
	
	/**
	 * Marks row rmdId finished by writing STATUS_OVER into its status column. Only that column
	 * changes, and alarms and notifications are not touched.
	 */
	public static void makeRmdOver(Context context, int rmdId)
	{		
		Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
		ContentValues values = new ContentValues();
		values.put("status", AppUtils.STATUS_OVER);
		context.getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * Copies a reminder's title, notes and category into a new one-time row timed now, without
	 * vibration. Returns the new row id parsed from the inserted URI's last segment, or -1 when
	 * the source row is missing, the insert returns null, or that segment is not a number.
	 */
	public static int createDummyRmdItem(Context context, int rmdId)
	{
		Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
		int dummyId = -1;
		Cursor c = context.getContentResolver().query(uri, new String[]{"_id", "reminder_title",
																	"reminder_notes", "category"}, 
														null, null, null);
		if(null != c && c.getCount() > 0)
		{
			c.moveToFirst();
			
			ContentValues values = new ContentValues();
			values.put("reminder_title", c.getString(c.getColumnIndex("reminder_title")));
			values.put("reminder_notes", c.getString(c.getColumnIndex("reminder_notes")));
			values.put("reminder_time", System.currentTimeMillis());
			values.put("category", c.getInt(c.getColumnIndex("category")));
			values.put("vibrate", NO);
			values.put("repeat", AppUtils.NOT_VALID);	//Dummy reminder will be a one time reminder
			
			Uri dummyUri = context.getContentResolver().insert(ReminderProvider.RmdTable.CONTENT_URI, values);
			if(null != dummyUri)
			{
				try
				{
					dummyId = Integer.parseInt(dummyUri.getLastPathSegment());
				}
				catch(NumberFormatException e)
				{
					//do nothing
				}
			}
		}
		
		// The cursor is closed whether or not a row was found.
		if(null != c)
			c.close();
		return dummyId;
	}
	
	/**
	 * Maps a category code to its wish image; an unknown code such as 0 gets ic_no_image.
	 */
	public static int getCatWishImage(int cat)
	{
		int image;
		switch(cat)
		{
			case AppUtils.CATEGORY_TODO:
				image = R.drawable.ic_todo_wish;
				break;
			case AppUtils.CATEGORY_BIRTHDAY:
				image = R.drawable.ic_bday_wish;
				break;
			case AppUtils.CATEGORY_ANNIVERSARY:
				image = R.drawable.ic_anniv_wish;
				break;
			case AppUtils.CATEGORY_BILLS:
				image = R.drawable.ic_bills_wish;
				break;
			case AppUtils.CATEGORY_CALL:
				image = R.drawable.ic_call_wish;
				break;
			default:
				image = R.drawable.ic_no_image;
				break;
		}
		return image;
	}
	
	/**
	 * Maps a category code to its default category icon, with the same ic_no_image fallback for
	 * unknown codes.
	 */
	public static int getCatDefaultIcon(int category)
	{
		int image;
		switch(category)
		{
			case AppUtils.CATEGORY_TODO:
				image = R.drawable.ic_cat_todo;
				break;
			case AppUtils.CATEGORY_BIRTHDAY:
				image = R.drawable.ic_cat_bday;
				break;
			case AppUtils.CATEGORY_ANNIVERSARY:
				image = R.drawable.ic_cat_anniv;
				break;
			case AppUtils.CATEGORY_BILLS:
				image = R.drawable.ic_cat_bills;
				break;
			case AppUtils.CATEGORY_CALL:
				image = R.drawable.ic_cat_call;
				break;
			default:
				image = R.drawable.ic_no_image;
				break;
		}
		return image;
	}
	/**
	 * Each hasX check is true on the named API level or any later one.
	 */
	public static boolean hasGB_9()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
	}
	
	public static boolean hasHC_11()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	}
	
	public static boolean hasHCMR1_12()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1);
	}

	public static boolean hasICS_14()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
	
	public static boolean hasICSMR1_15()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
	}
	
	public static boolean hasJB_16()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}
	
	public static boolean hasKK()
	{
		return (Build.VERSION.SDK_INT >= 19);
	}
	
	/**
	 * Unlike hasKK, this is true only on API level 19 itself.
	 */
	public static boolean isKK()
	{
		return (Build.VERSION.SDK_INT == 19);
	}
	
	public static boolean hasL_21()
	{
		return (Build.VERSION.SDK_INT >= 21);
	}
	
	public static boolean hasM_23()
	{
		return (Build.VERSION.SDK_INT >= 23);
	}

	/**
	 * Deletes reminder id with its alarms and notification.
	 */
	public static void deleteReminder(Context context, int id)
	{
		// The alarms and the notification are cancelled by id before the row is deleted. The
		// delete matches _id in a where clause, so an id with no row deletes nothing.
		AlarmUtils.cancelAllAlarms(context, id);
		NotifUtils.cancelNotif(context, id);

		context.getContentResolver().delete(RmdTable.CONTENT_URI, "_id = " 
													+ id, null);
	}

	/**
	 * Completes reminder id (complete, paid, dismissed): a one-time reminder, or any overdue one,
	 * is over; a repeating one moves to its next time with its alarms set again, keeping a
	 * finished copy when keepCopy.
	 */
	public static void completeReminder(Context context, int id, boolean keepCopy)
	{
		Uri uri = Uri.withAppendedPath(RmdTable.CONTENT_URI, String.valueOf(id));

		// Reads only the fields needed to choose the outcome. A null cursor leads to no action at
		// all, and an empty one (no such row) is closed and the method returns.
		Cursor cursor = context.getContentResolver().query(uri, 
				new String[] { "_id", "status", "reminder_time", "repeat", 
								"repeat_count", "reminder_time_before" }, 
				null, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				cursor.close();
				return;
			}
			
			cursor.moveToFirst();
			
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
			long rmdTime = cursor.getLong(cursor.getColumnIndex("reminder_time"));
			int customDays = cursor.getInt(cursor.getColumnIndex("repeat_count"));
			int remindAdv = cursor.getInt(cursor.getColumnIndex("reminder_time_before"));
			
			// The cursor is closed before any write to the same row. The notification is cancelled
			// in every remaining case, including a reminder that is already STATUS_OVER, which
			// gets no other change.
			cursor.close();
			
			NotifUtils.cancelNotif(context, id);
			
			// For example, an ACTIVE reminder with repeat -1 or 0, or any OVERDUE reminder
			// whatever its repeat, ends here: its alarms are cancelled and its row is marked over.
			// An ACTIVE row with repeat REPEAT_DAILY (1) goes to the next branch instead.
			if ((status == AppUtils.STATUS_ACTIVE && AppUtils.isEmpty(repeat)) || status == AppUtils.STATUS_OVERDUE) {
				AlarmUtils.cancelAllAlarms(context, id);
				AppUtils.makeRmdOver(context, id);
			} else if (status == AppUtils.STATUS_ACTIVE && !AppUtils.isEmpty(repeat)) {
				AlarmUtils.cancelAllAlarms(context, id);
				// With keepCopy, the copy is inserted with the current time and then marked over,
				// leaving a finished record while this row continues. If the copy fails, -1 skips
				// that step and the reminder still advances.
				int dummyId = keepCopy ? AppUtils.createDummyRmdItem(context, id) : -1;
				
				if (dummyId != -1) { // mark the created copy as completed
					AppUtils.makeRmdOver(context, dummyId);
				}
				
				// The same row moves forward: reminder_time becomes the next occurrence computed
				// from repeat, the old time and repeat_count. Then the main alarm and the advance
				// alarm are set for that time, the advance one using reminder_time_before.
				long nextRmdTime = AlarmUtils.getNextReminderTime(repeat, rmdTime, customDays);
				
				ContentValues cv = new ContentValues();
				cv.put("reminder_time", nextRmdTime);
				context.getContentResolver().update(uri, cv, null, null); // update old entry with next reminder time
				
				AlarmUtils.setActualAlarm(context, id, nextRmdTime); // set alarm for next repeat
				AlarmUtils.setAdvRmdAlarm(context, id, nextRmdTime, remindAdv); // set advance alarm
			}
			
		}
	}
}
