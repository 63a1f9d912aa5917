/*
 * Closes the list dialog on the first tap and passes the tapped index to ItemPickCallback,
 * skipping the call when the callback is null.
 */
package sk.melvadex.wear.feelthewear;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class SingleChoiceListener implements MaterialDialog.ListCallbackSingleChoice {

    private final Navigator.ItemPickCallback callback;

    @Override
    public final boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        dialog.dismiss();

        if (null != callback)
            callback.onItemSelected(which);

        // Returning true accepts the selection, so the dialog keeps the tapped item checked.
        return true;
    }

    SingleChoiceListener(Navigator.ItemPickCallback callback) {
        this.callback = callback;
    }
}
