/*
 * Connects LoanFragment's bound view fields and its onClick method to the views of the inflated
 * layout, and later undoes that connection. The constructor finds each id in the source view and
 * writes the fragment's fields. The four clickable buttons also get listeners that forward to
 * LoanFragment.onClick, and these views are kept in fields so unbind can detach them. unbind
 * clears every field and listener and can run only once.
 */
package loan.kmmob.com.loan2.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kmmob.altsdk.widget.CycleWave;

import loan.kmmob.com.loan2.R;

/**
 * Typed on T so a subclass of LoanFragment can use the same binding.
 */
public class LoanFragment_ViewBinding<T extends LoanFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the bt_tx view so unbind can remove its click listener; the next three fields do the
   * same for bt_zx, bt_youhui and bt_tie.
   */
  private View view2131689717;

  private View view2131689719;

  private View view2131689721;

  private View view2131689723;

  @UiThread
  public LoanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // If the id is missing or the view is of another type, this throws, and the quoted description
    // names the field in the message.
    target.cwEd = Utils.findRequiredViewAsType(source, R.id.cw_ed, "field 'cwEd'", CycleWave.class);
    target.lvArticle = Utils.findRequiredViewAsType(source, R.id.lv_article, "field 'lvArticle'", RecyclerView.class);
    target.sfFresh = Utils.findRequiredViewAsType(source, R.id.sf_fresh, "field 'sfFresh'", SwipeRefreshLayout.class);
    // Looking up and casting are split here because the plain view is also stored for unbind.
    View view = Utils.findRequiredView(source, R.id.bt_tx, "field 'btTx' and method 'onClick'");
    target.btTx = Utils.castView(view, R.id.bt_tx, "field 'btTx'", Button.class);
    view2131689717 = view;
    // The debouncing listener drops rapid repeat taps, then passes the view to onClick, which
    // dispatches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_zx, "field 'btZx' and method 'onClick'");
    target.btZx = Utils.castView(view, R.id.bt_zx, "field 'btZx'", Button.class);
    view2131689719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_youhui, "field 'btYouhui' and method 'onClick'");
    target.btYouhui = Utils.castView(view, R.id.bt_youhui, "field 'btYouhui'", Button.class);
    view2131689721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_tie, "field 'btTie' and method 'onClick'");
    target.btTie = Utils.castView(view, R.id.bt_tie, "field 'btTie'", Button.class);
    view2131689723 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btStart is only looked up, not wired; initView sets its listener.
    target.btStart = Utils.findRequiredViewAsType(source, R.id.bt_start, "field 'btStart'", Button.class);
    target.tvTx = Utils.findRequiredViewAsType(source, R.id.tv_tx, "field 'tvTx'", TextView.class);
    target.tvZx = Utils.findRequiredViewAsType(source, R.id.tv_zx, "field 'tvZx'", TextView.class);
    target.tvYouhui = Utils.findRequiredViewAsType(source, R.id.tv_youhui, "field 'tvYouhui'", TextView.class);
    target.tvTie = Utils.findRequiredViewAsType(source, R.id.tv_tie, "field 'tvTie'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of this method, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cwEd = null;
    target.lvArticle = null;
    target.sfFresh = null;
    target.btTx = null;
    target.btZx = null;
    target.btYouhui = null;
    target.btTie = null;
    target.btStart = null;
    target.tvTx = null;
    target.tvZx = null;
    target.tvYouhui = null;
    target.tvTie = null;

    // Removing the listeners drops the references the views hold to the fragment through onClick.
    view2131689717.setOnClickListener(null);
    view2131689717 = null;
    view2131689719.setOnClickListener(null);
    view2131689719 = null;
    view2131689721.setOnClickListener(null);
    view2131689721 = null;
    view2131689723.setOnClickListener(null);
    view2131689723 = null;

    // Cleared last, which marks this binding as used up.
    this.target = null;
  }
}
