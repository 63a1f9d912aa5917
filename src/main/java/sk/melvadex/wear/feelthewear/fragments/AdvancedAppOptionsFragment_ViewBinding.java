/*
 * Connects the fragment's recycler view field to the view with id recycler_view when constructed,
 * and clears that field again on unbind.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class AdvancedAppOptionsFragment_ViewBinding implements Unbinder {
  private AdvancedAppOptionsFragment target;

  public AdvancedAppOptionsFragment_ViewBinding(AdvancedAppOptionsFragment target, View source) {
    this.target = target;

    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AdvancedAppOptionsFragment target = this.target;
    // unbind may run once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_RecyclerView = null;
  }
}
