/*
 * Supplies only a hint for phone calls, parsed once from an HTML string resource; it never reads
 * anything from a notification.
 */
package sk.melvadex.wear.feelthewear.parsers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import sk.melvadex.wear.feelthewear.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class PhoneCallsNotificationParser implements NotificationParser
{
    final Spannable hint;

    /**
     * Parses the HTML hint once at construction and keeps it for getHint.
     */
    public PhoneCallsNotificationParser(Context context) {
        final String hint = context.getString(R.string.contacts_parser_hint__phone_calls);
        this.hint = new SpannableString(Html.fromHtml(hint));
    }

    @Override
    public final String getTitle(final Notification notif) {
        // Always null, whatever the notification contains, so callers get no title from this
        // parser.
        return null;
    }

    @Override
    public final Spannable getHint() {
        return hint;
    }
}
