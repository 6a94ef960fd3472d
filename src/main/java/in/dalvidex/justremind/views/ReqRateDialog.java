/*
 * Asks the user to rate the app, with three buttons. OK and Never notify an optional listener and
 * then dismiss, while Later only dismisses. A single instance is kept in a static field and handed
 * out by getInstance.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;

public class ReqRateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ReqRateDialog mReqRateDialog;
    private TextView tvTitle, tvMessage;
    private Button btOK, btNever, btLater;
    /**
     * Optional: with no listener set, OK and Never only dismiss the dialog.
     */
    private OnButtonClickListener mListener;

    /**
     * The host's callbacks; "Later" has no callback.
     */
    public interface OnButtonClickListener {
        void onOkClicked();
        void onNeverClicked();
    }

    public static ReqRateDialog getInstance() {
        if (mReqRateDialog == null) {
            mReqRateDialog = new ReqRateDialog();
        }
        return mReqRateDialog;
    }

    /**
     * Despite its name, this sets the listener that receives both OK and Never.
     */
    public void setOnOkClickListener(OnButtonClickListener listener){
        mListener = listener;
    }

    /**
     * Builds a dialog without a title bar from the rate layout and then wires its buttons.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request_rate);
        setupViews(dialog);

        return dialog;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        super.setupViews(dialog);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_rate_title);
        tvTitle.setTypeface(BaseApplication.getTypeFLatoBla());
        tvMessage = (TextView) dialog.findViewById(R.id.tv_rate_message);
        tvMessage.setTypeface(BaseApplication.getTypeFLatoReg());
        btOK = (Button) dialog.findViewById(R.id.bt_rate_yes);
        btOK.setTypeface(BaseApplication.getTypeFLatoReg());
        // Clearing the transformation method shows the button text as written in the resources,
        // without the default all-caps style.
        btOK.setTransformationMethod(null);
        btOK.setOnClickListener(this);
        btNever = (Button) dialog.findViewById(R.id.bt_rate_never);
        btNever.setTypeface(BaseApplication.getTypeFLatoReg());
        btNever.setTransformationMethod(null);
        btNever.setOnClickListener(this);
        btLater = (Button) dialog.findViewById(R.id.bt_rate_later);
        btLater.setTypeface(BaseApplication.getTypeFLatoReg());
        btLater.setTransformationMethod(null);
        btLater.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_rate_yes:
                // The callback runs before dismissal, so the host can respond to the choice first.
                if(mListener != null){
                    mListener.onOkClicked();
                }
                dismissWithAnimation(btOK);
                break;
            case R.id.bt_rate_never:
                if(mListener != null){
                    mListener.onNeverClicked();
                }
                dismissWithAnimation(btNever);
                break;
            case R.id.bt_rate_later:
                dismissWithAnimation(btLater);
                break;
            default:
                break;
        }
    }

}
