/*
 * Shows a preference whose row ends in a filled circle of the chosen colour. The constructor reads
 * the default colour from the XML defaultValue attribute and resolves it. Each bind clears the
 * row's widget frame and reloads the persisted int when the preference is persisted. It maps that
 * value through the colour map to a resource, draws a circle bitmap, and puts it in a fresh
 * ImageView placed in the frame.
 */
package in.dalvidex.lib.pref;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.ColorHelper;
import androidx.preference.PreferenceViewHolder;

public class ColorPreference extends Preference {

	public View                    boundView;
	
	/**
	 * Screen density, used to turn dp sizes into pixels; for example, at density 2.0 the 31 dp
	 * circle becomes 62 px.
	 */
	public float              density = 0;
	
	public int                     defaultColor = 0;
	public int                     currentColor = 0;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				
        density = displayMetrics.density;
		
        if(attrs != null)
        {
        	// Reads the raw resource id of android:defaultValue, or 0 when the attribute is absent
        	// or is not a resource reference.
        	defaultColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        	
			// Only a non-zero id is resolved through ColorHelper, so with no default both colours
			// stay 0.
			if(defaultColor != Color.TRANSPARENT) {
				defaultColor = ColorHelper.getColor(context, defaultColor);
			}
        }
		
		currentColor = defaultColor;
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		boundView = holder.itemView;
		
		if(boundView != null) {
			ImageView iv = new ImageView(getContext());
			LinearLayout ll = (LinearLayout) boundView.findViewById(android.R.id.widget_frame);

			if(ll != null) {
				ll.setVisibility(View.VISIBLE);
				ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop(), (int) (density * 8), ll.getPaddingBottom());

				int childCount = ll.getChildCount();

				if(childCount > 0) {
					// Removing the existing children keeps repeated binds from stacking a new
					// swatch beside the old one.
					ll.removeViews(0, childCount);
				}
				
				ll.addView(iv);
				ll.setMinimumWidth(0);

				int maxDimen = (int) (density * 31);
				
				try {
					// only read the stored value when the preference is persisted
					if(isPersistent()) {
						// A stored value of another type throws ClassCastException, which is
						// caught below to fall back to the default.
						currentColor = getPersistedInt(defaultColor);
					}
				} catch(ClassCastException e) {
					currentColor = defaultColor;
				}
				
				// currentColor is a key into colorMap, whose value is a colour resource id that is
				// then resolved to the drawn colour.
				int currentColorResId = ColorHelper.getColor(getContext(), (Integer) ColorHelper.colorMap.get(currentColor));
				
				Bitmap bm = Bitmap.createBitmap(maxDimen, maxDimen, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bm);
				
				Paint paint = new Paint();
				
				paint.setAntiAlias(true);
				paint.setColor(currentColorResId);
				
				Rect r = new Rect(0, 0, maxDimen, maxDimen);
				RectF rf = new RectF(r);
				
				c.drawOval(rf, paint);
				
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				
				iv.setImageBitmap(bm);
			}
		}
	}
}
