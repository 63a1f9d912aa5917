/*
 * Checks, on every broadcast it receives, whether FeelTheWearService should run, and starts or
 * stops it from the current preferences.
 */
package sk.melvadex.wear.feelthewear.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sk.melvadex.wear.feelthewear.services.FeelTheWearService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Context appContext = context.getApplicationContext();
        FeelTheWearService.updateServiceState(appContext);

    }

}
