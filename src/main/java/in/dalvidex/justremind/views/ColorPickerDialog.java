/*
 * Shows eight color swatches in a plain Dialog, marks the selected one with an icon, and reports
 * every swatch tap to the listener straight away. The constructor loads the open and close
 * animations. onCreate inflates the layout and wires the views, then marks the initial selection.
 * Both the OK button and a cancel go through dismissWithAnimation. When the close animation ends,
 * mCloseFromCancel decides whether the real cancel or the real dismiss runs.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;

import cn.pedant.SweetAlert.OptAnimationLoader;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.utils.AppUtils;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener mListener;

    private AnimationSet mModalInAnim, mModalOutAnim;
    private Animation mOverlayOutAnim;

    /**
     * Set just before the close animation starts. It chooses between cancel and dismiss once the
     * animation ends, so cancel handling runs only on the cancel path.
     */
    private boolean mCloseFromCancel;

    private View mDialogView;

    private Button btOK;
    /**
     * Holds swatches 0 to 7 in the same order as the iv_color_N ids and the COLOR_MAP keys used in
     * setupView.
     */
    private final ImageView[] ivColors = new ImageView[8];
    private Resources mRes;

    /**
     * A swatch index from 0 to 7, not a color value; it is read once in onCreate to mark the first
     * selection.
     */
    private int mColorIndex;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context, R.style.alert_dialog);
        mColorIndex = initialColor;

        setCancelable(true);
        // Touches outside are ignored, but the back key still reaches the overridden cancel and
        // closes with animation.
        setCanceledOnTouchOutside(false);

        mRes = context.getResources();

        mModalInAnim = (AnimationSet) OptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_in);

        mModalOutAnim = (AnimationSet) OptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_out);
        // When the close animation ends, the content view is hidden and the real close is posted,
        // so nothing closes mid-animation.
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The super calls skip the overridden cancel, which would otherwise start
                        // the close animation again instead of closing.
                        if (mCloseFromCancel) {
                            ColorPickerDialog.super.cancel();
                        } else {
                            ColorPickerDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        setupView();
        setColorSelected(mColorIndex);
    }

    /**
     * Only the swatch at position gets the icon, and all others are cleared. A value outside 0 to
     * 7, such as -1, clears every swatch.
     */
    private void setColorSelected(int position) {
        for (int i = 0; i < ivColors.length; i++) {
            if (i == position) {
                ivColors[i].setImageResource(R.drawable.ic_menu_save);
            } else {
                ivColors[i].setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDialogView.startAnimation(mModalInAnim);
        playAnimation();
    }

    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The OK button hosts the window alpha fade even when the close comes from a cancel.
        btOK.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    private void playAnimation() {
    }

    private void setupView() {
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        btOK = (Button) findViewById(R.id.bt_alert_pve);
        btOK.setTypeface(BaseApplication.getTypeFLatoReg());
        btOK.setOnClickListener(this);
        Button btCancel = (Button) findViewById(R.id.bt_alert_nve);
        // The negative button is hidden, so OK and the back key are the only ways to close.
        btCancel.setVisibility(View.GONE);

        ivColors[0] = (ImageView) findViewById(R.id.iv_color_0);
        ivColors[1] = (ImageView) findViewById(R.id.iv_color_1);
        ivColors[2] = (ImageView) findViewById(R.id.iv_color_2);
        ivColors[3] = (ImageView) findViewById(R.id.iv_color_3);
        ivColors[4] = (ImageView) findViewById(R.id.iv_color_4);
        ivColors[5] = (ImageView) findViewById(R.id.iv_color_5);
        ivColors[6] = (ImageView) findViewById(R.id.iv_color_6);
        ivColors[7] = (ImageView) findViewById(R.id.iv_color_7);

        // For each index i, COLOR_MAP gives a color resource. That resource is resolved to a
        // color, turned into a swatch drawable and set as the background, while the check icon is
        // drawn as the image on top.
        for (int i = 0; i <= 7; i++) {
            Drawable drawable = AppUtils.getColorItemDrawable(mRes.getColor(AppUtils.COLOR_MAP.
                    get(i)));
            AppUtils.setBackGround(ivColors[i], drawable);
            ivColors[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, which covers iv_color_0 and any view id that matches no case.
        int position = 0;
        switch (v.getId()) {
            case R.id.iv_color_0:
                break;
            case R.id.iv_color_1:
                position = 1;
                break;
            case R.id.iv_color_2:
                position = 2;
                break;
            case R.id.iv_color_3:
                position = 3;
                break;
            case R.id.iv_color_4:
                position = 4;
                break;
            case R.id.iv_color_5:
                position = 5;
                break;
            case R.id.iv_color_6:
                position = 6;
                break;
            case R.id.iv_color_7:
                position = 7;
                break;
            case R.id.bt_alert_pve:
                // OK only closes the dialog. The chosen color was already reported on each swatch
                // tap, so nothing more is sent here.
                dismissWithAnimation(false);
                return;
        }
        // For example, tapping iv_color_3 sets position 3, moves the icon to swatch 3 and calls
        // onColorChanged(3) right away.
        setColorSelected(position);
        mListener.onColorChanged(position);
    }
}
