/*
 * Preference that shows its chosen colour as a filled circle in the row's widget frame. The
 * constructor resolves the android defaultValue resource through ColorUtils. Each bind reads the
 * persisted int, falling back to that default, maps it through ColorUtils.colorMap and resolves it
 * to a colour. It then draws a 31 dp oval into a new bitmap shown by a new ImageView. Because it
 * extends this package's Preference, the row also gets the shared title and background styling.
 */
package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.ColorUtils;
import androidx.preference.PreferenceViewHolder;

public class ColorPreference extends Preference {
    /**
     * Display density used to turn dp into pixels; at density 3, 31 dp becomes 93 px.
     */
    public float density = 0f;
    /**
     * When the attribute is missing or 0, defaultColor stays 0 and is not resolved.
     */
    public int defaultColor = 0, selectedColor = 0;
    public View holderView;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getContext().getResources().getDisplayMetrics().density;
        if (attrs != null) {
            //noinspection WrongConstant
            defaultColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "defaultValue", 0);
            if (defaultColor != 0) {
                // Replaces the resource id with the value ColorUtils.resolveColor returns for it.
                defaultColor = ColorUtils.resolveColor(context, defaultColor);
            }
        }
        selectedColor = defaultColor;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holderView = holder.itemView;
        if (holderView != null) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout widgetFrame = (LinearLayout) holderView.findViewById(android.R.id.widget_frame);
            if (widgetFrame != null) {

                widgetFrame.setVisibility(View.VISIBLE);
                widgetFrame.setPadding(
                        widgetFrame.getPaddingLeft(),
                        widgetFrame.getPaddingTop(),
                        (int) (8 * density),
                        widgetFrame.getPaddingBottom());
                // remove already created children
                int childCount = widgetFrame.getChildCount();
                // Clearing old children keeps repeated binds of a recycled row from stacking
                // several swatches.
                if (childCount > 0)
                    widgetFrame.removeViews(0, childCount);

                widgetFrame.addView(imageView);
                // Lets the frame shrink to the swatch's width.
                widgetFrame.setMinimumWidth(0);

                int size = (int) (31 * density);
                // A persisted value of another type throws ClassCastException, and the default is
                // shown instead. A non-persistent preference keeps its current selectedColor.
                try {
                    if (isPersistent())
                        selectedColor = getPersistedInt(defaultColor);
                } catch (ClassCastException e) {
                    selectedColor = defaultColor;
                }
                // selectedColor is used as a key into colorMap, and the mapped value is resolved
                // before painting.
                int color = ColorUtils.resolveColor(getContext(), ColorUtils.colorMap.get(selectedColor));
                // A new square bitmap is made on every bind, so the oval drawn into it is a
                // circle.
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(color);
                Rect rect = new Rect(0, 0, size, size);
                RectF rectF = new RectF(rect);
                canvas.drawOval(rectF, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
