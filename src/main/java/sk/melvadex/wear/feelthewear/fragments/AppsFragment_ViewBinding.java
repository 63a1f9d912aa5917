/*
 * Binds the five AppsFragment view fields to their layout views by id and wires the permission
 * button and FAB clicks to the fragment's handlers. The handlers are called through ButterKnife's
 * debouncing listener, which drops rapid repeat clicks. The two clickable views are kept in fields
 * so unbind can detach their listeners. unbind then nulls every field and may run only once.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

import sk.melvadex.wear.feelthewear.R;

public class AppsFragment_ViewBinding implements Unbinder {
  private AppsFragment target;

  private View permissionButtonView;

  private View fabView;

  public AppsFragment_ViewBinding(final AppsFragment target, View source) {
    this.target = target;

    View view;
    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
    target.m_SwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'm_SwipeRefresh'", SwipeRefreshLayout.class);
    // findRequiredView throws if the id is missing from the layout and castView checks the type,
    // so a layout change fails here at bind time.
    view = Utils.findRequiredView(source, R.id.btn_check_notifications_permission, "field 'm_ButtonCheckNotificationPermission' and method 'onClickNotificationsPermission'");
    target.m_ButtonCheckNotificationPermission = Utils.castView(view, R.id.btn_check_notifications_permission, "field 'm_ButtonCheckNotificationPermission'", AppCompatButton.class);
    permissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures the constructor's target rather than the field, so unbind removes
        // the listener instead of relying on the field being nulled.
        target.onClickNotificationsPermission(v);
      }
    });
    target.m_LoadingIndicator = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'm_LoadingIndicator'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'm_Fab' and method 'onClickFab'");
    target.m_Fab = Utils.castView(view, R.id.fab, "field 'm_Fab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFab(v);
      }
    });
  }

  @Override
  public void unbind() {
    AppsFragment target = this.target;
    // A second unbind throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_RecyclerView = null;
    target.m_SwipeRefresh = null;
    target.m_ButtonCheckNotificationPermission = null;
    target.m_LoadingIndicator = null;
    target.m_Fab = null;

    // Removing the listeners stops the views from holding the fragment after unbind.
    permissionButtonView.setOnClickListener(null);
    permissionButtonView = null;
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
