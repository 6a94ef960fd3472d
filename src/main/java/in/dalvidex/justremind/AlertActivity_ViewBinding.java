package in.dalvidex.justremind;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import unnamed.DebouncedClickListener;
import unnamed.ViewFinder;

/**
 * Fills AlertActivity's view fields from the inflated source and wires each button to its handler
 * on the activity.
 */
public class AlertActivity_ViewBinding implements Unbinder {
  /**
   * target is final because each anonymous listener captures it and calls straight into the
   * activity.
   */
  public AlertActivity_ViewBinding(final AlertActivity target, View source) {
    target.mTvAdvDueInfo = ViewFinder.findRequiredViewAsType(source, R.id.tvAdvDueInfo, "field 'mTvAdvDueInfo'", AppCompatTextView.class);
    target.mTvTitle = ViewFinder.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", AppCompatTextView.class);
    target.mTvNotes = ViewFinder.findRequiredViewAsType(source, R.id.tvNotes, "field 'mTvNotes'", AppCompatTextView.class);
    target.mTvAmount = ViewFinder.findRequiredViewAsType(source, R.id.tvAmount, "field 'mTvAmount'", AppCompatTextView.class);
    target.mTvTime = ViewFinder.findRequiredViewAsType(source, R.id.tvTime, "field 'mTvTime'", AppCompatTextView.class);
    // One lookup serves both the field and the click handler, so the view is fetched untyped first
    // and then cast. The description string names both users of the id.
    View view = ViewFinder.findRequiredView(source, R.id.tvPhoneNumber, "field 'mTvPhoneNumber' and method 'onPhoneClick'");
    target.mTvPhoneNumber = ViewFinder.castView(view, R.id.tvPhoneNumber, "field 'mTvPhoneNumber'", AppCompatTextView.class);
    // Handlers override doClick of DebouncedClickListener rather than onClick.
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPhoneClick();
      }
    });
    target.mIvBlur = ViewFinder.findRequiredViewAsType(source, R.id.ivBlur, "field 'mIvBlur'", AppCompatImageView.class);
    target.mIvRmdPhoto = ViewFinder.findRequiredViewAsType(source, R.id.ivRemindPhoto, "field 'mIvRmdPhoto'", AppCompatImageView.class);
    target.mIvCategory = ViewFinder.findRequiredViewAsType(source, R.id.ivCatImage, "field 'mIvCategory'", AppCompatImageView.class);
    // The local view is reused for each id that needs both a field and a listener. It must be
    // reassigned before each setOnClickListener so the handler lands on the matching view.
    view = ViewFinder.findRequiredView(source, R.id.ivSilentMode, "field 'mIvSilence' and method 'onSilenceClick'");
    target.mIvSilence = ViewFinder.castView(view, R.id.ivSilentMode, "field 'mIvSilence'", AppCompatImageView.class);
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSilenceClick();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btEdit, "field 'mBtEdit' and method 'onEditClick'");
    target.mBtEdit = ViewFinder.castView(view, R.id.btEdit, "field 'mBtEdit'", AppCompatButton.class);
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btSms, "field 'mBtSms' and method 'onSmsClick'");
    target.mBtSms = ViewFinder.castView(view, R.id.btSms, "field 'mBtSms'", AppCompatButton.class);
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSmsClick();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btSnooze, "field 'mBtSnooze' and method 'onSnoozeClick'");
    target.mBtSnooze = ViewFinder.castView(view, R.id.btSnooze, "field 'mBtSnooze'", AppCompatButton.class);
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSnoozeClick();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btPaid, "field 'mBtPaid' and method 'onPaidClick'");
    target.mBtPaid = ViewFinder.castView(view, R.id.btPaid, "field 'mBtPaid'", AppCompatButton.class);
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPaidClick();
      }
    });
    // The dismiss button gets only a click handler, with no field assigned.
    view = ViewFinder.findRequiredView(source, R.id.btDismiss, "method 'onDismissClick'");
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDismissClick();
      }
    });
  }
}
