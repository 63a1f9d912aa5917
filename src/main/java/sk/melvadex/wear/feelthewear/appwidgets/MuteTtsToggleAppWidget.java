/*
 * Shows a home-screen button that mutes or unmutes text-to-speech, and the tap only works once
 * purchases have been loaded into unlockedFeatures. onUpdate builds each placed widget from the
 * default shared preferences. It picks the layout from the background setting and the icon from
 * "mute_tts", and wires the button to a broadcast back to this provider. onReceive handles that
 * broadcast: it toggles the stored setting, starts a preference sync to the watch, and then calls
 * sendUpdateBroadcast. That sends ACTION_APPWIDGET_UPDATE, which super.onReceive routes to
 * onUpdate so every instance redraws with the new icon.
 */
package sk.melvadex.wear.feelthewear.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.HashSet;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.billing.PurchaseStore;
import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

public class MuteTtsToggleAppWidget extends AppWidgetProvider {
    /**
     * Created lazily in onReceive from the application context and used only for the toggle.
     */
    GeneralSettings toggleController;
    /**
     * Purchases are loaded into this set only while it is empty, so a non-empty set means the
     * widget is unlocked for the rest of this instance's life.
     */
    volatile HashSet<String> unlockedFeatures = new HashSet<>(8);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so standard widget broadcasts, including the redraw request from
        // sendUpdateBroadcast, still reach onUpdate before the custom action is checked.
        super.onReceive(context, intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                // Built for any non-null action, not only the toggle action handled below.
                if (toggleController == null) {
                    toggleController = new SharedAppSettings(context.getApplicationContext());
                }
                if ("sk.exampledev.wear.feelthewearbroadcasts.exported.MESSAGE_TOGGLE_MUTE_TTS".equals(action)) {
                    // Checked twice: first to decide whether loading is needed, then to see
                    // whether loading found anything; if it is still empty the user gets a toast
                    // and the setting is left unchanged.
                    if (unlockedFeatures.isEmpty())
                        PurchaseStore.loadPurchases(context, unlockedFeatures);
                    if (unlockedFeatures.isEmpty()) {
                        Toast.makeText(context, R.string.toast__buy_premium_to_use_widget, Toast.LENGTH_SHORT).show();
                    } else {
                        // Order matters: the setting is changed first, then synced to the watch,
                        // then the widgets redraw and read the new value back from preferences.
                        toggleController.toggleTtsMuted();
                        WatchDataSenderService.startSyncPrefs(context);
                        sendUpdateBroadcast(context);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Read on each pass so every instance reflects the same current preference values.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to false, so a never-set preference shows the unmuted icon.
            boolean muted = prefs.getBoolean("mute_tts", false);

            //backgrounds: 0=solid, 1=semi-transparent, 2=no background
            String backgroundSetting = prefs.getString("app_widget_vibration_toggle_background", "0");
            RemoteViews views;

            // "1" selects semi-transparent and "2" selects icon-only; the default "0" and any
            // other value fall through to solid. The key is the same one VibrationToggleAppWidget
            // reads, so both widgets share one background choice.
            if ("1".equals(backgroundSetting))
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_vibration_toggle_background_semi_transparent);
            else if ("2".equals(backgroundSetting))
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_vibration_toggle_background_icon_only);
            else
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_vibration_toggle_background_solid);

            if (muted)
                views.setImageViewResource(R.id.appwidget_toggle_button, R.drawable.ic_tts_muted);
            else
                views.setImageViewResource(R.id.appwidget_toggle_button, R.drawable.ic_tts);

            // Clicking the button broadcasts the toggle action back to this widget
            Intent toggleIntent = new Intent(context, MuteTtsToggleAppWidget.class);
            // Must equal the action string compared in onReceive, or taps would be ignored.
            toggleIntent.setAction("sk.exampledev.wear.feelthewearbroadcasts.exported.MESSAGE_TOGGLE_MUTE_TTS");
            // Request code 0 and an identical intent are used for every instance, so all buttons
            // share one PendingIntent and a tap does not identify which widget was pressed.
            views.setOnClickPendingIntent(R.id.appwidget_toggle_button,
                    PendingIntent.getBroadcast(context, 0, toggleIntent, 0));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Only warns when nothing is unlocked; the widget is still placed, and taps stay blocked by
     * the check in onReceive.
     */
    @Override
    public void onEnabled(Context context) {
        if (unlockedFeatures.isEmpty())
            PurchaseStore.loadPurchases(context, unlockedFeatures);
        if (unlockedFeatures.isEmpty()) {
            Toast.makeText(context, R.string.toast__buy_premium_to_use_widget, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Does nothing when the context is null or no instance of this widget is placed.
     */
    public static void sendUpdateBroadcast(Context context) {
        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MuteTtsToggleAppWidget.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                // Ask all instances of this widget to redraw
                Intent intent = new Intent(context, MuteTtsToggleAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Carries every placed id, so onUpdate redraws all of them in one pass.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                context.sendBroadcast(intent);
            }
        }
    }
}
