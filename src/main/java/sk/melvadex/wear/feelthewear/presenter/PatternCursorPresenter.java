/*
 * Loads the vibration history cursor off the main thread and hands it to a list view.
 * loadPatternList shows progress, runs the query on a new thread, then posts the result to the
 * main looper, where the view is updated. The cursor belongs to the view only when it is shown;
 * every other path closes it here. The pattern, settings and watch stores are kept as fields but
 * not read in this class.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.lang.ref.WeakReference;

import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.PatternStore;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistory;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.views.AppsListView;

public final class PatternCursorPresenter extends MvpBasePresenter<AppsListView> {

    public final VibrationHistory cursorSource;
    public final PatternStore patternStore;
    public final GeneralSettings settingsStore;
    public final WeakReference<Context> appContext;
    final WatchDataCache chimeRepository;

    public PatternCursorPresenter(Context c, VibrationHistory src, PatternStore pattern, GeneralSettings store, WatchDataCache repository) {
        // Only the application context is kept, and weakly, so an activity passed in is not
        // retained.
        appContext = new WeakReference<>(c.getApplicationContext());

        cursorSource = src;
        patternStore = pattern;
        settingsStore = store;

        chimeRepository = repository;
    }

    /**
     * The progress indicator is shown at once and hidden only when results arrive.
     */
    public void loadPatternList(final AppsListView view, final boolean vibrate) {
        view.showProgress(vibrate);

        // Each call starts its own thread, so overlapping calls run independently and their
        // results arrive in whatever order their queries finish.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor cursor = cursorSource.getHistory();
                // deliver the result on the main thread
                Handler h = new Handler(Looper.getMainLooper());
                // The Handler on the main looper moves the view updates onto the UI thread, where
                // Android requires them.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view detached meanwhile, the result is closed without being
                        // shown.
                        if (isViewAttached()) {
                            // Progress is hidden on every attached path, including empty results,
                            // with the same vibrate flag that showProgress received.
                            view.hideProgress(vibrate);
                            if (view != null) {
                                // A null cursor or zero rows shows the history-on, no-records
                                // state; showHistoryDisabled is the history-off state.
                                if (cursor == null) {
                                    view.showNoRecords();
                                } else if (cursor.getCount() > 0) {
                                    // The cursor stays open because the view now owns it.
                                    view.showCursor(cursor);
                                } else {
                                    view.showNoRecords();
                                    cursor.close();
                                }
                            }
                        } else if (cursor != null) {
                            // Without this close, a cursor that no view will consume would leak.
                            cursor.close();
                        }
                    }
                });
            }
        });

        thread.start();
    }


}
