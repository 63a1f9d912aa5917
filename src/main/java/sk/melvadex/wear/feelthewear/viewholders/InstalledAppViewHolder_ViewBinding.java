/*
 * Wires InstalledAppViewHolder's five view fields to the views with matching ids inside the row,
 * and clears them again on unbind. Each lookup fails if a view with that id is missing or has
 * another type, so the row layout must contain all five.
 */
package sk.melvadex.wear.feelthewear.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class InstalledAppViewHolder_ViewBinding implements Unbinder {
    private InstalledAppViewHolder target;

    public InstalledAppViewHolder_ViewBinding(InstalledAppViewHolder installedAppViewHolder, View view) {
        this.target = installedAppViewHolder;
        installedAppViewHolder.appIcon = Utils.findRequiredViewAsType(view, android.R.id.icon, "field 'appIcon'", ImageView.class);
        installedAppViewHolder.appName = Utils.findRequiredViewAsType(view, android.R.id.text1, "field 'appName'", TextView.class);
        installedAppViewHolder.textViewVibrationPattern = Utils.findRequiredViewAsType(view, android.R.id.text2, "field 'textViewVibrationPattern'", TextView.class);
        installedAppViewHolder.textViewSoundName = Utils.findRequiredViewAsType(view, R.id.text_sound_name, "field 'textViewSoundName'", TextView.class);
        installedAppViewHolder.buttonTestVibratePattern = Utils.findRequiredViewAsType(view, R.id.btn_test_vibrate_pattern, "field 'buttonTestVibratePattern'", ImageButton.class);
    }

    @Override
    public void unbind() {
        // unbind may run only once; a second call throws because target is already null. Nulling
        // the fields afterwards releases the holder's references to the row views.
        InstalledAppViewHolder installedAppViewHolder = this.target;
        if (installedAppViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        installedAppViewHolder.appIcon = null;
        installedAppViewHolder.appName = null;
        installedAppViewHolder.textViewVibrationPattern = null;
        installedAppViewHolder.textViewSoundName = null;
        installedAppViewHolder.buttonTestVibratePattern = null;
    }
}
