/*
 * Presents a premium upgrade offer with a title, a feature heading and a scrollable feature list,
 * all HTML from string resources, plus Cancel and Proceed buttons. It follows the same single
 * shared instance pattern as the other dialogs: getInstance creates it when absent and onDestroy
 * clears it. Views are wired in setupViews during onCreateDialog. Proceed notifies the listener,
 * then both buttons close with the base class animation.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;

public class GoPremiumDialog extends BaseDialog implements View.OnClickListener {

    private Button btCancel, btProceed;
    /**
     * Set to null in onDestroy so that getInstance builds a new fragment after the old one is
     * destroyed.
     */
    private static GoPremiumDialog mGoPremDialog;
    private OnProceedClickListener mListener;

    public static GoPremiumDialog getInstance() {
        if (mGoPremDialog == null) {
            mGoPremDialog = new GoPremiumDialog();
        }
        return mGoPremDialog;
    }

    /**
     * The listener must be set before the user taps Proceed, because onClick calls it directly.
     */
    public void setOnProccedClickListener(OnProceedClickListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The title feature is removed before setContentView, since window features cannot be
        // requested after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_go_premium);

        setupViews(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoPremDialog = null;
    }


    @Override
    protected void setupViews(Dialog dialog) {
        // The base call captures the content view that the open and close animations run on.
        super.setupViews(dialog);

        TextView premTitle = (TextView) dialog.findViewById(R.id.tv_go_prem_title);
        premTitle.setTypeface(BaseApplication.getTypeFLatoBla());
        premTitle.setText(Html.fromHtml(getResources().getString(R.string.
                        go_premium)
        ));

        TextView premFeatureHead = (TextView) dialog.findViewById(R.id.tv_prem_features_head);
        premFeatureHead.setTypeface(BaseApplication.getTypeFLatoReg());
        premFeatureHead.setText(Html.fromHtml(getResources()
                .getString(R.string.premium_features_title)));

        TextView premFeatures = (TextView) dialog.findViewById(R.id.tv_prem_features);
        premFeatures.setTypeface(BaseApplication.getTypeFLatoReg());
        premFeatures.setText(Html.fromHtml(getResources().getString(R.string.premium_features)));
        // The scrolling movement method lets the features text scroll inside its own bounds when
        // it is longer than the view.
        premFeatures.setMovementMethod(ScrollingMovementMethod.getInstance());

        btCancel = (Button) dialog.findViewById(R.id.bt_cancel);
        btCancel.setTypeface(BaseApplication.getTypeFLatoReg());
        // A null transformation method keeps the button label exactly as written in the layout.
        btCancel.setTransformationMethod(null);
        btCancel.setOnClickListener(this);

        btProceed = (Button) dialog.findViewById(R.id.bt_proceed);
        btProceed.setTypeface(BaseApplication.getTypeFLatoReg());
        btProceed.setTransformationMethod(null);
        btProceed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                // Cancel just closes; the listener is not told.
                dismissWithAnimation(btCancel);
                break;
            case R.id.bt_proceed:
                // The listener runs before the close animation starts, while the dialog is still
                // showing.
                mListener.onProceedClicked();
                dismissWithAnimation(btProceed);
                break;
        }
    }

    public interface OnProceedClickListener {
        void onProceedClicked();
    }
}
