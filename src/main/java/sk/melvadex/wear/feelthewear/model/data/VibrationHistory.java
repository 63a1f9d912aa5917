/*
 * Contract for the vibration log: a switch for whether vibrations are recorded, a method that
 * records one, and a cursor over the recorded entries.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.database.Cursor;

public interface VibrationHistory {

    boolean isHistoryEnabled();

    boolean toggleHistoryEnabled();

    void logVibration(String packageName, String title, int notificationId,
     String notificationGroup, int vibrationRepeats, String contactName, String bundleDump);

    Cursor getHistory();
}
