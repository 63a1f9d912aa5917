/*
 * Binds the vibration history fragment's list, swipe-refresh layout, loading indicator, center
 * text and floating button from a source view into the fragment's fields, and sends the button's
 * clicks to the fragment's onClickFab. The constructor looks each view up by id through Butter
 * Knife's required-view helpers, so an absent or wrongly typed view fails there. unbind reverses
 * the work by clearing the fields and the click listener, and it may run only once per binding.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

import sk.melvadex.wear.feelthewear.R;

public class VibrationsHistoryFragment_ViewBinding implements Unbinder {
  private VibrationsHistoryFragment target;

  /**
   * Keeps the button view so that unbind can detach the click listener even after the fragment's
   * m_Fab field has been nulled.
   */
  private View fabView;

  public VibrationsHistoryFragment_ViewBinding(final VibrationsHistoryFragment target, View source) {
    this.target = target;

    View view;
    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
    target.m_SwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'm_SwipeRefresh'", SwipeRefreshLayout.class);
    target.m_LoadingIndicator = Utils.findRequiredView(source, android.R.id.progress, "field 'm_LoadingIndicator'");
    target.m_CenterText = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'm_CenterText'", TextView.class);
    // A single lookup serves both the field and the click handler, so the description names both
    // for the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.fab, "field 'm_Fab' and method 'onClickFab'");
    target.m_Fab = Utils.castView(view, R.id.fab, "field 'm_Fab'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener filters clicks that arrive in quick succession before forwarding
    // them to onClickFab.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFab(v);
      }
    });
  }

  @Override
  public void unbind() {
    VibrationsHistoryFragment target = this.target;
    // Because the first call nulls target, a second unbind ends here with an IllegalStateException
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_RecyclerView = null;
    target.m_SwipeRefresh = null;
    target.m_LoadingIndicator = null;
    target.m_CenterText = null;
    target.m_Fab = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
