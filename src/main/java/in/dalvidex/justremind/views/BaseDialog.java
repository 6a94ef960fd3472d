/*
 * Gives dialog fragments an animated open and close. A subclass builds its Dialog in
 * onCreateDialog and calls setupViews there to capture the content view. onActivityCreated then
 * loads the animations, and onStart plays the "modal in" animation on that view.
 * dismissWithAnimation plays the "modal out" animation and performs the real dismiss only after it
 * ends, so setupViews must run before onStart or any dismissal.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;

import cn.pedant.SweetAlert.OptAnimationLoader;

import in.dalvidex.justremind.R;

@SuppressWarnings("ResourceType")
public abstract class BaseDialog extends DialogFragment {

    public static final String ARG_MESSAGE = "arg_message";
    public static final String ARG_PAYLOAD_1 = "arg_payload_1";

    private View mDialogView;
    private AnimationSet mModalInAnim, mModalOutAnim;
    private Animation mOverlayOutAnim;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(true);
        // A touch outside the dialog does nothing, but the back key still cancels because the
        // fragment is cancelable, and that cancel is routed through onCancel below.
        getDialog().setCanceledOnTouchOutside(false);
        // A transparent window background means only the layout's own drawing is visible around
        // the animated content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mModalInAnim = (AnimationSet) OptAnimationLoader
                .loadAnimation(getActivity(), R.anim.modal_in);

        mModalOutAnim = (AnimationSet) OptAnimationLoader
                .loadAnimation(getActivity(), R.anim.modal_out);
        // Closing is finished only when the out animation ends, so the dialog stays on screen for
        // the whole animation.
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
                // Posting the dismiss to the view's queue runs it after this animation callback
                // returns, not from inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseDialog.super.dismiss();
                    }
                });
            }
        });

        // Fades the whole dialog window by setting its alpha to one minus progress, so halfway
        // through (interpolatedTime 0.5) alpha is 0.5. It reaches 0 after 120 ms.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getDialog().getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    /**
     * Must be called from onCreateDialog, because onStart and dismissWithAnimation both use the
     * captured content view.
     */
    protected void setupViews(Dialog dialog) {
        mDialogView = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    public void onStart() {
        super.onStart();
        mDialogView.startAnimation(mModalInAnim);
        playAnimation();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back-key cancel gets the same animated close, with no button to host the fade.
        dismissWithAnimation(null);
    }

    /**
     * The button, if given, only hosts the window fade animation; with null, only the content view
     * animates out.
     */
    protected void dismissWithAnimation(Button button) {
        if (button != null)
            button.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    private void playAnimation() {
    }
}
