/*
 * Binds three views of BaseMainActivity's layout into its fields using Butter Knife helpers, and
 * routes clicks on the install button to onClickInstallWearApp. unbind clears these fields and the
 * listener, and may be called only once.
 */
package sk.melvadex.wear.feelthewear;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseMainActivity_ViewBinding implements Unbinder {
  private BaseMainActivity target;

  private View installWearAppButtonView;

  /**
   * Utils throws if a required id is missing from source or has the wrong view type, so the layout
   * must contain all three ids.
   */
  public BaseMainActivity_ViewBinding(final BaseMainActivity target, View source) {
    this.target = target;

    View view;
    target.m_Toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'm_Toolbar'", Toolbar.class);
    target.m_WatchInfo = Utils.findRequiredViewAsType(source, R.id.text_view_watch_info, "field 'm_WatchInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_install_wear_app, "field 'm_InstallWearAppButton' and method 'onClickInstallWearApp'");
    target.m_InstallWearAppButton = Utils.castView(view, R.id.btn_install_wear_app, "field 'm_InstallWearAppButton'", Button.class);
    // Kept so that unbind can detach the click listener after the target's field has been cleared.
    installWearAppButtonView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a rapid double
    // tap calls the install handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickInstallWearApp(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BaseMainActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_Toolbar = null;
    target.m_WatchInfo = null;
    target.m_InstallWearAppButton = null;

    installWearAppButtonView.setOnClickListener(null);
    installWearAppButtonView = null;
  }
}
