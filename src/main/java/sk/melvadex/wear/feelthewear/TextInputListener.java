package sk.melvadex.wear.feelthewear;

import com.afollestad.materialdialogs.f;

public final class TextInputListener implements f.d {

    final Navigator.TextCallback callback;

    public TextInputListener(Navigator.TextCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(CharSequence input) {
        // Expects non-null input; only the callback is checked for null.
        if (null != callback)
            callback.onTextEntered(input.toString());
    }
}
