/*
 * Checks that both toggle widgets draw their icon from a preference and flip it only once premium
 * is owned. Each widget is first tapped without premium, which must show a toast and leave the
 * preference false. Billing is then bound with a premium SKU, BillingManager is created and the
 * main looper drained so the purchase is known, and each widget is tapped again. Helpers place a
 * widget through Robolectric's AppWidgetManager shadow, find its toggle button and read which
 * drawable resource it shows.
 */
package sk.melvadex.wear.feelthewear.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class ToggleAppWidgetsTest {

    @After
    public void forgetBilling() {
        // Clears the bound billing after each test, so a purchase bound here does not carry into
        // another test.
        PlayBillingDouble.forget();
    }

    /**
     * Each widget is placed again after a toggle to see its state drawn: Robolectric hands an explicit
     * APPWIDGET_UPDATE broadcast to every provider whose filter matches, so the app's own redraw
     * broadcast reaches the other widget too.
     */
    @Test
    public void eachWidgetDrawsItsStateAndTogglesOnlyWithAPurchase() {
        Context app = RuntimeEnvironment.getApplication();
        // Each row holds the provider class, the preference key, the icon when off and the icon
        // when muted.
        Object[][] widgets = {
                {VibrationToggleAppWidget.class, "mute_vibrations", R.drawable.ic_vibrate_watch, R.drawable.ic_vibrate_watch_muted},
                {MuteTtsToggleAppWidget.class, "mute_tts", R.drawable.ic_tts, R.drawable.ic_tts_muted},
        };
        for (Object[] widget : widgets) {
            int id = place(widget[0]);
            // A new widget with no stored preference must draw the off icon.
            assertEquals(widget[2], icon(id));
            tap(id);
            assertEquals(app.getString(R.string.toast__buy_premium_to_use_widget), ShadowToast.getTextOfLatestToast());
            // The default false here matches the state before the tap, so this proves the refused
            // tap wrote nothing true.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) widget[1], false));
        }

        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        // Creating the manager and then idling lets it pick up the bound premium purchase before
        // the taps.
        BillingManager.getInstance(app);
        ShadowLooper.idleMainLooper();
        for (Object[] widget : widgets) {
            tap(place(widget[0]));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) widget[1], false));
            // After the paid tap, a widget placed anew must draw the muted icon, showing that the
            // stored state drives the drawing.
            assertEquals(widget[3], icon(place(widget[0])));
        }
    }

    @SuppressWarnings("unchecked")
    private static int place(Object provider) {
        // Both providers are placed with the same layout, and the cast from Object is why the
        // method carries the unchecked suppression.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget((Class<? extends AppWidgetProvider>) provider, R.layout.app_widget_vibration_toggle_background_solid);
    }

    private static View button(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id).findViewById(R.id.appwidget_toggle_button);
    }

    private static void tap(int id) {
        button(id).performClick();
        // Idling delivers the broadcasts and toasts the click posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static int icon(int id) {
        // Compares resource ids rather than images by asking the shadow which resource the
        // button's drawable was created from.
        return shadowOf(((ImageView) button(id)).getDrawable()).getCreatedFromResId();
    }
}
