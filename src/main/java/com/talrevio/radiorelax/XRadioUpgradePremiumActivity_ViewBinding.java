/*
 * Assigns the upgrade activity's recycler view and progress bar fields by resource id after the
 * superclass binds its own views, and nulls them again on unbind. findRequiredViewAsType fails
 * when a view is missing or has another type.
 */
package com.talrevio.radiorelax;

import android.view.View;

import com.talrevio.radiorelax.ypylibs.view.CircularProgressBar;
import com.talrevio.radiorelax.ypylibs.view.YPYRecyclerView;

import butterknife.internal.Utils;

public class XRadioUpgradePremiumActivity_ViewBinding extends XRadioFragmentActivity_ViewBinding {
  private XRadioUpgradePremiumActivity activity;

  public XRadioUpgradePremiumActivity_ViewBinding(XRadioUpgradePremiumActivity activity, View source) {
    super(activity, source);

    this.activity = activity;

    activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_info_purchase, "field 'mRecyclerView'", YPYRecyclerView.class);
    activity.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_pre, "field 'mProgressBar'", CircularProgressBar.class);
  }

  @Override
  public void unbind() {
    XRadioUpgradePremiumActivity activity = this.activity;
    // Only one unbind is allowed; a second call finds the reference already cleared and throws.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mRecyclerView = null;
    activity.mProgressBar = null;

    super.unbind();
  }
}
