/*
 * Backs the preferences screen with the pattern store, general settings and watch cache, which the
 * sound and pattern callbacks reach through its public fields. Attaching configures the view,
 * enables editing according to the billing manager's premium state and registers on the EventBus;
 * detaching unregisters. Two bus events re-apply the premium state while attached. A static helper
 * sends a stored pattern to the watch when both of its preferences are usable.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.PatternStore;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.holders.NamedToggle;
import sk.melvadex.wear.feelthewear.model.holders.Settings2;
import sk.melvadex.wear.feelthewear.views.PreferencesView;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * Sound and pattern callbacks hold a reference to this presenter and reach the view through it.
 */
public final class PreferencesPresenter extends MvpBasePresenter<PreferencesView> {
    /**
     * Used by pattern callbacks to save or remove an entry's vibration pattern.
     */
    public final PatternStore patternStore;

    public final GeneralSettings settingsStore;
    /**
     * Watch data cache kept for callers that need it as a sound source.
     */
    public final WatchDataCache chimeRepository;

    /**
     * Sends only when both preferences hold usable values: a missing or empty pattern string, or a
     * duration of 0 (the default when unset), sends nothing.
     */
    public static void sendStoredPattern(Context mContext, SharedPreferences prefs, String key, String durationKey) {
        String jsonPattern = prefs.getString(key, null);
        int duration = prefs.getInt(durationKey, 0);
        // Example: pattern "" or duration 0 sends nothing; a non-empty pattern with duration 500
        // sends both.
        if (jsonPattern != null && jsonPattern.length() > 0 && duration != 0) {
            // The stored pattern string and the duration go to the watch service with a null
            // second argument.
            WatchDataSenderService.startSendFeel(mContext, null, jsonPattern, duration);
        }
    }

    public PreferencesPresenter(PatternStore pattern, GeneralSettings store, WatchDataCache repository) {
        patternStore = pattern;
        settingsStore = store;
        chimeRepository = repository;
    }

    @Override
    public void attachView(PreferencesView view) {
        super.attachView(view);
        // These view setup calls run before the premium toggle below.
        view.disableUnsupportedPreferences();
        view.updateQuietHoursTimesEnabled();
        // Editing is enabled only for premium users. Both event handlers below repeat this check
        // so the view follows billing changes while attached.
        view.setPreferenceEnabled(BillingManager.getInstance(null).isPremium());

        // Every register here must be matched by the unregister in detachView, or the bus keeps
        // delivering events to this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    /**
     * Both handlers ignore the event's contents and only refresh the premium state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedToggle toggle) {
        if (isViewAttached()) {
            ((PreferencesView) getView()).setPreferenceEnabled(BillingManager.getInstance(null).isPremium());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Settings2 toggle) {
        if (isViewAttached()) {
            ((PreferencesView) getView()).setPreferenceEnabled(BillingManager.getInstance(null).isPremium());
        }
    }
}
