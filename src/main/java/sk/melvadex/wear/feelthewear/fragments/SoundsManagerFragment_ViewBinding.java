/*
 * Binds the views of SoundsManagerFragment's layout into its fields and wires the fab click to
 * onClickAddNewSound; unbind undoes both. The constructor fails through Utils when a required view
 * is missing or has the wrong type. unbind may run only once, because it clears the target
 * reference.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

import sk.melvadex.wear.feelthewear.R;

public class SoundsManagerFragment_ViewBinding implements Unbinder {
  private SoundsManagerFragment target;
  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View fabView;

  public SoundsManagerFragment_ViewBinding(final SoundsManagerFragment target, View source) {
    this.target = target;

    target.m_SwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'm_SwipeRefresh'", SwipeRefreshLayout.class);
    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.fab, "field 'm_Fab' and method 'onClickAddNewSound'");
    target.m_Fab = Utils.castView(view, R.id.fab, "field 'm_Fab'", FloatingActionButton.class);
    fabView = view;
    // The debouncing listener filters rapid repeat clicks before calling the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickAddNewSound();
      }
    });
    target.m_LoadingIndicator = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'm_LoadingIndicator'", ProgressBar.class);
    target.m_FullScreenWarning = Utils.findRequiredViewAsType(source, R.id.full_screen_warning, "field 'm_FullScreenWarning'", TextView.class);
  }

  @Override
  public void unbind() {
    SoundsManagerFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_SwipeRefresh = null;
    target.m_RecyclerView = null;
    target.m_Fab = null;
    target.m_LoadingIndicator = null;
    target.m_FullScreenWarning = null;

    // The listener is removed so the view no longer calls into the fragment.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
