/*
 * Gives Gmail notifications a title taken from the notification's EXTRA_TITLE extra, together with
 * a hint parsed once from an HTML string resource.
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
public final class GmailNotificationParser implements NotificationParser
{
    final Spannable hint;

    /**
     * The HTML is parsed here once; getHint then returns this same Spannable on every call.
     */
    public GmailNotificationParser(Context context) {
        final String hint = context.getString(R.string.contacts_parser_hint__gmail);
        this.hint = new SpannableString(Html.fromHtml(hint));
    }

    @Override
    public final String getTitle(final Notification notif) {
        // Returns null when the notification has no extras, and Bundle.getString also gives null
        // when the title is missing.
        if (notif.extras != null)
            return notif.extras.getString(Notification.EXTRA_TITLE);
        else
            return null;
    }

    @Override
    public final Spannable getHint() {
        return hint;
    }
}
