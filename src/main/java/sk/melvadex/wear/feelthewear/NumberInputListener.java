/*
 * Turns dialog text input into a long for NumberCallback, reporting -1 instead of letting any
 * error escape.
 */
package sk.melvadex.wear.feelthewear;

import com.afollestad.materialdialogs.MaterialDialog;

public final class NumberInputListener implements MaterialDialog.InputCallback {

    final Navigator.NumberCallback callback;

    public NumberInputListener(Navigator.NumberCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence input) {
        if (null != callback) {
            try {
                // Example: "42" gives 42, while "" or null gives -1. "4x" or a number beyond the
                // long range makes parseLong throw, and the catch reports -1. An entered -1
                // therefore looks the same as these failures.
                long result = ((null != input) && (!"".equals(input.toString()))) ? Long.parseLong(input.toString()) : -1;
                callback.onNumberEntered(result);
            } catch (Throwable throwable) {
                callback.onNumberEntered(-1);
            }
        }
    }
}
