package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.WebResourceResponse;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.internal.consent_sdk.zzpm;

import in.dalvidex.lib.preference.SeekBarPreference;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class AlarmSettingsUtils {
   public static final DefaultState DEFAULT_STATE = new DefaultState();
   public static final Object LOCK = new Object();
   public static final SymbolMarker NONE = new SymbolMarker("NONE", 11);
   public static final SymbolMarker PENDING = new SymbolMarker("PENDING", 11);
   public static final BufferPool SMALL_POOL = new BufferPool(8);
   public static final BufferPool LARGE_POOL = new BufferPool(24);
   public static final ads_mobile_sdk.bh2 ADS_STATE = new ads_mobile_sdk.bh2();

   public static int getIntPref(Context context, int defValue, String settingsKey) {
      if (context != null && !TextUtils.isEmpty(settingsKey)) {
         SharedPreferences prefs = context.getSharedPreferences(PrefsFile.getName(context), Context.MODE_PRIVATE);
         return prefs.getInt(settingsKey, defValue);
      }
      return (-1);
   }

   public static long getLongPref(Context context, String settingsKey) {
      if (context != null && !TextUtils.isEmpty(settingsKey)) {
         SharedPreferences prefs = context.getSharedPreferences(PrefsFile.getName(context), Context.MODE_PRIVATE);
         return prefs.getLong(settingsKey, -1);
      }
      return (-1);
   }

   public static String getRingtoneTitle(Context context, String value) {
      if(value == null) {
         Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
         if (uri != null) {
            return uri.toString();
         }
      } else {
         if(value.equals("")) {
            return "Silent";
         }

         Uri uri = Uri.parse(value);
         Ringtone tone = RingtoneManager.getRingtone(context, uri);
         if (tone != null) {
            return tone.getTitle(context);
         }
         uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
         if (uri != null) {
            return uri.toString();
         }
      }
      return "ERROR";
   }

   public static final QueueSegment safeResolve(Object obj) {
      if (obj == SegmentMarkers.CLOSED) {
         throw new IllegalStateException("Does not contain segment");
      }

      return (QueueSegment) obj;
   }

   public static String getStringPref(Context context, String key, String defaultPrefValue) {
      String value = null;
      if (context != null && !TextUtils.isEmpty(key)) {
         SharedPreferences prefs = context.getSharedPreferences(PrefsFile.getName(context), Context.MODE_PRIVATE);
         value = prefs.getString(key, defaultPrefValue);
      }
      return value;
   }

   public static ImmediateValue wrapNullable(Object obj) {
      return obj == null ? ImmediateValue.NULL : new ImmediateValue(obj);
   }

   public static void setBuzzDurationSummary(Context context, Preference pref) {
      ((in.dalvidex.lib.preference.Preference) pref).setSummary((getIntPref(context, 20, "prefAlarmBuzzDuration")
            * 1000 / 1000) + " " + context.getString(2131886516));
   }

   public static void setAutoSnoozeSummary(Context context, Preference pref) {
      Preference summaryPref = (in.dalvidex.lib.preference.Preference) pref;
      int min = getAutoSnoozeMinutes(context);
      summaryPref.setSummary(min + " " + context.getResources()
            .getQuantityString(2131755014, min));
   }

   public static void initAlertVolumePref2(Context context, Preference pref) {
      SeekBarPreference alertVolumePref = (SeekBarPreference) pref;
      AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (am == null) {
         return;
      }
      int max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM) - 1;
      int value = am.getStreamVolume(AudioManager.STREAM_ALARM) - 1;

      SeekBarHolder seekBar = alertVolumePref.O;
      seekBar.max = max;

      int len = String.valueOf(max).length();
      new InputFilter.LengthFilter(len);

      ProgressBar progressBar = seekBar.progressBar;
      if (progressBar != null) {
         progressBar.setMax(seekBar.max);
      }

      PrefCallback listener = new PrefCallback(9, am);
      SeekBarHolder seekBarHolder = alertVolumePref.O;
      seekBarHolder.listener = listener;
      seekBarHolder.setValue(value);

      Object[] logArgs = {value, max};
      Logger.DEFAULT.debug("Arlo : initAlertVolumePref() : current: %d, max: %d", logArgs);

      if (getBooleanPref(context, "prefUseRingtoneVolume", true)) {
         alertVolumePref.C(false);
         return;
      }
      alertVolumePref.C(true);
   }

   public static void setDndSummary(Context context, Preference pref) {
      Preference summaryPref = (in.dalvidex.lib.preference.Preference) pref;
      if (!getBooleanPref(context, "prefDoNotDisturb", false)) {
         summaryPref.setSummary(summaryPref.getContext().getString(2131886232));
         return;
      }
      long startTime = getLongPref(context, "prefDndStart");
      long endTime = getLongPref(context, "prefDndEnd");
      summaryPref.setSummary(formatTime(context, startTime)
                + " ~ " + formatTime(context, endTime));
   }

   public static boolean is24HourFormat(Context context) {
      ContentResolver cr = context.getContentResolver();
      String value = Settings.System.getString(cr, Settings.System.TIME_12_24);
      return getBooleanPref(context, "pref24HourFormat",
                            !"12".equals(value));
   }

   public static final boolean isUnset(Object obj) {
      return obj == SegmentMarkers.CLOSED;
   }

   public static int log2Ceil(int x) {
      RoundingMode mode = RoundingMode.UNNECESSARY;
      if (x <= 0) {
         throw new IllegalArgumentException(TextUtil.surround(x, "x (", ") must be > 0"));
      }
      switch (mode) {
         case UNNECESSARY:
            boolean increment = (x & (x - 1)) == 0;
            increment &= x > 0;
            if (!increment) {
               throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
            }
         case DOWN:
         case FLOOR:
            return 31 - Integer.numberOfLeadingZeros(x);
         case UP:
         case CEILING:
            return 32 - Integer.numberOfLeadingZeros(x - 1);
         case HALF_DOWN:
         case HALF_UP:
         case HALF_EVEN:
            int leadingZeros = Integer.numberOfLeadingZeros(x);
            int cmp = ~~((0xB504F333 >>> leadingZeros) - x);
            return 31 - leadingZeros + (cmp >>> 31);
         default:
            throw new AssertionError();
      }
   }

    public static ChainableFuture nonCancellationPropagating(ChainedFuture future) {
        if (future.isDone()) {
            return future;
        }
        PropagatingFuture wrapper = new PropagatingFuture();
        wrapper.delegate = future;
        future.addListener(wrapper, InlineExecutor.INSTANCE);
        return wrapper;
    }

    public static BigDecimal parseBigDecimal(String text) {
        checkNumberLength(text);
        BigDecimal bigDecimal = new BigDecimal(text);
        long absScale = Math.abs((long) bigDecimal.scale());

        if (absScale >= 10000) {
            String errorMessage = "Number has unsupported scale: " + text;
            throw new NumberFormatException(errorMessage);
        }

        return bigDecimal;
    }

    public static TypedValue resolveThemeAttr(Context getTheme, int attr) {
        TypedValue outValue = new TypedValue();
        if(getTheme.getTheme().resolveAttribute(attr, outValue, true)) {
            return outValue;
        }

        return null;
    }

    public static boolean getThemeBoolean(Context context, int textId, boolean value) {
        TypedValue outValue = resolveThemeAttr(context, textId);

        boolean validTypedValue = outValue != null && outValue.type == TypedValue.TYPE_INT_BOOLEAN;
        if (validTypedValue) {
            return outValue.data != 0;
        }
        return value;
    }

    public static TypedValue getRequiredThemeAttr(Context context, int attManaged, String text) {
        TypedValue attManaged2 = resolveThemeAttr(context, attManaged);

        if (attManaged2 == null) {
            String attManaged3 = context.getResources().getResourceName(attManaged);
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", text, attManaged3));
        }

        return attManaged2;
    }

    public static void trimStackTrace(String text, RuntimeException runtimeException) {
        StackTraceElement[] stackTrace = runtimeException.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;

        // Find the last frame that belongs to the given class
        for (int i = 0; i < length; i++) {
            if (text.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        lastIndex++;

        runtimeException.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex, length));
    }

    public static void putBooleanPref(Context context, String key, boolean newValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = context.getSharedPreferences(PrefsFile.getName(context), Context.MODE_PRIVATE);
            prefs.edit().putBoolean(key, newValue).apply();
        }
    }

    public static void putIntPref(Context context, int value, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = context.getSharedPreferences(PrefsFile.getName(context), Context.MODE_PRIVATE);
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static boolean shouldWakeScreen(Context context) {
        if (context != null) {
            HashMap hashMap = DeviceTable.ENTRIES;

            if (Build.VERSION.SDK_INT >= 29) {
                return true;
            }

            return getBooleanPref(context, "prefWakeScreen", true);
        }

        return true;
    }

    public static String appendTo(Object value, String prefix) {
        return prefix + value;
    }

    public static final JsonObj requestToJson(RequestRecord request) {
        JsonObj json = new JsonObj();
        JsonObj firstLine = new JsonObj();
        firstLine.addProperty("uri", request.url.text);
        firstLine.addProperty("verb", request.method);
        json.add("firstline", firstLine);
        HeaderList headers = request.headers;
        if (headers.size() > 0) {
            JsonArr headerArray = new JsonArr();
            Iterator iterator = headers.iterator();
            while (true) {
                IndexedIterator cursor = (IndexedIterator) iterator;
                if (!cursor.hasNext()) {
                    break;
                }
                KeyValue header = (KeyValue) cursor.next();
                JsonObj headerJson = new JsonObj();
                headerJson.addProperty("name", (String) header.first);
                headerJson.addProperty("value", (String) header.second);
                headerArray.add(headerJson);
            }
            json.add("headers", headerArray);
        }
        RequestBody body = request.body;
        if (body != null) {
            byte[] bytes = body.toString().getBytes(TextCharsets.UTF_8);
            checkNotNullMessage(bytes, "getBytes(...)");
            json.addProperty("body", Base64.encodeToString(bytes, 0));
        }
        return json;
    }

    public static CallableTask submitCallable(Executor executor, Callable callable)
    {
        CallableTask futureTask = new CallableTask(callable);
        executor.execute(futureTask);
        return futureTask;
    }

    /**
     * Attempts to parse the JSON object into an {@link ads_mobile_sdk.fe2} instance.
     *
     * @param jsonObject The JSON object containing impression flags.
     * @return An {@link ads_mobile_sdk.fe2} instance or null if parsing fails.
     */
    public static ads_mobile_sdk.fe2 parseImpressionFlags(JsonObj jsonObject) {
        ads_mobile_sdk.su1 parser = ads_mobile_sdk.su1.a;
        int impressionValue;
        Exception failure;
        try {
            PrerequisiteLookup lookup = ads_mobile_sdk.ee2.a;
            impressionValue = ads_mobile_sdk.su1.a(jsonObject, "impression_prerequisite", 0);
            lookup.getClass();
        } catch (Exception e) {
            failure = e;
            ArrayList messages = TextUtil.errorsFor(failure).messages;
            String message = failure.getMessage();
            messages.add(message == null ? failure.getClass().getName() : message);
            return null;
        }
        ads_mobile_sdk.ee2 click = ads_mobile_sdk.ee2.CLICK;
        ads_mobile_sdk.ee2 notificationClick = ads_mobile_sdk.ee2.NOTIFICATION_CLICK;
        ads_mobile_sdk.ee2 undefined = ads_mobile_sdk.ee2.UNDEFINED;
        ads_mobile_sdk.ee2 impression;
        if (impressionValue != 0) {
            if (impressionValue == 1) {
                impression = click;
            } else if (impressionValue == 2) {
                impression = notificationClick;
            } else {
                impression = undefined;
            }
        } else {
            impression = undefined;
        }
        try {
            int clickValue = ads_mobile_sdk.su1.a(jsonObject, "click_prerequisite", 0);
            if (clickValue != 0) {
                if (clickValue != 1) {
                    if (clickValue == 2) {
                        click = notificationClick;
                    } else {
                        click = undefined;
                    }
                }
            } else {
                click = undefined;
            }
            boolean notificationFlow = ads_mobile_sdk.su1.a(jsonObject, "notification_flow_enabled", false);
            return new ads_mobile_sdk.fe2(impression, click, notificationFlow);
        } catch (Exception e) {
            failure = e;
        }
        ArrayList messages = TextUtil.errorsFor(failure).messages;
        String message = failure.getMessage();
        messages.add(message == null ? failure.getClass().getName() : message);
        return null;
    }

    /**
     * Throws a {@link LateinitException} reporting that the named lateinit property has not been initialized.
     *
     * @param propertyName The name of the uninitialized property.
     */
    public static void throwLateinit(String propertyName) {
      String errorMessage = TextJoin.join("lateinit property ", propertyName, " has not been initialized");
      LateinitException exception = new LateinitException(errorMessage, 0);
      trimStackTrace(AlarmSettingsUtils.class.getName(), exception);
      throw exception;
    }

    public static final WebResourceResponse toWebResourceResponse(ads_mobile_sdk.ia1 response) {
        checkParameterNotNull(response, "<this>");
        String reason = response.b;
        Iterator headerIterator = response.c.entrySet().iterator();
        ByteArrayInputStream data;
        Object header;

        // Iterate through response headers to find the "Content-Type" header
        do {
            boolean hasNext = headerIterator.hasNext();
            data = null;
            if (!hasNext) {
                header = null;
                break;
            }
            header = headerIterator.next();
        } while (!TextOps.equalsText((String) ((Map.Entry) header).getKey(), "Content-Type", true));

        Map.Entry contentTypeEntry = (Map.Entry) header;
        String contentType;
        if (contentTypeEntry != null) {
            contentType = (String) contentTypeEntry.getValue();
        } else {
            contentType = null;
        }

        String mimeType = "text/html";
        String charset;

        // Parse MIME type and charset
        if (contentType != null) {
            List splitParts = TextSearch.split(contentType, new String[]{";"}, 6);
            String firstPart = (String) ListOps.firstOrNull(splitParts);
            String trimmedType;
            if (firstPart != null) {
                trimmedType = TextSearch.trim(firstPart).toString();
            } else {
                trimmedType = null;
            }
            int skipped = 0;
            if (trimmedType != null && TextSearch.contains(trimmedType, "/", false)) {
                mimeType = trimmedType;
            }

            // The parts after the MIME type
            Iterable params;
            tail: {
                ArrayList rest;
                if (splitParts instanceof Collection) {
                    int restSize = ((Collection) splitParts).size() - 1;
                    if (restSize <= 0) {
                        params = EmptyListHolder.INSTANCE;
                        break tail;
                    }
                    if (restSize == 1) {
                        Object last;
                        if (splitParts instanceof List) {
                            last = ListOps.last((List) splitParts);
                        } else {
                            Iterator partIterator = splitParts.iterator();
                            if (!partIterator.hasNext()) {
                                throw new NoSuchElementException("Collection is empty.");
                            }
                            last = partIterator.next();
                            while (partIterator.hasNext()) {
                                last = partIterator.next();
                            }
                        }
                        params = KotlinSupport.listOf(last);
                        break tail;
                    }
                    rest = new ArrayList<>(restSize);
                    if (splitParts instanceof List) {
                        if (splitParts instanceof RandomAccess) {
                            List list = (List) splitParts;
                            int size = list.size();
                            for (int i2 = 1; i2 < size; i2++) {
                                rest.add(list.get(i2));
                            }
                        } else {
                            Iterator listIterator = ((List) splitParts).listIterator(1);
                            while (listIterator.hasNext()) {
                                rest.add(listIterator.next());
                            }
                        }
                        params = rest;
                        break tail;
                    }
                } else {
                    rest = new ArrayList<>();
                }
                for (Object part : splitParts) {
                    if (skipped >= 1) {
                        rest.add(part);
                        continue;
                    }
                    skipped++;
                }
                params = IterableOps.toList(rest);
            }

            // Extract charset from MIME type
            Iterator paramIterator = params.iterator();
            Object param;
            do {
                if (!paramIterator.hasNext()) {
                    param = null;
                    break;
                }
                param = paramIterator.next();
            } while (!TextOps.startsWith(TextSearch.trim((String) param).toString(), "charset=", true));

            String charsetParam = (String) param;
            if (charsetParam != null) {
                String charsetValue = TextSearch.trim(TextSearch.substringAfter(charsetParam, "=", charsetParam)).toString();
                if (charsetValue != null) {
                    charset = charsetValue.toUpperCase(Locale.ROOT);
                    checkNotNullMessage(charset, "toUpperCase(...)");
                    if (charset.length() == 0) {
                        charset = "UTF-8";
                    }
                } else {
                    charset = "UTF-8";
                }
            } else {
                charset = "UTF-8";
            }
        }
        else {
            charset = "UTF-8";
        }

        String reasonPhrase = reason == null || TextSearch.isBlank(reason) ? "OK" : reason;
        ads_mobile_sdk.g83 body;
        return new WebResourceResponse(mimeType, charset, response.a, reasonPhrase, response.c,
                (body = response.d) != null ? new ByteArrayInputStream(body.a) : data);
    }

    public static byte[] toBigEndianBytes(BigInteger integer, int size) throws GeneralSecurityException {
        if (integer.signum() == -1) {
            throw new IllegalArgumentException("integer must be nonnegative");
        }
        byte[] bytes = integer.toByteArray();
        if (bytes.length == size) {
            return bytes;
        }
        int length = bytes.length;
        // One extra leading byte may only hold the sign
        int sizeWithSign = size + 1;
        if (length > sizeWithSign) {
            throw new GeneralSecurityException("integer too large");
        }
        if (bytes.length == sizeWithSign) {
            if (bytes[0] != 0) {
                throw new GeneralSecurityException("integer too large");
            }
            return Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        byte[] padded = new byte[size];
        System.arraycopy(bytes, 0, padded, size - bytes.length, bytes.length);
        return padded;
    }

    public static final URL appendFirebaseIds(URL urlAsString, ads_mobile_sdk.pt0 firebaseIds, ads_mobile_sdk.ey0 paramsInput)
            throws MalformedURLException {
        checkParameterNotNull(firebaseIds, "firebaseAnalyticsIds");
        String eventId = firebaseIds.c;

        String str = urlAsString.toString();
        checkNotNullMessage(str, "toString(...)");

        String eIDString;
        if(paramsInput == null || (eIDString = paramsInput.T()) == null) {
            eIDString = "%5Bgw_fbsaeid%5D";
        }

        Uri.Builder builder = Uri.parse(TextOps.replace(str, eIDString, eventId)).buildUpon();
        builder.appendQueryParameter("gmp_app_id", firebaseIds.a);
        builder.appendQueryParameter("fbs_aiid", firebaseIds.b);

        if(builder.build().getQueryParameter("fbs_aeid") == null) {
            builder.appendQueryParameter("fbs_aeid", eventId);
        }

        return new URL(builder.build().toString());
    }

    public static ChainedFuture transformWithExecutor(ChainableFuture source, AsyncStep function, Executor executor) {
        int initFlag = ChainedFutureBase.initFlag;
        ChainedFuture future = new ChainedFuture(source, function);
        source.addListener(future, ExecutorWrappers.wrap(executor, future));
        return future;
    }

    public static boolean equalsNullable(Object first, Object second)
    {
         return first == null ? second == null : first.equals(second);
    }

    public static MappedFuture chainWithExecutor(ChainableFuture source, MapStep function, Executor executor) {
        int initFlag = ChainedFutureBase.initFlag;
        executor.getClass();
        MappedFuture future = new MappedFuture(source, function);
        source.addListener(future, ExecutorWrappers.wrap(executor, future));
        return future;
    }

    public static void checkEntry(Object key, Object value) {
        if(key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if(value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }

    public static final Object awaitSuspend(SuspendStep step) {
        CoroutineCtx context = step.getContext();

        JobSupport.ensureActive(context);

        ResumableStep intercepted = KotlinSupport.intercepted(step);

        DispatchedStep dispatched;

        if(intercepted instanceof DispatchedStep) {
            dispatched = (DispatchedStep) intercepted;
        } else {
            dispatched = null;
        }

        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        UnitValue unit = UnitValue.INSTANCE;

        Object result;

        if(dispatched == null) {
            result = unit;
        } else {
            StepDispatcher dispatcher = dispatched.dispatcher;

            if(dispatcher.isDispatchNeeded(context)) {
                dispatched.pendingState = unit;
                dispatched.resumeMode = 1;
                dispatcher.dispatch(context, dispatched);
            } else {
                CoroutineCtx newContext = context.plus(new YieldMarkerContext(YieldMarkerContext.KEY));

                dispatched.pendingState = unit;
                dispatched.resumeMode = 1;

                dispatcher.dispatch(newContext, dispatched);
            }

            result = suspended;
        }

        if(result == suspended) {
            return result;
        }

        return unit;
    }

    public static void checkNonNegative(int value, String name) {
        if(value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
    }

    public static String escapeBytes(zzpm byteString) {
        StringBuilder sb = new StringBuilder(byteString.zzd());

        for(int i = 0; i < byteString.zzd(); i++) {
            byte value = byteString.zza(i);

            switch(value) {
                case 34:
                    sb.append("\\\"");
                    continue;
                case 39:
                    sb.append("\\\'");
                    continue;
                case 92:
                    sb.append("\\\\");
                    continue;
                case 7:
                    sb.append("\\a");
                    continue;
                case 8:
                    sb.append("\\b");
                    continue;
                case 9:
                    sb.append("\\t");
                    continue;
                case 10:
                    sb.append("\\n");
                    continue;
                case 11:
                    sb.append("\\v");
                    continue;
                case 12:
                    sb.append("\\f");
                    continue;
                case 13:
                    sb.append("\\r");
                    continue;
                default:
                    if(value >= 32 && value <= 126) {
                        sb.append((char)value);
                        continue;
                    } else {
                        // Octal escape for non-printable bytes
                        char c1 = '\\';
                        sb.append(c1);
                        int i2 = value >>> 6;
                        char c2 = (char)((i2 & 3) + 48);
                        sb.append(c2);
                        int i3 = value >>> 3;
                        char c3 = (char)((i3 & 7) + 48);
                        sb.append(c3);
                        int i4 = value & 7;
                        char c4 = (char)(i4 + 48);
                        sb.append(c4);
                        break;
                    }
                }
            }

        return sb.toString();
    }

    public static void requireNonNull(Object obj) {
        if(obj == null) {
            NullPointerException nullPointerException = new NullPointerException();
            trimStackTrace(AlarmSettingsUtils.class.getName(), nullPointerException);
            throw nullPointerException;
        }
    }

    public static boolean isNotContinuationByte(byte b) {
        return b > -65;
    }

    public static void checkNotNullWithMessage(Object obj, String str) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException(str);
            trimStackTrace(AlarmSettingsUtils.class.getName(), nullPointerException);
            throw nullPointerException;
        }
    }

    public static void checkNotNullMessage(Object obj, String str) {
        if(obj == null) {
            NullPointerException npe = new NullPointerException(str.concat(" must not be null"));
            trimStackTrace(AlarmSettingsUtils.class.getName(), npe);
            throw npe;
        }
    }

    public static void checkParameterNotNull(Object value, String name) {
        if(value == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String className = AlarmSettingsUtils.class.getName();
            int index;

            // Skip to the first frame of this class, then past it, to reach the caller
            for (index = 0; !stackTrace[index].getClassName().equals(className); index++) {}
            for (; stackTrace[index].getClassName().equals(className); index++) {}

            StackTraceElement element = stackTrace[index];

            String message = TextUtil.builderOf("Parameter specified as non-null is null: method ", element.getClassName(), ".",
                    element.getMethodName(), ", parameter ").append(name).toString();

            NullPointerException nullPointerException = new NullPointerException(message);

            trimStackTrace(AlarmSettingsUtils.class.getName(), nullPointerException);

            throw nullPointerException;
        }
    }

    public static void checkNumberLength(String str) {
        if(str.length() > 10000) {
           throw new NumberFormatException("Number string too large: " + str.substring(0, 30) + "...");
        }

    }

    public static int compareInts(int x, int y) {
        if(x < y) {
            return -1;
        }   if(x == y) {
            return 0;
        }

        return 1;
    }

    public static byte[] doubleBlock(byte[] data) {
        int SIZE = 16;
       if (data.length != SIZE) {
         throw new IllegalArgumentException("value must be a block.");
       }
       byte[] answer = new byte[SIZE];
       for (int i = 0; i < SIZE; i++) {
         byte lefthalf = (byte) (0xFE & (data[i] << 1));
         byte righthalf = (i < (SIZE - 1)) ? (byte) ((1 & (data[i + 1] >> 7)) << 0) : 0;
        answer[i] = (byte) (lefthalf | righthalf);
       }
       byte xor = (byte) (0x87 & (data[0] >> 7));
       answer[SIZE - 1] = (byte) (answer[SIZE - 1] ^ xor);
       return answer;
     }

    public static int ceilDiv(int dividend, int divisor) {
        RoundingMode mode = RoundingMode.CEILING;
        mode.getClass();
        if(divisor == 0) {
            throw new ArithmeticException("/ by zero");
        }

        int quotient = dividend / divisor;
        int remainder = dividend - (divisor * quotient);
        if(remainder == 0) {
            return quotient;
        }

        // 1 or -1, the sign of the exact quotient
        int signum = ((dividend ^ divisor) >> 31) | 1;
        switch(mode) {
            case UNNECESSARY:
                if(remainder != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                return quotient;
            case DOWN:
                return quotient;
            case FLOOR:
                if(signum >= 0) {
                    return quotient;
                }
                break;
            case UP:
                break;
            case CEILING:
                if(signum > 0) {
                    break;
                }
                return quotient;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                int absRemainder = Math.abs(remainder);
                int cmpRemainder = absRemainder - (Math.abs(divisor) - absRemainder);
                if(cmpRemainder == 0) {
                    RoundingMode halfUp = RoundingMode.HALF_UP;
                    RoundingMode halfEven = RoundingMode.HALF_EVEN;
                    return quotient;
                }
                if(cmpRemainder > 0) {
                    break;
                }
                return quotient;
            default:
                throw new AssertionError();
        }

        return quotient + signum;
    }

    public static String escapeByteString(ByteSeq bytes) {
        StringBuilder sb = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
          byte value = bytes.byteAt(i);
          switch (value) {
            case (byte) '\"':
              sb.append("\\\"");
              break;
            case (byte) '\'':
              sb.append("\\\'");
              break;
            case (byte) '\\':
              sb.append("\\\\");
              break;
            case (byte) '\u0007':
              sb.append("\\a");
              break;
            case (byte) '\b':
              sb.append("\\b");
              break;
            case (byte) '\u000C':
              sb.append("\\f");
              break;
            case (byte) '\n':
              sb.append("\\n");
              break;
            case (byte) '\r':
              sb.append("\\r");
              break;
            case (byte) '\t':
              sb.append("\\t");
              break;
            case (byte) '\u000B':
              sb.append("\\v");
              break;
            default:
              if ((value >= 0x20 && value <= 0x7e)) {
                sb.append((char) value);
              } else {
                sb.append('\\');
                sb.append((char) ('0' + ((value >>> 6) & 3)));
                sb.append((char) ('0' + ((value >>> 3) & 7)));
                sb.append((char) ('0' + (value & 7)));
              }
              break;
          }
        }
        return sb.toString();
    }

    public static BigInteger toUnsignedBigInteger(byte[] bytes) {
        return  new BigInteger(1, bytes);
    }

    public static Uri getAlertToneUri(Context context) {
        return Uri.parse(getStringPref(context, "prefAlertTone",
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));
    }

    public static int getAutoSnoozeMinutes(Context context) {
        if (getBooleanPref(context, "prefAutoSnooze", true)) {
            return getIntPref(context, 10, "prefAutoSnoozeInterval");
        }
        return 0;
    }

    public static boolean getBooleanPref(Context context, String settingsKey, boolean defaultPrefValue) {
        if (context != null && !TextUtils.isEmpty(settingsKey)) {
            SharedPreferences prefs = context.getSharedPreferences(PrefsFile.getName(context), Context.MODE_PRIVATE);
            return prefs.getBoolean(settingsKey, defaultPrefValue);
        }

        return defaultPrefValue;
    }

    public static Object getFutureResult(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException(MessageFormatter.format("Future was expected to be done: %s", future));
        }
        boolean interrupted = false;
        // Retry on interruption and restore the interrupt flag afterwards
        while (true) {
            Object obj;
            try {
                obj = future.get();
            } catch (InterruptedException e) {
                interrupted = true;
                continue;
            } catch (Throwable th) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw th;
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return obj;
        }
    }

    public static String formatDate(Context context, long timeMillis, boolean withDayName, String formatId) {
        String stringPref;
        if (formatId != null) {
            stringPref = formatId;
        } else {
            stringPref = getStringPref(context, "prefDateFormat", "100");
        }
        String format = "";
        if ("100".equals(stringPref)) {
            String pattern = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern();
            if (withDayName) {
                return new SimpleDateFormat(TextUtil.concat("(EEE) ", pattern), Locale.getDefault()).format(Long.valueOf(timeMillis));
            }
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(Long.valueOf(timeMillis));
        } else if ("101".equals(stringPref)) {
            if (withDayName) {
                return new SimpleDateFormat("(EEE) dd.MMM.yyyy", Locale.getDefault()).format(Long.valueOf(timeMillis));
            }
            return new SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault()).format(Long.valueOf(timeMillis));
        } else if ("102".equals(stringPref)) {
            if (withDayName) {
                return new SimpleDateFormat("(EEE) MMM.dd.yyyy", Locale.getDefault()).format(Long.valueOf(timeMillis));
            }
            return new SimpleDateFormat("MMM.dd.yyyy", Locale.getDefault()).format(Long.valueOf(timeMillis));
        } else if ("103".equals(stringPref)) {
            if (withDayName) {
                return new SimpleDateFormat("(EEE) yyyy.MMM.dd", Locale.getDefault()).format(Long.valueOf(timeMillis));
            }
            return new SimpleDateFormat("yyyy.MMM.dd", Locale.getDefault()).format(Long.valueOf(timeMillis));
        } else {
            return format;
        }
    }

    public static String formatToday(FragmentActivity activity, String str) {
        Calendar instance = Calendar.getInstance();
        if ("100".equals(str)) {
            String pattern = ((SimpleDateFormat) DateFormat.getDateFormat(activity)).toLocalizedPattern();
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(instance.getTimeInMillis());
        }

        String format = "";

        if ("101".equals(str)) {
            format = formatDate(activity, instance.getTimeInMillis(), false, "101");

        } else if ("102".equals(str)) {
            format = formatDate(activity, instance.getTimeInMillis(), false, "102");

        } else if ("103".equals(str)) {
            format = formatDate(activity, instance.getTimeInMillis(), false, "103");
        }

        return format;
    }

    public static String formatTime(Context context, long timeMillis) {
        boolean is24HourFormat = is24HourFormat(context);
        Locale locale = Locale.getDefault();
        if (is24HourFormat) {
            return new SimpleDateFormat("HH:mm", locale).format(Long.valueOf(timeMillis));
        }
        return new SimpleDateFormat("hh:mm aa", locale).format(Long.valueOf(timeMillis));
    }

    public void extraCallback(String str) {
    }

    public Bundle extraCallbackWithResult(String str) {
        return null;
    }

    public void onActivityResized(Bundle bundle) {
    }

    public void onMessageChannelReady() {
    }

    public void onPostMessage(String str) {
    }

    public void onRelationshipValidationResult(Uri uri) {
    }

    public abstract void onError(Throwable th);

    public abstract void onResult(ResultEvent event);

    public abstract int partialValidate(byte[] bytes, int index, int limit);

    public abstract String decodeBytes(byte[] bytes, int index, int size) throws InvalidBytesException;

    public abstract void onNavigationEvent(int navigationEvent);

    public abstract int writeBytes(String text, byte[] out, int offset, int length);
}
