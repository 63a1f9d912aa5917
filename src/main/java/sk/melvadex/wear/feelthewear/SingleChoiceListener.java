package sk.melvadex.wear.feelthewear;

import com.afollestad.materialdialogs.f;

/**
 * Dismisses the dialog on any choice, then passes the index to the callback if one is set. Always
 * returns true.
 */
final class SingleChoiceListener implements f.g {

    private final Navigator.ItemPickCallback callback;

    @Override
    public final boolean a(f dialog, int which) {
        Navigator.ItemPickCallback cb = callback;
        dialog.dismiss();

        if (null != cb)
            cb.onItemSelected(which);

        return true;
    }

    SingleChoiceListener(Navigator.ItemPickCallback callback) {
        this.callback = callback;
    }
}
