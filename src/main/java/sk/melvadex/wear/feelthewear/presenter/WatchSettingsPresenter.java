/*
 * Tracks the companion watch app for the settings screen. It parses metadata JSON from the watch,
 * stores it in the settings and the watch cache, and rebuilds a ViewState for the view. Unless
 * called with immediate true, scheduleRefresh reads state.wearAppPresent, so refreshState has to
 * run first. While that flag is false, scheduleRefresh asks the view for metadata and posts
 * message 0 five seconds later on a main-looper handler. handleMessage then calls scheduleRefresh
 * again, so polling repeats every 5 seconds until the app is present or the view detaches.
 * WearConnector node callbacks rebuild the state with their node flags.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.melvadex.android.wear.WearConnector;
import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.holders.Label;
import sk.melvadex.wear.feelthewear.mvp.state.ViewState;
import sk.melvadex.wear.feelthewear.views.ContactPickerView;

public final class WatchSettingsPresenter
        extends MvpBasePresenter<ContactPickerView>
        implements Handler.Callback, WearConnector.ConnectionListener {

    public final Handler handler;
    private final GeneralSettings settings;
    public ViewState state;
    private final WatchDataCache watchStore;

    public WatchSettingsPresenter(final GeneralSettings settings,
                                  final WatchDataCache watchStore) {
        this.settings = settings;
        this.watchStore = watchStore;
        // Runs on the main looper with this presenter as the callback, so the delayed poll
        // messages are handled on the main thread.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public final void detachView(final boolean retainInstance) {
        super.detachView(retainInstance);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        if (isViewAttached()) {
            switch (msg.what) {
                case 0:
                    scheduleRefresh(false);
                    break;
            }
        }
        // Returns true for every message, including unknown what values and messages that arrive
        // while detached, so each is treated as handled.
        return true;
    }

    public final void refreshState(final boolean nodesUnknown, final boolean noNodes) {
        String watch = watchStore.getLastWatchName();
        boolean found = settings.isWearAppPresent();
        boolean installed = settings.isWearAppInstalled();
        int myVersion = settings.getAppVersionCode();
        int watchVersion = settings.getWearAppVersionCode();
        // For example, with myVersion 120: watchVersion 0 or -1 gives false, 110 gives false, and
        // 120 or 125 gives true.
        boolean compatible = (watchVersion > 0) && (watchVersion >= myVersion);

        // Replaced on each call; the view always receives a new object rather than a changed one.
        state = new ViewState(watch, found, nodesUnknown, noNodes, installed, compatible);
    }

    public final void scheduleRefresh(final boolean immediate) {
        // Because || binds looser than &&, immediate true skips both the state check and the
        // attached check.
        if (immediate || !state.wearAppPresent && isViewAttached()) {
            getView().requestWatchMetaData();

            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    @Override
    public final void onMessage(final String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
        } catch (JSONException ex) {
            // Malformed JSON is dropped; nothing is stored and the state is not rebuilt.
            return;
        }

        // Extract received JSON data
        int versionCode = data.optInt("app_version_code", -1);

        // When watch_serial is absent, all data below is stored under the key "-1".
        String serial = data.optString("watch_serial", "-1");
        String model = data.optString("watch_model", "???");
        boolean speaker = data.optBoolean("has_speaker", false);

        JSONObject watch = data.optJSONObject("notification_sounds");
        JSONObject phone = data.optJSONObject("ringtone_sounds");
        JSONObject users = data.optJSONObject("user_sounds");
        JSONArray voices = data.optJSONArray("tts_voices");

        // Convert received JSON data into maps
        LinkedHashMap<String, String> watchSounds = null;
        if (watch != null) {
            // LinkedHashMap keeps the order in which keys() returned the entries.
            watchSounds = new LinkedHashMap<>(watch.length());

            Iterator<String> it = watch.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object val = watch.opt(key);
                // Only string values are kept; numbers, booleans and nested objects are skipped.
                if (val != null && val instanceof String) {
                    watchSounds.put(key, String.valueOf(val));
                }
            }
        }

        LinkedHashMap<String, String> phoneSounds = null;
        if (phone != null) {
            phoneSounds = new LinkedHashMap<>(phone.length());

            Iterator<String> it = phone.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object val = phone.opt(key);
                if (val != null && val instanceof String) {
                    phoneSounds.put(key, String.valueOf(val));
                }
            }
        }

        LinkedHashMap<String, String> userSounds = null;
        if (users != null) {
            userSounds = new LinkedHashMap<>(users.length());

            Iterator<String> it = users.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object val = users.opt(key);
                if (val != null && val instanceof String) {
                    userSounds.put(key, String.valueOf(val));
                }
            }
        }

        HashMap<String, String> map = null;
        // An empty or absent voices array leaves map null, so earlier stored voices are not
        // replaced.
        if (voices != null && voices.length() > 0) {
            map = new HashMap<>(voices.length());

            for (int i = 0; i < voices.length(); ++i) {
                try {
                    // Maps locale_language to locale_display_language. A malformed entry is logged
                    // and skipped while the rest are still added, and a repeated language keeps
                    // the later display name.
                    map.put(voices.getJSONObject(i).getString("locale_language"), voices.getJSONObject(i).getString("locale_display_language"));
                } catch (JSONException | NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Store the received data
        settings.setWearAppVersionCode(versionCode);

        watchStore.setWatchName(serial, model);
        watchStore.setHasSpeaker(serial, speaker);

        // A sound object that is present but empty still stores an empty map, unlike an empty
        // voices array, which stores nothing.
        if (watchSounds != null)
        {
            watchStore.putNotificationSounds(serial, watchSounds);
        }
        if (phoneSounds != null)
        {
            watchStore.putRingtoneSounds(serial, phoneSounds);
        }
        if (userSounds != null)
        {
            watchStore.putUserSounds(serial, userSounds);
        }
        if (map != null)
        {
            watchStore.putTtsVoices(serial, map);
        }

        // Announce the updated watch data
        Label event = new Label();
        // The serial identifies which watch's data changed for subscribers.
        event.text = serial;
        EventBus.getDefault().post(event);

        // Notify view about changes
        refreshState(false, false);
        if (isViewAttached()) {
            getView().showWatchState(state);
        }
    }

    @Override
    public final void onNodesUnknown() {
        // Only this callback passes nodesUnknown true; onNoNodes passes noNodes true instead.
        refreshState(true, false);
        if (isViewAttached()) {
            getView().showWatchState(state);
        }
    }

    @Override
    public final void onNoNodes() {
        refreshState(false, true);
        if (isViewAttached()) {
            getView().showWatchState(state);
        }
    }

    @Override
    public final void onNodesPartial() {
        refreshState(false, false);
        if (isViewAttached()) {
            getView().showWatchState(state);
        }
    }

    @Override
    public final void onNodesReady() {
        // Marked before the refresh, so the rebuilt state already reads the app as installed.
        settings.markWearAppInstalled();
        refreshState(false, false);
        if (isViewAttached()) {
            getView().showWatchState(state);
        }
    }
}
