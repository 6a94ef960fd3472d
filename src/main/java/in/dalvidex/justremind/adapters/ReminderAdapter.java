/*
 * Fills list rows from a reminders cursor, one row per reminder. newView inflates the row layout,
 * sets fonts and title behaviour, and stores the child views in a ReminderViewHolder kept as the
 * view's tag. bindView reads that holder back and fills each row from the cursor's columns. It
 * first refreshes the shared today and tomorrow bounds, which isReminderToday and
 * setReminderTimeView read afterwards. It then sets the background, icon, notes or amount, age
 * line, status icon, time, repeat text and either a days-left count or a wish image. The adapter
 * starts with no cursor, and binding an overdue past birthday or anniversary also marks that
 * reminder as over.
 */
package in.dalvidex.justremind.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.PrefUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.Calendar;

public class ReminderAdapter extends CursorAdapter {
	/**
	 * Equals 24 * 60 * 60 * 1000. It converts the millisecond distance between two local midnights
	 * into a whole number of days.
	 */
	private static final long DAY_IN_MILLIES = 86400000L;
	/**
	 * Local day bounds shared by the binding helpers. They are rewritten on every bindView, so
	 * rows bound after midnight use the new date.
	 */
	private long mTodayStart;
	private long mTomorrowStart;
	private long mTodayEnd;
	private long mTomorrowEnd;
	private Resources mRes;
	
	/**
	 * Cursor position of the last bound row, -1 before any bind. The first row (0 > -1) therefore
	 * slides in from below.
	 */
	private int lastPosition = -1;
	
