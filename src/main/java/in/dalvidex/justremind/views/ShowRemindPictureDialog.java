/*
 * Shows a reminder's title and picture in a dialog with no title bar, which the close icon
 * dismisses. The title and a photo URI string come from the fragment arguments, and Picasso loads
 * the image, showing a placeholder drawable if loading fails. A single instance is kept in a
 * static field and handed out by getInstance.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;

public class ShowRemindPictureDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ShowRemindPictureDialog mShowPicDialog;
    private ImageView ivRmdImage, ivClose;
    private TextView tvTitle;

    /**
     * Argument keys: the title text and the photo URI as a string.
     */
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_PHOTO = "arg_photo";

    public static ShowRemindPictureDialog getInstance() {
        if (mShowPicDialog == null) {
            mShowPicDialog = new ShowRemindPictureDialog();
        }
        return mShowPicDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_picture);
        setupViews(dialog);

        // The views are set up first, then filled from the arguments; with no arguments the title
        // and image keep their layout defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tvTitle.setText(bundle.getString(ARG_TITLE));
            Uri photoUri = Uri.parse(bundle.getString(ARG_PHOTO));
            // Loading runs through Picasso; if it fails, ic_no_image is shown in the image view.
            Picasso.with(getActivity()).load(photoUri).error(R.drawable.ic_no_image)
                    .into(ivRmdImage);
        }
        return dialog;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        super.setupViews(dialog);
        ivRmdImage = (ImageView) dialog.findViewById(R.id.iv_reminder_image);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setTypeface(BaseApplication.getTypeFLatoBla());
        ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
        // Only the close icon dismisses the dialog; the class's own onClick below does nothing.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
