/*
 * Wires AlertActivity's views and click handlers for Butterknife. The constructor finds each view
 * in source by id and stores it in the matching field of the target activity. For the clickable
 * views it also attaches a listener that forwards to a no-argument handler on the activity. unbind
 * must follow the constructor and run only once; it drops the target and nulls the view fields so
 * the activity stops holding the views.
 */
package in.dalvidex.justremind;

import android.view.View;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlertActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; it is null afterwards, which is how a second unbind is
   * detected.
   */
  private AlertActivity target;

  /**
   * Every lookup is required: Butterknife's Utils throws when an id is absent or the view has the
   * wrong type, and the quoted string names the field or method in that error. So source must
   * contain all fifteen ids used below.
   */
  public AlertActivity_ViewBinding(final AlertActivity target, View source) {
    this.target = target;
    target.mTvAdvDueInfo = Utils.findRequiredViewAsType(source, R.id.tvAdvDueInfo, "field 'mTvAdvDueInfo'", AppCompatTextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", AppCompatTextView.class);
    target.mTvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'mTvNotes'", AppCompatTextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'mTvAmount'", AppCompatTextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'mTvTime'", AppCompatTextView.class);
    // A view that is both a field and a click target is fetched once as a plain View and then cast
    // for the field, so the same instance gets the listener.
    View view = Utils.findRequiredView(source, R.id.tvPhoneNumber, "field 'mTvPhoneNumber' and method 'onPhoneClick'");
    target.mTvPhoneNumber = Utils.castView(view, R.id.tvPhoneNumber, "field 'mTvPhoneNumber'", AppCompatTextView.class);
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // reaches onPhoneClick once; the same holds for the other buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPhoneClick();
      }
    });
    target.mIvBlur = Utils.findRequiredViewAsType(source, R.id.ivBlur, "field 'mIvBlur'", AppCompatImageView.class);
    target.mIvRmdPhoto = Utils.findRequiredViewAsType(source, R.id.ivRemindPhoto, "field 'mIvRmdPhoto'", AppCompatImageView.class);
    target.mIvCategory = Utils.findRequiredViewAsType(source, R.id.ivCatImage, "field 'mIvCategory'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ivSilentMode, "field 'mIvSilence' and method 'onSilenceClick'");
    target.mIvSilence = Utils.castView(view, R.id.ivSilentMode, "field 'mIvSilence'", AppCompatImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSilenceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btEdit, "field 'mBtEdit' and method 'onEditClick'");
    target.mBtEdit = Utils.castView(view, R.id.btEdit, "field 'mBtEdit'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSms, "field 'mBtSms' and method 'onSmsClick'");
    target.mBtSms = Utils.castView(view, R.id.btSms, "field 'mBtSms'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSmsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSnooze, "field 'mBtSnooze' and method 'onSnoozeClick'");
    target.mBtSnooze = Utils.castView(view, R.id.btSnooze, "field 'mBtSnooze'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSnoozeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btPaid, "field 'mBtPaid' and method 'onPaidClick'");
    target.mBtPaid = Utils.castView(view, R.id.btPaid, "field 'mBtPaid'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPaidClick();
      }
    });
    // The dismiss button gets only a listener and has no field, so unbind has nothing to clear for
    // it.
    view = Utils.findRequiredView(source, R.id.btDismiss, "method 'onDismissClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDismissClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlertActivity target = this.target;
    // The null check turns a second unbind into an IllegalStateException instead of a silent
    // no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mTvAdvDueInfo = null;
    target.mTvTitle = null;
    target.mTvNotes = null;
    target.mTvAmount = null;
    target.mTvTime = null;
    target.mTvPhoneNumber = null;
    target.mIvBlur = null;
    target.mIvRmdPhoto = null;
    target.mIvCategory = null;
    target.mIvSilence = null;
    target.mBtEdit = null;
    target.mBtSms = null;
    target.mBtSnooze = null;
    target.mBtPaid = null;
  }
}