	public ReminderAdapter(Context context) {
		// Starts with no cursor and no auto-requery flags, so the list stays empty until a cursor
		// is supplied to the adapter.
		super(context, null, false);
		mRes = context.getResources();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Must run before any isReminderToday or tomorrow check in this bind, because those
		// compare against the fields set here.
		init2day2morrowRange();
		
		// The holder is the one newView attached with setTag, so every view passed here must come
		// from newView.
		ReminderViewHolder holder = (ReminderViewHolder) view.getTag();
		
		final int rmdId = cursor.getInt(cursor.getColumnIndex("_id"));
		final String rmdTitle = cursor.getString(cursor.getColumnIndex("reminder_title"));
		final String rmdNotes = cursor.getString(cursor.getColumnIndex("reminder_notes"));
		final int rmdStatus = cursor.getInt(cursor.getColumnIndex("status"));
		final String rmdCatIconUri = cursor.getString(cursor.getColumnIndex("photo"));
		final int rmdCategory = cursor.getInt(cursor.getColumnIndex("category"));
		final long rmdSubmitTime = cursor.getLong(cursor.getColumnIndex("submit_time"));
		final long rmdTime = cursor.getLong(cursor.getColumnIndex("reminder_time"));
		final int rmdRepeatType = cursor.getInt(cursor.getColumnIndex("repeat"));
		final int rmdRepeatValue = cursor.getInt(cursor.getColumnIndex("repeat_count"));
		// the "latitude" column holds the show-age flag
		final String showAge = cursor.getString(cursor.getColumnIndex("latitude"));
		// A recycled row must not show the option strip opened on another reminder.
		if (holder.rmdId != rmdId)
			view.findViewById(R.id.ll_rmd_options).setVisibility(View.GONE);
		// Stored after the comparison so that the next rebind of this view can tell whether it now
		// shows a different reminder.
		holder.rmdId = rmdId;
		
		// Also resets the row padding, which a new background drawable could change.
		applyCatBackground(view, rmdCategory);
		
		holder.tvRmdTitle.setText(rmdTitle);
		// A stored photo URI wins; otherwise the category's default icon is loaded. Either way
		// Picasso shows ic_no_image if loading fails.
		if (!TextUtils.isEmpty(rmdCatIconUri)) {
			Picasso.with(context).load(rmdCatIconUri)
					.error(R.drawable.ic_no_image).into(holder.ivRmdCatIcon);
		} else {
			Picasso.with(context).load(AppUtils.getCatDefaultIcon(rmdCategory))
					.error(R.drawable.ic_no_image).into(holder.ivRmdCatIcon);
		}
		// With no notes both the notes and amount views are hidden, even for bills.
		if (TextUtils.isEmpty(rmdNotes)) {
			holder.tvRmdNotes.setVisibility(View.GONE);
			holder.tvAmount.setVisibility(View.GONE);
		} else if (rmdCategory == AppUtils.CATEGORY_BILLS) {
			// bills show their notes as an amount
			holder.tvRmdNotes.setVisibility(View.GONE);
			holder.tvAmount.setVisibility(View.VISIBLE);
			
			// Formats with the default locale, so "1500.5" becomes "1,500.5" in an English locale.
			// Text that is not a number fails parseDouble and is shown unchanged.
			NumberFormat formatter = NumberFormat.getInstance();
			String moneyStr = rmdNotes;
			try {
				moneyStr = formatter.format(Double.parseDouble(rmdNotes));
			} catch (NumberFormatException e) {
			}
			// Prefixes the currency symbol from preferences, separated by two spaces.
			holder.tvAmount.setText(PrefUtils.getCurrencySymbol(mContext) + "  " + moneyStr);
		} else {
			holder.tvRmdNotes.setVisibility(View.VISIBLE);
			holder.tvAmount.setVisibility(View.GONE);
			holder.tvRmdNotes.setText(rmdNotes);
		}
		
		// birthdays (2) and anniversaries (3) show the age unless disabled
		if ((rmdCategory == AppUtils.CATEGORY_BIRTHDAY || rmdCategory == AppUtils.CATEGORY_ANNIVERSARY)
				&& (showAge == null || String.valueOf(AppUtils.YES)
						.equals(showAge))) {
			holder.tvAge.setVisibility(View.VISIBLE);
			// Age is only the difference of calendar years between submit_time and the reminder's
			// time. A start 35 years before the occurrence gives 35, whatever the month and day.
			Calendar birthDay = Calendar.getInstance();
			birthDay.setTimeInMillis(rmdSubmitTime);
			Calendar nextBDay = Calendar.getInstance();
			nextBDay.setTimeInMillis(rmdTime);
			int age = nextBDay.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
			// Today's occurrences use the "today" strings and later ones the "coming" strings. An
			// age of 0 uses the first-time strings, and other ages pick a plural whose quantity
			// and argument are both the age.
			if (isReminderToday(rmdTime)) {
				if (age == 0) {
					if (rmdCategory == AppUtils.CATEGORY_BIRTHDAY) {
						holder.tvAge.setText(Html.fromHtml(mRes.getString(R.string.first_bday)));
					} else if (rmdCategory == AppUtils.CATEGORY_ANNIVERSARY) {
						holder.tvAge.setText(Html.fromHtml(mRes.getString(R.string.first_anniv)));
					}
				} else {
					if (rmdCategory == AppUtils.CATEGORY_BIRTHDAY) {
						String ageNotes = mRes.getQuantityString(R.plurals.age_in_years_today, age, age);
						holder.tvAge.setText(Html.fromHtml(ageNotes));
					} else if (rmdCategory == AppUtils.CATEGORY_ANNIVERSARY) {
						String annivNotes = mRes.getQuantityString(R.plurals.anniv_in_years_today, age, age);
						holder.tvAge.setText(Html.fromHtml(annivNotes));
					}
				}
			} else {
				if (age == 0) {
					if (rmdCategory == AppUtils.CATEGORY_BIRTHDAY) {
						holder.tvAge.setText(Html.fromHtml(mRes.getString(R.string.first_bday_coming)));
					} else if (rmdCategory == AppUtils.CATEGORY_ANNIVERSARY) {
						holder.tvAge.setText(Html.fromHtml(mRes.getString(R.string.first_anniv_coming)));
					}
				} else {
					if (rmdCategory == AppUtils.CATEGORY_BIRTHDAY) {
						String ageNotes = mRes.getQuantityString(R.plurals.age_in_years_coming, age, age);
						holder.tvAge.setText(Html.fromHtml(ageNotes));
					} else if (rmdCategory == AppUtils.CATEGORY_ANNIVERSARY) {
						String annivNotes = mRes.getQuantityString(R.plurals.anniv_in_years_coming, age, age);
						holder.tvAge.setText(Html.fromHtml(annivNotes));
					}
				}
			}
		} else {
			holder.tvAge.setVisibility(View.GONE);
		}
		
		// Statuses other than over, active and overdue hide the icon. A finished reminder shows an
		// icon only when it is a bill.
		switch (rmdStatus) {
		case AppUtils.STATUS_OVER:
			holder.ivStatus.setVisibility(View.VISIBLE);
			if (rmdCategory == AppUtils.CATEGORY_BILLS) {
				holder.ivStatus.setImageResource(R.drawable.ic_paid);
			} else {
				holder.ivStatus.setVisibility(View.GONE);
			}
			break;
		case AppUtils.STATUS_ACTIVE:
			holder.ivStatus.setVisibility(View.GONE);
			break;
		case AppUtils.STATUS_OVERDUE:
			holder.ivStatus.setVisibility(View.VISIBLE);
			if (rmdCategory == AppUtils.CATEGORY_BILLS) {
				holder.ivStatus.setImageResource(R.drawable.ic_overdue);
			} else if (rmdCategory != AppUtils.CATEGORY_BIRTHDAY && rmdCategory != AppUtils.CATEGORY_ANNIVERSARY) {
				holder.ivStatus.setImageResource(R.drawable.ic_postpone);
			} else {
				// Birthdays and anniversaries have no status icon.
				holder.ivStatus.setVisibility(View.GONE);
				// An overdue birthday or anniversary dated before today's midnight is marked over
				// through AppUtils while the row is drawn. The cursor still holds the old status
				// until it is reloaded.
				if (rmdTime < mTodayStart) {
					AppUtils.makeRmdOver(mContext, rmdId);
				}
			}
			break;
		default:
			holder.ivStatus.setVisibility(View.GONE);
			break;
		}

		setReminderTimeView(holder.tvRmdTime, rmdTime, rmdRepeatValue);
		
		String repeatText = getRepeatText(rmdRepeatType, rmdRepeatValue);
		// A null or empty repeat text leaves tvRmdRepeat empty.
		holder.tvRmdRepeat.setText(TextUtils.isEmpty(repeatText) ? "" : Html.fromHtml(repeatText));
		// -9999 marks a reminder on call, -9998 one without a time
		if (!isReminderToday(rmdTime) && rmdTime != AppUtils.CALL_RMD_BY_CALL
				&& rmdTime != AppUtils.NO_RMD_TIME) {
			// A dated reminder not due today gets a day countdown. Today's, call-triggered and
			// timeless reminders get the category's wish image instead.
			holder.ivWish.setVisibility(View.INVISIBLE);
			holder.llDaysLeft.setVisibility(View.VISIBLE);
			 Calendar rmdDay = Calendar.getInstance();
			 rmdDay.setTimeInMillis(rmdTime);
			 rmdDay.set(Calendar.HOUR_OF_DAY, 0);
			 rmdDay.set(Calendar.MINUTE, 0);
			 rmdDay.set(Calendar.SECOND, 0);
			 rmdDay.set(Calendar.MILLISECOND, 0);
			 // The reminder time is truncated to midnight before dividing, so the hour does not
			 // matter. For example, 15:00 two days ahead gives (2 * 86400000) / 86400000 = 2. A
			 // past day gives a negative number, and yesterday gives -1. Rounding keeps a day
			 // that a daylight-saving change makes an hour shorter or longer.
			 int daysLeft = (int) Math.round((double) (rmdDay.getTimeInMillis() - mTodayStart) / DAY_IN_MILLIES);
			 holder.tvDaysLeft.setText(String.valueOf(daysLeft));
		} else {
			holder.llDaysLeft.setVisibility(View.INVISIBLE);
			holder.ivWish.setVisibility(View.VISIBLE);
			holder.ivWish.setImageResource(AppUtils.getCatWishImage(rmdCategory));
		}
		
		// The row slides up 100 px when scrolling forward past the last bound position and down
		// from -100 px when scrolling back, over 300 ms.
		Animation animation = new TranslateAnimation(0, 0,
				(cursor.getPosition() > lastPosition) ? 100 : -100, 0);

		animation.setDuration(300);
		view.startAnimation(animation);
		// Updated after the direction is chosen, so the next bind compares against this row.
		lastPosition = cursor.getPosition();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing false lets the list attach the view itself while the parent still supplies the
		// layout params.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.view_reminder, parent, false);

		ReminderViewHolder holder = new ReminderViewHolder();

		holder.tvRmdTitle = (TextView) itemView
				.findViewById(R.id.tv_rmd_item_title);
		holder.tvRmdTitle.setTypeface(BaseApplication.getTypeFLatoBla());
		// A marquee only scrolls while the view is selected. Otherwise the title wraps to at most
		// two lines and ends with an ellipsis.
		if(PrefUtils.isScrollTitleEnabled(context)) {
			holder.tvRmdTitle.setSelected(true);
			holder.tvRmdTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		} else {
			holder.tvRmdTitle.setSingleLine(false);
			holder.tvRmdTitle.setMaxLines(2);
			holder.tvRmdTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		holder.tvAge = (TextView) itemView
				.findViewById(R.id.tv_rmd_item_bday_age);
		holder.tvAge.setTypeface(BaseApplication.getTypeFLatoReg());
		holder.tvRmdNotes = (TextView) itemView
				.findViewById(R.id.tv_rmd_item_notes);
		holder.tvRmdNotes.setTypeface(BaseApplication.getTypeFLatoReg());
		holder.tvAmount = (TextView) itemView
				.findViewById(R.id.st_reminder_amount);
		holder.tvAmount.setTypeface(BaseApplication.getTypeFLatoBla());
		holder.ivStatus = (ImageView) itemView
				.findViewById(R.id.iv_rmd_item_status);
		holder.ivRmdCatIcon = (RoundedImageView) itemView
				.findViewById(R.id.iv_rmd_item_cat_icon);
		holder.llDaysLeft = (LinearLayout) itemView
				.findViewById(R.id.ll_days_left);
		holder.stDaysLeft = (TextView) itemView.findViewById(R.id.st_days_left);
		holder.stDaysLeft.setTypeface(BaseApplication.getTypeFLatoBla());
		holder.tvDaysLeft = (TextView) itemView
				.findViewById(R.id.tv_rmd_item_days_left);
		holder.tvDaysLeft.setTypeface(BaseApplication.getTypeFLatoBla());
		holder.ivWish = (ImageView) itemView.findViewById(R.id.iv_wish);
		holder.tvRmdTime = (TextView) itemView
				.findViewById(R.id.tv_rmd_item_time);
		holder.tvRmdTime.setTypeface(BaseApplication.getTypeFLatoReg());
		holder.tvRmdRepeat = (TextView) itemView
			     .findViewById(R.id.tv_rmd_item_repeat);
		holder.tvRmdRepeat.setTypeface(BaseApplication.getTypeFLatoReg());

		// bindView depends on this tag to find the cached views without calling findViewById
		// again.
		itemView.setTag(holder);

		return itemView;
	}
	
	/**
	 * Computes bounds from the device clock and default time zone. Adding DAY_OF_YEAR rolls over
	 * month and year ends correctly.
	 */
	private void init2day2morrowRange() {
		Calendar verifyCal = Calendar.getInstance();
		verifyCal.set(Calendar.HOUR_OF_DAY, 0);
		verifyCal.set(Calendar.MINUTE, 0);
		verifyCal.set(Calendar.SECOND, 0);
		verifyCal.set(Calendar.MILLISECOND, 0);
		mTodayStart = verifyCal.getTimeInMillis();
		
		verifyCal.add(Calendar.DAY_OF_YEAR, 1);
		mTomorrowStart = verifyCal.getTimeInMillis();
		
		// Steps back to today and sets 23:59:59. Milliseconds stay 0 from the earlier set, so
		// mTodayEnd is 23:59:59.000 and mTomorrowEnd is the same time one day later.
		verifyCal.add(Calendar.DAY_OF_YEAR, -1);
		verifyCal.set(Calendar.HOUR_OF_DAY, 23);
		verifyCal.set(Calendar.MINUTE, 59);
		verifyCal.set(Calendar.SECOND, 59);
		mTodayEnd = verifyCal.getTimeInMillis();
		
		verifyCal.add(Calendar.DAY_OF_YEAR, 1);
		mTomorrowEnd = verifyCal.getTimeInMillis();
	}
	
	/**
	 * Checks run in this order: call reminder, reminder without a time, today, tomorrow, then a
	 * full date and time.
	 */
	private void setReminderTimeView(TextView rmdTimeView, long rmdTime, int rptValue) {
		String reminderTime = null;
		if (rmdTime == AppUtils.CALL_RMD_BY_CALL) {
			// For call reminders the repeat value selects the call direction: 11 means both, 10
			// incoming and 1 outgoing. Any other value leaves the text null, so the view shows
			// nothing.
			if (rptValue == 11) {
				reminderTime = mRes.getString(R.string.incoming_call) + " & "
						+ mRes.getString(R.string.outgoing_call);
			} else if (rptValue == 10) {
				reminderTime = mRes.getString(R.string.incoming_call);
			} else if (rptValue == 1) {
				reminderTime = mRes.getString(R.string.outgoing_call);
			}
		} else if (rmdTime == AppUtils.NO_RMD_TIME) {
			reminderTime = mRes.getString(R.string.no_rmd_time);
		} else if (isReminderToday(rmdTime)) {
			reminderTime = mRes.getString(R.string.today_at) + " "
					+ PrefUtils.getFormattedTime(mContext, rmdTime);
		} else if (rmdTime >= mTomorrowStart
				&& rmdTime <= mTomorrowEnd) {
			reminderTime = mRes.getString(R.string.tomorrow_at) + " "
					+ PrefUtils.getFormattedTime(mContext, rmdTime);
		} else {
			reminderTime = PrefUtils.getFormattedDate(mContext,
					rmdTime, true)
					+ " | "
					+ PrefUtils.getFormattedTime(mContext, rmdTime);
		}
		rmdTimeView.setText(reminderTime);
	}
	
	/**
	 * Both bounds are inclusive, matching the 23:59:59 end set in init2day2morrowRange.
	 */
	private boolean isReminderToday(long rmdTime) {
		return rmdTime >= mTodayStart && rmdTime <= mTodayEnd;
	}
	
	private void applyCatBackground(View root, int category) {
		if (root != null) {
			// Setting a background drawable can replace the view's padding, so the bottom padding
			// is read first. All four sides are then set to that value. An unknown category keeps
			// its old background but still gets the padding reset.
			int viewBottom = root.getPaddingBottom();
			boolean isDark = PrefUtils.isDarkThemeEnabled(mContext);
			switch (category) {
			case AppUtils.CATEGORY_TODO:
				if(isDark) {
					root.setBackgroundResource(R.drawable.bg_cat_todo_dark);
				} else {
					root.setBackgroundResource(R.drawable.bg_cat_todo);
				}				
				break;
			case AppUtils.CATEGORY_BIRTHDAY:
				if(isDark) {
					root.setBackgroundResource(R.drawable.bg_cat_bday_dark);
				} else {
					root.setBackgroundResource(R.drawable.bg_cat_bday);
				}
				break;
			case AppUtils.CATEGORY_ANNIVERSARY:
				if(isDark) {
					root.setBackgroundResource(R.drawable.bg_cat_anniv_dark);
				} else {
					root.setBackgroundResource(R.drawable.bg_cat_anniv);
				}
				break;
			case AppUtils.CATEGORY_BILLS:
				if(isDark) {
					root.setBackgroundResource(R.drawable.bg_cat_bills_dark);
				} else {
					root.setBackgroundResource(R.drawable.bg_cat_bills);
				}
				break;
			case AppUtils.CATEGORY_CALL:
				if(isDark) {
					root.setBackgroundResource(R.drawable.bg_cat_calls_dark);
				} else {
					root.setBackgroundResource(R.drawable.bg_cat_calls);
				}
				break;
			default:
				break;
			}
			root.setPadding(viewBottom, viewBottom, viewBottom, viewBottom);
		}
	}
	
	/**
	 * A repeat type that AppUtils.isEmpty accepts means "once". Counted types put the number in
	 * front, so type N days with value 3 gives "3 " plus the day string. Every other type goes to
	 * the weekday formatter, which may return null.
	 */
	private String getRepeatText(int repeatType, int repeatValue) {
		String result = null;
		if (AppUtils.isEmpty(repeatType)) {
			result = mRes.getString(R.string.once);
		} else {
			switch (repeatType) {
			case AppUtils.REPEAT_DAILY:
				result = mRes.getString(R.string.daily);
				break;
			case AppUtils.REPEAT_WEEKLY:
				result = mRes.getString(R.string.weekly);
				break;
			case AppUtils.REPEAT_MONTHLY:
				result = mRes.getString(R.string.monthly);
				break;
			case AppUtils.REPEAT_YEARLY:
				result = mRes.getString(R.string.yearly);
				break;
			case AppUtils.REPEAT_100_DAYS:
				result = mRes.getString(R.string.century);
				break;
			case AppUtils.REPEAT_N_DAYS:
				result = repeatValue + " " + mRes.getString(R.string.day);
				break;
			case AppUtils.REPEAT_N_MINUTES:
				result = repeatValue + " " + mRes.getString(R.string.minute);
				break;
			case AppUtils.REPEAT_N_HOURS:
				result = repeatValue + " " + mRes.getString(R.string.hour);
				break;
			case AppUtils.REPEAT_N_WEEKS:
				result = repeatValue + " " + mRes.getString(R.string.week);
				break;
			case AppUtils.REPEAT_N_MONTHS:
				result = repeatValue + " " + mRes.getString(R.string.month);
				break;
			case AppUtils.REPEAT_N_YEARS:
				result = repeatValue + " " + mRes.getString(R.string.year);
				break;
			default:
				result = getWeekDaysRepeatText(repeatType, repeatValue);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns null when no weekday is selected or the type is unknown. The ordinal types build,
	 * for example, "second Mon,Fri of month". REPEAT_WEEK_DAYS keeps just the day list.
	 */
	private String getWeekDaysRepeatText(int repeatType, int repeatValue) {
		String result = getShortWeekdays(repeatValue);
		if (result == null) {
			return null;
		}
		switch (repeatType) {
		case AppUtils.REPEAT_1_WEEK_DAYS:
			result = mRes.getString(R.string.first) + " " + result + " of " + mRes.getString(R.string.month_only);
			break;
		case AppUtils.REPEAT_2_WEEK_DAYS:
			result = mRes.getString(R.string.second) + " " + result + " of " + mRes.getString(R.string.month_only);
			break;
		case AppUtils.REPEAT_3_WEEK_DAYS:
			result = mRes.getString(R.string.third) + " " + result + " of " + mRes.getString(R.string.month_only);
			break;
		case AppUtils.REPEAT_4_WEEK_DAYS:
			result = mRes.getString(R.string.fourth) + " " + result + " of " + mRes.getString(R.string.month_only);
			break;
		case AppUtils.REPEAT_LAST_WEEK_DAYS:
			result = mRes.getString(R.string.last) + " " + result + " of " + mRes.getString(R.string.month_only);
			break;
		case AppUtils.REPEAT_WEEK_DAYS:
			break;
		default:
			return null;
		}
		return result;
	}
	
	// repeatValue holds one decimal digit per weekday, Sunday first and Saturday last; 1 means selected
	private String getShortWeekdays(int repeatValue) {
		String value;
		if (AppUtils.isEmpty(repeatValue)) {
			value = null;
		} else if (repeatValue == 1111111) {
			value = mRes.getString(R.string.entire_week);
		} else if (repeatValue == 111110) {
			value = mRes.getString(R.string.week_days);
		} else {
			// The loop reads the lowest digit first, which is Saturday at count 6, and counts down
			// to Sunday at 0. Each name is inserted at the front, so the output runs Sunday first.
			// isAfter adds a comma when a later day is already in the builder.
			int lastDiv, lastMod, count = 6;
			boolean isAfter = false;
			StringBuilder sbRepeat = new StringBuilder();
			// For 100010 the digits from the right mark Friday and then Monday, giving "Mon,Fri".
			// Digits other than 1 are skipped, and digits beyond the seventh reach a negative
			// count that no case matches.
			while (repeatValue >= 1) {
				lastDiv = repeatValue / 10;
				lastMod = repeatValue % 10;
				if (lastMod == 1) {
					switch (count) {
					case 0: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_sunday) + (isAfter? "," : "")); 
						isAfter=true; break;
					case 1: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_monday) + (isAfter? "," : "")); 
						isAfter=true; break; 
					case 2: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_tuesday) + (isAfter? "," : "")); 
						isAfter=true; break;
					case 3: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_wednesday) + (isAfter? "," : "")); 
						isAfter=true; break;
					case 4: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_thursday) + (isAfter? "," : "")); 
						isAfter=true; break;
					case 5: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_friday) + (isAfter? "," : "")); 
						isAfter=true; break;
					// Saturday never takes a comma because it is always read first and ends up
					// last in the list.
					case 6: sbRepeat = sbRepeat.insert(0, mRes.getString(R.string.tiny_saturday)); 
						isAfter=true; break;
					}
				}
				count--;
				repeatValue = lastDiv;
			}
			value = sbRepeat.toString();
		}
		return value;
	}
	
	/**
	 * Caches a row's child views between binds. rmdId starts at 0 and records which reminder the
	 * row last showed, so bindView can detect a recycled row.
	 */
	private static class ReminderViewHolder {
		protected int rmdId;
		protected TextView tvRmdTitle;
		protected TextView tvAge;
		protected TextView tvRmdNotes;
		protected TextView tvAmount;
		protected RoundedImageView ivRmdCatIcon;
		protected ImageView ivStatus;
		protected TextView stDaysLeft;
		protected TextView tvDaysLeft;
		protected LinearLayout llDaysLeft;
		protected TextView tvRmdTime;
		protected TextView tvRmdRepeat;
		protected ImageView ivWish;
	}

}
