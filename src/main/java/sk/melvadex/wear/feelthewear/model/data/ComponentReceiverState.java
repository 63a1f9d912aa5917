/*
 * Reports and switches whether the ExternalCommandsReceiver component is enabled by reading and
 * writing its setting through the PackageManager, so the system itself decides whether that
 * receiver runs and the choice persists across restarts.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import sk.melvadex.wear.feelthewear.receivers.ExternalCommandsReceiver;

public final class ComponentReceiverState implements ReceiverState {

    Context appContext;

    public ComponentReceiverState(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public final boolean isEnabled() {
        final ComponentName component = new ComponentName(appContext, ExternalCommandsReceiver.class);
        final int state = appContext.getPackageManager().getComponentEnabledSetting(component);
        // Only an explicit ENABLED setting counts; the DEFAULT state, meaning whatever the
        // manifest declares, yields false.
        return PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        final int state = enabled
         ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
         : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final ComponentName component = new ComponentName(appContext, ExternalCommandsReceiver.class);
        // DONT_KILL_APP keeps the app process running while the setting changes.
        final int flags = PackageManager.DONT_KILL_APP;
        appContext.getPackageManager().setComponentEnabledSetting(component, state, flags);
    }
}
