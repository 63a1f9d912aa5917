/*
 * Adapts a dialog button press to ItemPickCallback.onNeutralClick. It ignores which button and
 * dialog fired, and does nothing when the callback is null.
 */
package sk.melvadex.wear.feelthewear;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ButtonClickListener implements MaterialDialog.SingleButtonCallback {

    private final Navigator.ItemPickCallback callback;

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        if (null != callback)
            callback.onNeutralClick();
    }

    ButtonClickListener(Navigator.ItemPickCallback callback) {
        this.callback = callback;
    }
}
