/*
 * Contract for per-app parsers: each one pulls a title out of a notification and supplies a styled
 * hint.
 */
package sk.melvadex.wear.feelthewear.parsers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.text.Spannable;

@TargetApi(Build.VERSION_CODES.KITKAT)
public interface NotificationParser {
    String getTitle(Notification notification);
    Spannable getHint();
}
