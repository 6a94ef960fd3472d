package in.dalvidex.justremind.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller whose single direct child is a ViewGroup of items. The context must be an
 * Activity, because setCenter casts it to one.
 */
public class CenterLockHSV extends HorizontalScrollView {
    private Context mContext;

    public CenterLockHSV(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setSmoothScrollingEnabled(true);
    }

    /**
     * Smoothly scrolls so that the center of the given child view gets
     * aligned with the center of the screen.
     *
     * @param positionX index of the child view that has to be centered
     */
    public void setCenter(final int positionX) {
        int scrollX;
        int x = 0;
        ViewGroup viewGroup = (ViewGroup) getChildAt(x);
        View childView = viewGroup.getChildAt(positionX);
        Display display = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay();
        int screenW = display.getWidth();
        // Worked example: left 500, width 100, screen 720 gives 500 - 360 + 50 = 190. This uses
        // the screen width, not this view's width. smoothScrollTo clamps the result to the scroll
        // range.
        scrollX = (childView.getLeft() - (screenW / 2))
                + (childView.getWidth() / 2);
        smoothScrollTo(scrollX, 0);
    }
}
