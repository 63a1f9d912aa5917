/*
 * Shows a home-screen button that mutes or unmutes watch vibrations, and the tap only works once
 * purchases have been loaded into unlockedFeatures. Each redraw happens in onUpdate, which reads
 * "mute_vibrations" and the shared background setting from the default preferences. It then sets
 * the layout and icon and points the button at a broadcast to this provider. When that broadcast
 * arrives, onReceive toggles the setting and starts a preference sync to the watch. It then asks
 * all instances to redraw through an ACTION_APPWIDGET_UPDATE broadcast, which super.onReceive
 * delivers to onUpdate.
 */
package sk.melvadex.wear.feelthewear.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.HashSet;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.billing.PurchaseStore;
import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

//needs premium
public class VibrationToggleAppWidget extends AppWidgetProvider {
    /**
     * Instantiated on the first broadcast with a non-null action, using the application context.
     */
    GeneralSettings toggleController;
    /**
     * Acts as a per-instance cache of loaded purchases: it is refilled only while empty, and
     * emptiness is what blocks the toggle.
     */
    volatile HashSet<String> unlockedFeatures = new HashSet<>(8);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handled by the base class first, so the update broadcast sent by sendUpdateBroadcast is
        // turned into an onUpdate call.
        super.onReceive(context, intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                // Created for every non-null action, even ones this method then ignores.
                if (toggleController == null) {
                    toggleController = new SharedAppSettings(context.getApplicationContext());
                }
                if ("sk.exampledev.wear.feelthewearbroadcasts.exported.MESSAGE_TOGGLE_VIBRATION".equals(action)) {
                    // Purchases are loaded lazily on the first tap; if the set is still empty
                    // afterwards, a toast is shown instead of toggling.
                    if (unlockedFeatures.isEmpty())
                        PurchaseStore.loadPurchases(context, unlockedFeatures);
                    if (unlockedFeatures.isEmpty()) {
                        Toast.makeText(context, R.string.toast__buy_premium_to_use_widget, Toast.LENGTH_SHORT).show();
                    } else {
                        // The stored value flips first, so both the watch sync and the redraw that
                        // follow see the new state.
                        toggleController.toggleVibrationsMuted();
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
            // Defaults to false when never stored, which shows the unmuted vibration icon.
            boolean muted = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("mute_vibrations", false);

            //backgrounds: 0=solid, 1=semi-transparent, 2=no background
            String backgroundSetting = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("app_widget_vibration_toggle_background", "0");
            RemoteViews views;

            // The background choice maps "1" to semi-transparent and "2" to icon-only; "0", a
            // missing value or any unknown string gives the solid layout.
            if ("1".equals(backgroundSetting))
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_vibration_toggle_background_semi_transparent);
            else if ("2".equals(backgroundSetting))
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_vibration_toggle_background_icon_only);
            else
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget_vibration_toggle_background_solid);

            // Only the icon differs between muted and unmuted; the layout is chosen independently
            // above.
            if (muted)
                views.setImageViewResource(R.id.appwidget_toggle_button, R.drawable.ic_vibrate_watch_muted);
            else
                views.setImageViewResource(R.id.appwidget_toggle_button, R.drawable.ic_vibrate_watch);

            // Clicking the button broadcasts the toggle action back to this widget
            Intent toggleIntent = new Intent(context, VibrationToggleAppWidget.class);
            // Must match the action tested in onReceive for the tap to have any effect.
            toggleIntent.setAction("sk.exampledev.wear.feelthewearbroadcasts.exported.MESSAGE_TOGGLE_VIBRATION");
            // Every instance gets the same request code and intent, so they share one
            // PendingIntent and onReceive cannot tell which widget was tapped.
            views.setOnClickPendingIntent(R.id.appwidget_toggle_button,
                    PendingIntent.getBroadcast(context, 0, toggleIntent, 0));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Runs the same purchase check as a tap, but only to show the premium toast; it never removes
     * the widget.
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
     * Static so the receiver path can request a redraw; it skips the broadcast when there is no
     * context or no placed instance.
     */
    public static void sendUpdateBroadcast(Context context) {
        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VibrationToggleAppWidget.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                // Ask all instances of this widget to redraw
                Intent intent = new Intent(context, VibrationToggleAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Passes all placed ids so the single broadcast updates every instance.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                context.sendBroadcast(intent);
            }
        }
    }
}
