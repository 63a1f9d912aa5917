/*
 * Holds the data sources for the per-app vibration settings screen and loads pattern lists on a
 * background thread. loadPatterns fills the cached patterns field and gives the view three lists:
 * the filtered patterns, the patterns matching searchQuery, and all patterns. While a view is
 * attached, bus events drive it: a Flag reloads, an ArrayHolder of permission grant results can
 * show a denial, and an Enabled reports the mute state. PatternCallback reads appContext,
 * patternWriter and watchStore from this presenter.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.PatternQuery;
import sk.melvadex.wear.feelthewear.model.data.PatternStore;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.holders.ArrayHolder;
import sk.melvadex.wear.feelthewear.model.holders.Enabled;
import sk.melvadex.wear.feelthewear.model.holders.Flag;
import sk.melvadex.wear.feelthewear.views.AppOptionsView;
import sk.melvadex.wear.feelthewear.vibration.VibrationSender;

/** Presenter allowing you to configure custom vibrate patterns */
public final class VibratePatternPresenter
        extends MvpBasePresenter<AppOptionsView> {

    /**
     * Public and null at first; reload passes it as the filter, and loadPatterns also uses it as
     * the search query.
     */
    public String searchQuery = null;
    public final Context appContext;
    /** Access to listed patterns */
    public final PatternQuery patternStore;
    /** Access for changing patterns */
    public final PatternStore patternWriter;
    /** Access to general settings */
    public final GeneralSettings settings;
    final WatchDataCache watchStore;
    /** Cached patterns - fetched in background */
    public List<AppVibratePattern> patterns;

    public final VibrationSender vibrationSender;

    public VibratePatternPresenter(final Context context,
                                   final PatternQuery patternStore,
                                   final PatternStore patternWriter, final GeneralSettings settings,
                                   final WatchDataCache watchStore,
                                   final VibrationSender vibrationSender) {
        // The application context is kept, so the presenter holds no reference to the Activity
        // passed in.
        appContext = context.getApplicationContext();
        this.patternStore = patternStore;
        this.patternWriter = patternWriter;
        this.settings = settings;
        this.watchStore = watchStore;
        this.vibrationSender = vibrationSender;
        // Stays null until the first background load assigns it.
        patterns = null;
    }

    @Override
    public final void attachView(final AppOptionsView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void detachView(final boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    public final void loadPatterns(final AppOptionsView view,
                                   final String filter) {
        // Without an attached view nothing is loaded. The view passed in, not getView(), receives
        // the results.
        if (isViewAttached()) {
            // Load the pattern lists off the main thread
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Assigned before the second attached check, so the cache updates even if the
                    // view has detached in the meantime.
                    patterns = patternStore.findPatterns(filter);

                    if (isViewAttached()) {
                        view.hideLoading();
                        view.showPatternLists(patterns,
                                patternStore.findPatternsMatching(
                                        searchQuery),
                                patternStore.getAllPatterns());
                    }
                }
            }).start();
        }
    }

    /** Reloads the pattern lists */
    public final void reload() {
        // When no view is attached, getView() gives nothing usable, but loadPatterns then returns
        // without loading.
        loadPatterns(getView(), searchQuery);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(final Flag event) {
        // The Flag's contents are not read; any Flag triggers a reload.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(final ArrayHolder event) {
        // The denied toast shows only if at least one grant result is non-zero. An empty or
        // all-zero grantResults array shows nothing.
        boolean nonZero = false;
        for (int i : event.grantResults) {
            if (i != 0) {
                nonZero = true;
                break;
            }
        }
        if (nonZero && isViewAttached()) {
            getView().showPermissionsDenied();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(final Enabled event) {
        if (isViewAttached()) {
            // The second argument is always false from this handler.
            getView().showVibrationsMuted(event.value, false);
        }
    }
}
