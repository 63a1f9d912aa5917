/*
 * Updates the main screen's switch view. A Marker event on the bus shows the premium tab, and
 * updateEnabled turns search on or off from the current tab code and two notification-listener
 * flags in the settings.
 */
package sk.melvadex.wear.feelthewear.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.wear.feelthewear.BaseMainActivity;
import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.holders.Marker;
import sk.melvadex.wear.feelthewear.views.SwitchView;

public final class WatchStatePresenter
        extends MvpBasePresenter<SwitchView> {

    private final GeneralSettings settings;
    private final WatchDataCache watchStore;

    public WatchStatePresenter(final GeneralSettings settings,
                               final WatchDataCache watchStore) {
        this.settings = settings;
        this.watchStore = watchStore;
    }

    @Override
    public final void attachView(final SwitchView view) {
        super.attachView(view);
        // Registered after attach and unregistered before detach, so showPremiumTab only runs with a
        // view present.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void detachView(final boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(final Marker event) {
        // The Marker's contents are not read; any Marker shows the tab.
        if (isViewAttached()) {
            getView().showPremiumTab();
        }
    }

    /**
     * Does nothing without an attached view, so the search state is not set then.
     */
    public final void updateEnabled(final int code) {
        if (isViewAttached()) {
            // True only when notification access is granted but the listener is not connected.
            boolean shouldShow = settings.isNotificationAccessGranted() && !settings.isNotificationListenerConnected();
            // For example, code equal to APPS with shouldShow true enables search; the same code
            // with the listener connected disables it.
            boolean showingPopup = (code != 0) && (BaseMainActivity.TabIds.APPS == code);
            // Enabled only when code equals APPS and shouldShow holds. Any other code disables
            // search.
            boolean checked = showingPopup && shouldShow;
            getView().setSearchEnabled(checked);
        }
    }
}
