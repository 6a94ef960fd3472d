/*
 * Shows a confirmation dialog with an HTML message, an OK button and an optional cancel button.
 * The message and a string payload come from the fragment arguments. The listener, a position and
 * whether to hide cancel are set through setOnOkClickListener before showing. A single shared
 * instance comes from getInstance and is cleared in onDestroy. OK sends the position and payload
 * to the listener, then closes with the base animation.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;

public class GenericDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shared by getInstance and set to null in onDestroy, so the next call after a destroy creates
     * a fresh dialog.
     */
    private static GenericDialog mGenericDialog;

    private String mMessage, mNumber;
    private OnOkClickListener mListener;
    private TextView tvMessage;
    private Button btOK, btCancel;
    /**
     * Stays -1 until setOnOkClickListener supplies a position.
     */
    private int mPosition = -1;
    private boolean mHideCancel;

    public static GenericDialog getInstance() {
        if (mGenericDialog == null) {
            mGenericDialog = new GenericDialog();
        }
        return mGenericDialog;
    }

    /**
     * Must be called before the dialog is created, because mHideCancel is read in setupViews
     * during onCreateDialog.
     */
    public void setOnOkClickListener(OnOkClickListener listener, int position, boolean hideCancel) {
        mListener = listener;
        mPosition = position;
        mHideCancel = hideCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so mMessage is already set when setupViews reads
        // it.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_MESSAGE)) {
                mMessage = args.getString(ARG_MESSAGE);
            }
            if (args.containsKey(ARG_PAYLOAD_1)) {
                mNumber = args.getString(ARG_PAYLOAD_1);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_generic_alert);

        setupViews(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGenericDialog = null;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        super.setupViews(dialog);

        tvMessage = (TextView) dialog.findViewById(R.id.tv_alert_desc);
        tvMessage.setTypeface(BaseApplication.getTypeFLatoReg());
        // The message is rendered as HTML. A null or empty message leaves the layout's own text.
        if (!TextUtils.isEmpty(mMessage)) {
            tvMessage.setText(Html.fromHtml(mMessage));
        }

        btOK = (Button) dialog.findViewById(R.id.bt_alert_pve);
        btOK.setTypeface(BaseApplication.getTypeFLatoReg());
        // A null transformation method shows the label exactly as written, with no theme
        // transformation such as all caps.
        btOK.setTransformationMethod(null);
        btOK.setOnClickListener(this);
        btCancel = (Button) dialog.findViewById(R.id.bt_alert_nve);
        if (mHideCancel) {
            btCancel.setVisibility(View.GONE);
        } else {
            btCancel.setTypeface(BaseApplication.getTypeFLatoReg());
            btCancel.setTransformationMethod(null);
            btCancel.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_alert_nve:
                dismissWithAnimation(btCancel);
                break;
            case R.id.bt_alert_pve:
                // The listener runs before the close animation and gets mPosition and mNumber.
                // mNumber is null if ARG_PAYLOAD_1 was not supplied.
                mListener.onOkClicked(mPosition, mNumber);
                dismissWithAnimation(btOK);
                break;
            default:
                break;
        }
    }

    public interface OnOkClickListener {
        void onOkClicked(int position, String number);
    }
}
