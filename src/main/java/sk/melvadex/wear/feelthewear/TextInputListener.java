/*
 * Passes the dialog's text input to TextCallback unchanged, as a String with no trimming or
 * validation. Nothing happens when the callback is null.
 */
package sk.melvadex.wear.feelthewear;

import com.afollestad.materialdialogs.MaterialDialog;

public final class TextInputListener implements MaterialDialog.InputCallback {

    final Navigator.TextCallback callback;

    public TextInputListener(Navigator.TextCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence input) {
        if (null != callback)
            callback.onTextEntered(input.toString());
    }
}
