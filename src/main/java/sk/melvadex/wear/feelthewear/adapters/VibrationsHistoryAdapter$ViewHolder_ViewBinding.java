/*
 * ButterKnife view binding for VibrationsHistoryAdapter.ViewHolder. The constructor finds each
 * view by id in the row's view and assigns it to the matching holder field; it fails if a view is
 * missing or has the wrong type. unbind sets those fields back to null and can run only once per
 * binding.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class VibrationsHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VibrationsHistoryAdapter.ViewHolder target;

  public VibrationsHistoryAdapter$ViewHolder_ViewBinding(VibrationsHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The icon and the two main text views use the platform android.R ids, the rest use app ids.
    // Every id here must match the corresponding @BindView annotation and the row layout.
    target.appIcon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'appName'", TextView.class);
    target.notificationTitle = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'notificationTitle'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subtitle'", TextView.class);
    target.notificationId = Utils.findRequiredViewAsType(source, R.id.text_notification_id, "field 'notificationId'", TextView.class);
    target.notificationCategory = Utils.findRequiredViewAsType(source, R.id.text_notification_category, "field 'notificationCategory'", TextView.class);
    target.repeatNumber = Utils.findRequiredViewAsType(source, R.id.text_repeat_number, "field 'repeatNumber'", TextView.class);
    target.packageNameLabel = Utils.findRequiredViewAsType(source, R.id.package_name, "field 'packageNameLabel'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
  }

  @Override
  public void unbind() {
    VibrationsHistoryAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the holder's fields are reset, so the binding drops its reference
    // to the holder even though the holder object is still used for the cleanup below.
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.notificationTitle = null;
    target.subtitle = null;
    target.notificationId = null;
    target.notificationCategory = null;
    target.repeatNumber = null;
    target.packageNameLabel = null;
    target.contactName = null;
  }
}
