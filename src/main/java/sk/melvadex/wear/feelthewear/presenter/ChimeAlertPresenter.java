/*
 * Keeps a pattern view in step with cached watch data and with upload events from the global
 * EventBus. The presenter receives events only between attachView and detachView. While the view
 * is attached, each Label event rebinds the view, and each ToggleState event changes only the
 * upload display.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.holders.Label;
import sk.melvadex.wear.feelthewear.model.holders.ToggleState;
import sk.melvadex.wear.feelthewear.views.CustomPatternView;

public final class ChimeAlertPresenter extends MvpBasePresenter<CustomPatternView> {
    /**
     * Held weakly so the presenter does not keep the context alive; nothing in this class reads
     * it.
     */
    public final WeakReference<Context> appContext;
    protected WatchDataCache chimeRepository;

    public ChimeAlertPresenter(Context context, WatchDataCache repository) {
        appContext = new WeakReference<>(context);
        chimeRepository = repository;
    }

    @Override
    public void attachView(CustomPatternView view) {
        // The view must be attached first, because bindView and both event handlers do nothing
        // while isViewAttached is false.
        super.attachView(view);
        // EventBus rejects a second registration of the same object, so attachView must not be
        // called again without a detachView in between.
        EventBus.getDefault().register(this);
        bindView(view);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistering before the view is dropped stops further events from reaching this
        // presenter.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }


    private void bindView(CustomPatternView view) {
        if (isViewAttached()) {
            // An empty set means no watch data has arrived yet, so the loading state stays until a
            // later Label event rebinds the view.
            Set<String> keys = chimeRepository.getKnownWatchKeys();

            if (keys.size() > 0) {
                view.hideLoading();
                // Only the first key the set's iterator yields is used, so with several watches
                // known, the one shown depends on the set's iteration order.
                String watchKey = keys.iterator().next();

                boolean flag = chimeRepository.hasSpeaker(watchKey);

                // The flag chooses between showing the watch's stored maps and hiding them behind
                // the no-speaker warning.
                if (flag) {
                    view.hideNoSpeakerWarning();
                    view.showSounds(chimeRepository.getNotificationSounds(watchKey), chimeRepository.getRingtoneSounds(watchKey),
                            chimeRepository.getUserSounds(watchKey));
                } else {
                    view.hideSounds();
                    view.showNoSpeakerWarning();
                }
            } else {
                view.hideSounds();
                view.hideNoSpeakerWarning();
                view.showLoading();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleState toggle) {
        if (isViewAttached()) {
            if (toggle.enabled) {
                getView().showUploadProgress(toggle.count);
            } else {
                getView().showUploadFailed();
            }
        }
    }

    /**
     * A Label event rebinds the whole view from the repository, while a ToggleState event only
     * updates the upload progress or reports a failed upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        if (isViewAttached()) {
            bindView(getView());
        }
    }
}
