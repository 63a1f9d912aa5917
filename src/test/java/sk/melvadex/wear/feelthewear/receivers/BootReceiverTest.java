/*
 * Sends the boot-completed broadcast, lets the receiver run, then reads the started and stopped
 * services from the application shadow. With force_keep_alive unset, the receiver stops
 * FeelTheWearService and starts nothing. Once the flag is set, the next boot starts the service.
 */
package sk.melvadex.wear.feelthewear.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.services.FeelTheWearService;

/** After a boot the phone-call service runs exactly when its setting or a phone-call pattern asks for it. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsOrStopsTheServiceBySetting() {
        boot();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(FeelTheWearService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The flag is committed before the second boot so that the receiver reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_keep_alive", true).commit();
        boot();
        assertEquals(FeelTheWearService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
