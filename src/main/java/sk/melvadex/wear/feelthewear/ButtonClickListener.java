package sk.melvadex.wear.feelthewear;

import com.afollestad.materialdialogs.f;

/**
 * Passes a neutral-button press to onNeutralClick. A null callback is ignored.
 */
final class ButtonClickListener implements f.j {

    private final Navigator.ItemPickCallback callback;

    @Override
    public final void a(f dialog, com.afollestad.materialdialogs.b_2 action) {
        Navigator.ItemPickCallback cb = callback;
        if (null != cb)
            cb.onNeutralClick();
    }

    ButtonClickListener(Navigator.ItemPickCallback callback) {
        this.callback = callback;
    }
}
